/*
 * Holds fixed build-variant values as compile-time constants; the version name is returned by
 * UnionSdkUtils.getUnionSdkVersion.
 */
package com.mellador.unionsdk;

/**
 * 构建变体信息类
 */
public final class SdkConstants {
    public static final boolean isDebug = false;
    public static final String packageName = "com.mellador.unionsdk";
    public static final String buildType = "release";
    public static final int internalVersion = 2;
    public static final String versionName = "3.8.1.0";
}
