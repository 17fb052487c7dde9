package com.tencent.mtt.uifw2.base.resource;

/** Marks the application's WebP decoder library handed to the UI framework. */
public interface LibWebPInterface {
}
