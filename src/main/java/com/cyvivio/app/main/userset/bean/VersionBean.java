/*
 * Serializable holder for the product version record. VersionModel fills it from the server JSON
 * with JsonUtil.jsonToBean, and SetPresenter reads it to decide whether to offer or force an
 * update.
 */
package com.cyvivio.app.main.userset.bean;

import java.io.Serializable;

public class VersionBean implements Serializable{
    private int childProductId;
    private String verFileUrl;
    /**
     * Newest published version; SetPresenter compares it with the installed version through
     * AppUtil.bVerGoUp to set needUpdate.
     */
    private String versionNumber;
    private String verInfo;
    private int    notice;
    /**
     * Minimum required version; SetPresenter compares it the same way, and the result marks the
     * update as forced.
     */
    private String forceUpgradeVerNumber;
    private int isNewVer;

    public int getChildProductId() {
        return childProductId;
    }

    public void setChildProductId(int childProductId) {
        this.childProductId = childProductId;
    }

    public String getVerFileUrl() {
        return verFileUrl;
    }

    public void setVerFileUrl(String verFileUrl) {
        this.verFileUrl = verFileUrl;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getVerInfo() {
        return verInfo;
    }

    public void setVerInfo(String verInfo) {
        this.verInfo = verInfo;
    }

    public int getNotice() {
        return notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public String getForceUpgradeVerNumber() {
        return forceUpgradeVerNumber;
    }

    public void setForceUpgradeVerNumber(String forceUpgradeVerNumber) {
        this.forceUpgradeVerNumber = forceUpgradeVerNumber;
    }

    public int getIsNewVer() {
        return isNewVer;
    }

    public void setIsNewVer(int isNewVer) {
        this.isNewVer = isNewVer;
    }
}
