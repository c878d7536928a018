/*
 * Describes one web list node: the folder name used on the device, plus the lock, node JSON and
 * base resource URLs. fileInPhone and launchUrl derive the local locations from packageName under
 * FilePaths.webAppRootDir, so packageName must be set before either is called. The URL fields are
 * only stored and returned.
 */
package com.jalvelio.webproject.model;

import com.jalvelio.webproject.util.FilePaths;

import java.io.File;

/**
 * 包含了一个web列表节点的所有信息
 */
public class WebNodeApp {
    /**
     * 在手机上的文件夹名
     */
    private String packageName;
    /**
     * 应用的更新锁地址
     */
    private String lockUrl;
    /**
     * 应用的基础节点Json地址
     */
    private String nodeJsonUrl;
    /**
     * 在手机上的位置
     * @return 应用在手机上的文件夹
     */
    public File fileInPhone(){
        // Resolves packageName as a child of FilePaths.webAppRootDir; packageName "shop" gives the
        // folder shop under that root. A null packageName makes the File constructor throw
        // NullPointerException.
        return new File(FilePaths.webAppRootDir,packageName);
    }
    /**
     * 本地启动的网址
     * @return 文件夹中 index.html 的 file:// 地址
     */
    public String launchUrl(){
        return "file://"+new File(fileInPhone(),"index.html").getPath();
    }
    /**
     * 应用的基础资源下载地址
     */
    private String baseResUrl;

    public String getBaseResUrl() {
        return baseResUrl;
    }

    public String getLockUrl() {
        return lockUrl;
    }

    public String getNodeJsonUrl() {
        return nodeJsonUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setBaseResUrl(String baseResUrl) {
        this.baseResUrl = baseResUrl;
    }

    public void setLockUrl(String lockUrl) {
        this.lockUrl = lockUrl;
    }

    public void setNodeJsonUrl(String nodeJsonUrl) {
        this.nodeJsonUrl = nodeJsonUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "WebNodeApp{" +
                "packageName='" + packageName + '\'' +
                ", lockUrl='" + lockUrl + '\'' +
                ", nodeJsonUrl='" + nodeJsonUrl + '\'' +
                ", baseResUrl='" + baseResUrl + '\'' +
                '}';
    }
}
