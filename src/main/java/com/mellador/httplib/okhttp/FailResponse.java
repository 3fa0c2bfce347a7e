// Why a request failed: the envelope's non-zero code, the HTTP status, or -1 when no reply was had.
package com.mellador.httplib.okhttp;

public class FailResponse<T> {
    public int code;
    public String msg;

    public FailResponse(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
