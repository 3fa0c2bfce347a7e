package com.mellador.common.bean;

/**
 * The BMS config's real-name flags as the server sends them.
 */
public class BmsConfig {
    public int rnAuth;
    public int rnAuthApi;
    public int rnNoAuthBtn;
}
