package com.tencent.mtt.uifw2.base.resource;

/** Hands the UI framework the application's image blur routine. */
public interface BlurProvider {
    BlurProcessor getBlurProcessor();
}
