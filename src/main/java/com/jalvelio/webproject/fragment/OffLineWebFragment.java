/*
 * Shows the offline web app once WebAppManager reports it ready. onViewCreated subscribes this
 * fragment to WebAppManager's messenger and then starts the load. The result comes back as
 * MSG_ON_LOAD_DONE into onLoadDone, which keeps the WebApp and opens a url built from its index
 * and startUrl. The subscription lasts from onViewCreated to onDestroyView.
 */
package com.jalvelio.webproject.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalvelio.webproject.util.webapp.cache.LoadWebAppResult;
import com.jalvelio.webproject.util.webapp.cache.WebApp;
import com.jalvelio.webproject.util.webapp.cache.WebAppManager;
import com.evdetra.core.AppLog;
import com.evdetra.ztool.d.messaging.scan.TopicHandler;

/**
 * Hosts the offline web app: WebAppManager makes its newest version ready (from the assets or the server)
 * and the page opens at its index, or at the local url it was asked for.
 */
public class OffLineWebFragment extends BaseWebFragment {
    /**
     * Holds the last load result's app, including null when the load gave none; it is set before
     * the checks below.
     */
    public WebApp webAppInfo;
    /** The page to open in the offline app: a full url, a part after the index ("#/..."), or empty for the index. */
    public String startUrl;

    /**
     * No url up front; the page is opened later, by onLoadDone.
     */
    @Override
    protected String firstUrl() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering before the load starts means a result posted during loadWebApp still reaches
        // onLoadDone.
        WebAppManager.instance.messenger.register(this);
        WebAppManager.instance.loadWebApp(getContext());
    }

    @Override
    public void onDestroyView() {
        // Unsubscribed before the view goes away, so no result arrives for a destroyed page.
        WebAppManager.instance.messenger.unregister(this);
        super.onDestroyView();
    }

    @TopicHandler(name = "MSG_ON_LOAD_DONE")
    public void onLoadDone(LoadWebAppResult result) {
        AppLog.log("offline.app:" + result);
        webAppInfo = result.webApp;
        // Without an app or a web view nothing is opened, but webAppInfo is still updated.
        if (webAppInfo == null || agentWeb == null) {
            return;
        }
        String index = webAppInfo.getIndexUrl();
        String url = TextUtils.isEmpty(startUrl) ? index : startUrl.contains("://") ? startUrl : index + startUrl;
        agentWeb.getUrlLoader().loadUrl(url);
    }
}
