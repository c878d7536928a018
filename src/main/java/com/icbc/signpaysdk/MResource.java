/*
 * Looks up an app resource id by type and name through reflection on the app's generated resource
 * class, returning 0 when the lookup fails.
 */
package com.icbc.signpaysdk;

import android.content.Context;

import java.lang.reflect.Field;

public class MResource {

    /**
     * 资源读取类
     *
     * @param mContext
     * @param type
     * @param My_id_Name
     * @return
     */
    public static int getIdByName(Context mContext, String type, String My_id_Name) {
        String pkName = mContext.getPackageName();
        int resID = 0;
        Class[] catalogs;
        try {
            catalogs = Class.forName(pkName + ".R").getClasses();

            Class catalog = null;
            // Example: type "layout" and name "dialog_loading" select the nested class whose name
            // ends in "$layout" and read its static int field of that name. A missing class, type
            // or field, or a caught reflection error, leaves resID at 0.
            for (int i = 0; i < catalogs.length; i++) {
                if (catalogs[i].getName().split("\\$")[1].equals(type)) {
                    catalog = catalogs[i];
                    break;
                }
            }

            if (catalog != null) {
                Field field = catalog.getField(My_id_Name);
                resID = field.getInt(catalog);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return resID;
    }

}
