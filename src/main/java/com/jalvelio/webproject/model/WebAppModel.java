/*
 * Mutable bean that names one web app by package name, with its download link and update
 * timestamp. Nothing here checks or converts the values.
 */
package com.jalvelio.webproject.model;

/**
 * 记录了要运行的web APP的信息
 */
public class WebAppModel {
    /**
     * 应用包名
     */
    private String packageName;
    /**
     * 应用下载链接
     */
    private String downloadUrl;
    /**
     * 更新时间(时间戳)
     */
    private long updateTime;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns 0 when setUpdateTime was never called, because that is the default for a long field.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Lists all three fields, with the two strings quoted and a null printed as 'null'.
     */
    @Override
    public String toString() {
        return "WebAppModel{" +
                "packageName='" + packageName + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", updateTime=" + updateTime +
                '}';
    }
}
