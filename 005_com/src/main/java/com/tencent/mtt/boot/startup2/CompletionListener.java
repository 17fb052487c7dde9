package com.tencent.mtt.boot.startup2;

/**
 * Told when a piece of startup work it waits for has completed.
 */
public interface CompletionListener {
    void onCompletion();
}
