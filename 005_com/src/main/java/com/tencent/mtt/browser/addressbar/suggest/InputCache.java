package com.tencent.mtt.browser.addressbar.suggest;

/**
 * Text typed into the address input but not submitted, offered again when the input reopens.
 */
public class InputCache {
    private static InputCache instance;
    private String uncommitted;

    public static synchronized InputCache getInstance() {
        if (instance == null) {
            instance = new InputCache();
        }
        return instance;
    }

    public String getUncommittedInput() {
        return uncommitted;
    }

    public void setUncommittedInput(String text) {
        uncommitted = text;
    }

    /** The text was put back into the input; it is no longer pending. */
    public void onInputRestored(String text) {
        uncommitted = null;
    }
}
