package com.jalvelio.webproject.util.helper;

import com.jalvelio.webproject.util.EventBus;
import com.evdetra.core.AppLog;

import java.util.HashMap;

/**
 * Global registry of hint texts keyed by a permission name or by "upLoadFileHint".
 */
public final class PermissionHints {
    public static PermissionHints instance = new PermissionHints();
    HashMap<String, String> hints = new HashMap<>();
    public void putHint(String name, String hint){
        hints.put(name, hint);
    }
    public void showPermissionHint(String ...perName){
        StringBuilder sb = new StringBuilder();
        // Every name is read, and the registered hints are joined in order.
        for(int i=0; i< perName.length; ++i){
            String s = perName[i];
            String hint = hints.get(s);
            if(hint!= null)
                sb.append(hint);
        }
        String perHint = sb.toString();
        // An event is posted only when a hint is registered for at least one of those permissions.
        if(perHint.length() != 0){
            EventBus.instance.post("showPHint", perHint, false);
        }
        AppLog.log("perHint:" + perHint);
    }

    public static void hidePermissionHint(){
        EventBus.instance.post("hidePHint");
    }
}
