/*
 * Carries the app upgrade data: the offered version number and string, a download link and an
 * update message. It also holds the current version and two flags, isFromMenu and isShouldUpdate,
 * all tagged @JsonTransient, while ver, verStr, downloadUrl and updateMessage are untagged.
 * Nothing in the class compares ver with curVer, so whatever decides an update must read both and
 * set isShouldUpdate itself.
 */
package com.jalvelio.webproject.model;

import com.evdetra.ztool.annotation2.JsonTransient;

/**
 * APP的升级信息
 */
public class UpdateInfo {
    @JsonTransient
    private int curVer; //当前版本号
    @JsonTransient
    private String curVerStr; //当前版本号字符串

    private int ver;
    private String verStr; //升级版本号字符串
    private String downloadUrl;
    private String updateMessage;

    /**
     * Both flags start false and change only through their setters.
     */
    @JsonTransient
    private boolean isFromMenu = false;
    @JsonTransient
    private boolean isShouldUpdate = false;

    public int getCurVer() {
        return curVer;
    }

    public String getCurVerStr() {
        return curVerStr;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public int getVer() {
        return ver;
    }

    public String getVerStr() {
        return verStr;
    }

    public boolean isFromMenu() {
        return isFromMenu;
    }

    public boolean isShouldUpdate() {
        return isShouldUpdate;
    }

    public void setCurVer(int curVer) {
        this.curVer = curVer;
    }

    public void setCurVerStr(String curVerStr) {
        this.curVerStr = curVerStr;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFromMenu(boolean fromMenu) {
        isFromMenu = fromMenu;
    }

    public void setShouldUpdate(boolean shouldUpdate) {
        isShouldUpdate = shouldUpdate;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public void setVerStr(String verStr) {
        this.verStr = verStr;
    }

    @Override
    public String toString() {
        return "UpdateInfo{" +
                "curVer=" + curVer +
                ", curVerStr='" + curVerStr + '\'' +
                ", ver=" + ver +
                ", verStr='" + verStr + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", updateMessage='" + updateMessage + '\'' +
                ", isFromMenu=" + isFromMenu +
                ", isShouldUpdate=" + isShouldUpdate +
                '}';
    }
}
