// Stand-in for the Getui push SDK's download configuration entity (not served by any registry): the task fields used.
package com.getui.gtc.entity;

public final class DownloadConfig {
    public static final class DownloadTask {
        public String id;
        public String url;
    }
}
