/*
 * Holds one process-wide record of SDK settings and of the device's screen and hardware details.
 * Callers reach it through getInstance, which builds it lazily. collectDeviceInfo then fills the
 * ScreenInfo and DeviceInfo objects created in the constructor, writing into them in place. The
 * helpers it calls read PgyerSDKManager.mContext, so that context must be set before collection
 * runs. The app key, API token and device id are plain fields set and read through accessors.
 */
package com.lantevan.pgyersdk.init;

import com.lantevan.pgyersdk.ActivityUtils;
import com.lantevan.pgyersdk.PgyerSDKManager;
import com.lantevan.pgyersdk.model.DeviceInfo;
import com.lantevan.pgyersdk.model.ScreenInfo;
import com.lantevan.pgyersdk.log.IdentifierUtils;

public class SdkInfo {

    /**
     * volatile makes a fully constructed instance visible to other threads once it is assigned,
     * which the double-checked locking in getInstance relies on.
     */
    public static volatile SdkInfo instance;

    public static SdkInfo getInstance() {
        if (instance == null) {
            synchronized (SdkInfo.class) {
                // The second check under the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new SdkInfo();
                }
            }
        }
        return instance;
    }

    public void collectDeviceInfo() {
        // Any app key set earlier is replaced by an empty string every time collection runs.
        setAppKey("");
        ScreenInfo screenInfo = this.getScreenInfo();
        ActivityUtils activityUtils = new ActivityUtils();
        screenInfo.setHeight(activityUtils.getDisplayMetrics(PgyerSDKManager.mContext).heightPixels);
        screenInfo.setWidth(activityUtils.getDisplayMetrics(PgyerSDKManager.mContext).widthPixels);
        screenInfo.setDensity(activityUtils.getDisplayMetrics(PgyerSDKManager.mContext).density);
        DeviceInfo deviceInfo = this.getDeviceInfo();
        deviceInfo.setModel(activityUtils.getDeviceModel(PgyerSDKManager.mContext));
        deviceInfo.setSystemVersion(activityUtils.getBuildInfo());
        deviceInfo.setSdkVersion(activityUtils.getBuildInfo());
        deviceInfo.setLanguage(activityUtils.getLanguage());
        deviceInfo.setTimezone(activityUtils.getTimezone());
        deviceInfo.setIpAddress(ActivityUtils.getIpAddress(PgyerSDKManager.mContext));
        deviceInfo.setNetworkInfo(ActivityUtils.getMacAddress());
        deviceInfo.setSerial(ActivityUtils.getSerial(PgyerSDKManager.mContext));
        deviceInfo.setDeviceProperty(IdentifierUtils.getIdentifier(PgyerSDKManager.mContext));
        deviceInfo.setNetworkType(activityUtils.getNetworkType(PgyerSDKManager.mContext));
        deviceInfo.setApiLevel(activityUtils.getApiLevel(PgyerSDKManager.mContext));
        deviceInfo.setPlatform("Android");
    }

    public String appKey;
    public String apiToken;
    // 设备的 id
    public String deviceId;
    // 设备屏幕所有信息
    public ScreenInfo screenInfo;
    // 手机的所有信息
    public DeviceInfo deviceInfo;

    /**
     * Both holders are created here so collectDeviceInfo can write into them without null checks.
     */
    public SdkInfo() {
        this.screenInfo = new ScreenInfo();
        this.deviceInfo = new DeviceInfo();
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public String getApiToken() {
        return apiToken;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public ScreenInfo getScreenInfo() {
        return screenInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
