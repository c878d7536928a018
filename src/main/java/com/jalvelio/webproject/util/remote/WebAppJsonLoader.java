package com.jalvelio.webproject.util.remote;

import com.evdetra.ztool.TextUtils2;

/**
 * 取服务器上离线 web app 的版本信息（packageName、downloadUrl、updateTime）
 */
public final class WebAppJsonLoader {
    public static WebAppJsonLoader instance = new WebAppJsonLoader();

    public String url = "http://app.example/webapp/app.json";

    /**
     * @return 服务器返回的 JSON，取不到时为 null
     */
    public String fetchJson() {
        return TextUtils2.fetchText(url, "utf-8");
    }
}
