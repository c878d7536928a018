/*
 * Clears WebView cookies for a URL by reading the cookie string CookieManager holds for it,
 * extracting each cookie name, and setting every name back with an empty value. It runs once for
 * the full URL and once for its bare host, and syncs after each pass that found names.
 */
package com.icbc.financesign.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.Vector;

public class CookieUtlis {

    private CookieUtlis() {
    }

    public static void clearCookieByUrl(String url, Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        clearCookieByUrlInternal(url, cookieManager, cookieSyncManager);
        // When Uri.parse yields no host, this pass returns at once in the helper's empty check.
        clearCookieByUrlInternal(host, cookieManager, cookieSyncManager);
    }

    private static void clearCookieByUrlInternal(String url, CookieManager cookieManager, CookieSyncManager cookieSyncManager) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String cookieStr = cookieManager.getCookie(url);
        LogUtil.d(url + "**cookie = " + cookieStr);

        Vector<String> vector = getCookieNamesByUrl(cookieStr);
        if (vector == null || vector.isEmpty()) {
            return;
        }

        int size = vector.size();
        for (int i = 0; i < size; i++) {
            String cookieName = vector.get(i);
            // overwrite each cookie with an empty value
            cookieManager.setCookie(url, cookieName + "=");
        }
        cookieSyncManager.sync();
    }

    private static Vector<String> getCookieNamesByUrl(String cookieStr) {
        if (TextUtils.isEmpty(cookieStr)) {
            return null;
        }

        // Example: "a=1; b=2" splits to "a=1" and " b=2", and the trim below turns these into
        // names a and b.
        String[] cookieList = cookieStr.split(";");
        int length = cookieList.length;
        for (int j = 0; j < length; j++) {
            cookieList[j] = cookieList[j].trim();
        }

        Vector<String> vector = new Vector<>();
        for (int i = 0; i < length; i++) {
            if (TextUtils.isEmpty(cookieList[i])) {
                continue;
            }

            if (cookieList[i].contains("=")) {
                // Takes the text before the first '=', so "sid=x=y" yields the name sid.
                String cookieName = cookieList[i].split("=")[0];
                vector.add(cookieName);
            }
        }
        // Null means no names were found; the caller treats null and an empty vector alike.
        if (vector.isEmpty()) {
            return null;
        }

        return vector;
    }

}
