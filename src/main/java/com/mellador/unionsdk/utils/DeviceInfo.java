/*
 * Mutable bean of device and app descriptors, every field a String behind a plain getter and
 * setter. Nothing here fills it: osName starts as "Android" and every other field stays null until
 * its setter is called. Screen width and height are kept as strings although DeviceUtils returns
 * them as ints, so they need converting before they are stored.
 */
package com.mellador.unionsdk.utils;

/**
 * 设备信息类
 */
public class DeviceInfo {

    private String sdkVersion;
    private String channelId;
    private String androidId;
    private String brand;
    private String mac;
    private String osVersion;
    private String osName = "Android";
    private String networkType;
    private String screenWidth;
    private String screenHeight;
    private String userAgent;
    private String ipAddress;
    private String packageName;

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(String screenWidth) {
        this.screenWidth = screenWidth;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getOsName() {
        return osName;
    }

    /**
     * A setter call can replace the "Android" default, including with null.
     */
    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(String screenHeight) {
        this.screenHeight = screenHeight;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
