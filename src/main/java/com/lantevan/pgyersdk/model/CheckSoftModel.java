/*
 * Carries one version-check answer as public fields with getters and setters, and is handed to
 * CheckoutCallBack and CheckoutVersionCallBack on success. Nothing here checks or relates the
 * fields to each other; whoever reads the model decides between a forced update and an optional
 * one.
 */
package com.lantevan.pgyersdk.model;

/**
 * The latest build of the app, as the version check reports it.
 */
public class CheckSoftModel {

    /**
     * Both flags default to false, so a model with nothing set reports neither a new build nor a
     * forced update.
     */
    public boolean needForceUpdate;
    public boolean buildHaveNewVersion;
    /**
     * The text fields stay null until set.
     */
    public String downloadURL;
    public String buildUpdateDescription;
    public String buildVersionNo;
    public String buildShortcutUrl;
    /**
     * The only numeric version field; getVersionUrl sends the app's version code, a long, under
     * this same name.
     */
    public int buildBuildVersion;
    /**
     * Apart from needForceUpdate, the forced-update fields are strings, so any comparison with the
     * installed version happens outside this class.
     */
    public String forceUpdateVersion;
    public String forceUpdateVersionNo;
    public String buildVersion;

    public boolean isNeedForceUpdate() {
        return needForceUpdate;
    }

    public void setNeedForceUpdate(boolean needForceUpdate) {
        this.needForceUpdate = needForceUpdate;
    }

    public boolean isBuildHaveNewVersion() {
        return buildHaveNewVersion;
    }

    public void setBuildHaveNewVersion(boolean buildHaveNewVersion) {
        this.buildHaveNewVersion = buildHaveNewVersion;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getBuildUpdateDescription() {
        return buildUpdateDescription;
    }

    public void setBuildUpdateDescription(String buildUpdateDescription) {
        this.buildUpdateDescription = buildUpdateDescription;
    }

    public String getBuildVersionNo() {
        return buildVersionNo;
    }

    public void setBuildVersionNo(String buildVersionNo) {
        this.buildVersionNo = buildVersionNo;
    }

    public String getBuildShortcutUrl() {
        return buildShortcutUrl;
    }

    public void setBuildShortcutUrl(String buildShortcutUrl) {
        this.buildShortcutUrl = buildShortcutUrl;
    }

    public int getBuildBuildVersion() {
        return buildBuildVersion;
    }

    public void setBuildBuildVersion(int buildBuildVersion) {
        this.buildBuildVersion = buildBuildVersion;
    }

    public String getForceUpdateVersion() {
        return forceUpdateVersion;
    }

    public void setForceUpdateVersion(String forceUpdateVersion) {
        this.forceUpdateVersion = forceUpdateVersion;
    }

    public String getForceUpdateVersionNo() {
        return forceUpdateVersionNo;
    }

    public void setForceUpdateVersionNo(String forceUpdateVersionNo) {
        this.forceUpdateVersionNo = forceUpdateVersionNo;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }
}
