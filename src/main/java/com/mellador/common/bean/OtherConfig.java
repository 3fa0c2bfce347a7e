package com.mellador.common.bean;

/**
 * The SDK's remote config: the union config's privacy fields plus the switches ConfigManager
 * derives from the BMS config.
 */
public class OtherConfig {
    public int privacyOpen;
    public String privacyLink = "http://sdk-host.example/#/privacy_nt";
    public String termsLink = "http://sdk-host.example/#/terms_nt";
    public int statInterval;
    public int realNameAuthOpen;
    public int apiAuth;
    public int skipAuth;
    public int fromServer;
}
