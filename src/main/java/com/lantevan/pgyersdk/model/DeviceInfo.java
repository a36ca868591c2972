/*
 * Groups the device details an event carries, one public field per detail with a setter each, and
 * is written as a nested JSON object inside EventData.
 */
package com.lantevan.pgyersdk.model;

public class DeviceInfo {

    public String model;
    public String systemVersion;
    public String sdkVersion;
    public String language;
    public String timezone;
    public String serial;
    public String deviceProperty;
    /**
     * A null here, which is what ActivityUtils.getIpAddress returns on failure, is left out of the
     * JSON by Gson's default.
     */
    public String ipAddress;
    public String networkInfo;
    public String networkType;
    /**
     * A primitive, so it is always written, as 0 when never set.
     */
    public int apiLevel;
    public String platform;

    public void setModel(String model) {
        this.model = model;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setDeviceProperty(String deviceProperty) {
        this.deviceProperty = deviceProperty;
    }

    public void setNetworkInfo(String networkInfo) {
        this.networkInfo = networkInfo;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setApiLevel(int apiLevel) {
        this.apiLevel = apiLevel;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
