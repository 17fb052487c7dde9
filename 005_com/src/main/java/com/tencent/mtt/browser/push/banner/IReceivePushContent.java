package com.tencent.mtt.browser.push.banner;

/**
 * A view that takes pushed content (a banner); the push cache keeps the set of them.
 */
public interface IReceivePushContent {
}
