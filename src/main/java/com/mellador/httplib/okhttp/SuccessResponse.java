// A reply envelope {"code":0,"msg":"…","data":{…}} read with Gson.
package com.mellador.httplib.okhttp;

public class SuccessResponse<T> {
    public int code;
    public String msg;
    public T data;
}
