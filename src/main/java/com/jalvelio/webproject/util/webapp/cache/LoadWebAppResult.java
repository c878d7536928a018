/*
 * Carries the outcome of a web app load: a status plus the WebApp it concerns, which stays null
 * when no asset package was found.
 */
package com.jalvelio.webproject.util.webapp.cache;

public final class LoadWebAppResult {
    /**
     * 加载状态
     */
    public LoadStatus loadStatus;
    /**
     * 加载的Web App
     */
    public WebApp webApp;

    @Override
    public final String toString() {
        return "LoadWebAppResult{" +
                "loadStatus=" + loadStatus +
                ", webApp=" + webApp +
                '}';
    }

    public enum LoadStatus {
        SUCCESS, FAIL_DOWNLOAD, FAIL_UNZIP, FAIL_NOT_FOUND_WEB_APP
    }
}
