package com.tencent.mtt.external.reader.dex.inhost;

/**
 * Host side of the document reader module. {@link #instance} is set once the module is loaded;
 * the module is a downloaded dex that can't load in this build, so it stays null and callers take
 * their no-reader paths.
 */
public class ReaderInHost {
    public static ReaderInHost instance;
}
