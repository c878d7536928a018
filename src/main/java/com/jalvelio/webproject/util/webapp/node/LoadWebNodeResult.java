/*
 * Outcome of WebNodeLoader.loadWebNodes: the config decoded from main.json and a LoadResult saying
 * whether files were synced from the server or the local copy was left as it was.
 */
package com.jalvelio.webproject.util.webapp.node;

import com.jalvelio.webproject.model.WebNodeApp;

@SuppressWarnings("ALL")
public final class LoadWebNodeResult {
    public WebNodeApp webNodeApp;
    public LoadResult result;

    @Override
    public final String toString() {
        return "LoadWebNodeResult{" +
                "webNodeApp=" + webNodeApp +
                ", result=" + result +
                '}';
    }

    public enum LoadResult {
        SUCCESS_HTTP, SUCCESS_ASSET, FAIL_SYNC_FILE, FAIL_KNOWN
    }
}
