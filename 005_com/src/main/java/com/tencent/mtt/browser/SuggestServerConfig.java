package com.tencent.mtt.browser;

/** Debug switch (debug page): suggestions come from the test server instead of the live one. */
public class SuggestServerConfig {
    public static boolean isTestEnv = false;
}
