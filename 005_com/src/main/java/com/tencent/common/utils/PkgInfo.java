package com.tencent.common.utils;

/**
 * Constant holder; the package name is inlined into callers at compile time.
 */
public class PkgInfo {
    /** The package that hosts the browser-client. */
    public static final String sPkgName = "com.tencent.mtt.intl";
}
