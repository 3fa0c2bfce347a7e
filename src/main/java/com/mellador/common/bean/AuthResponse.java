package com.mellador.common.bean;

/**
 * Reply of the real-name API.
 */
public class AuthResponse {

    public static class Result {
        /** 1 when the identity is accepted. */
        public int res;
        /** 1 when the official API did the check. */
        public int use_api;
    }
}
