package com.tencent.mtt.browser.push.service;

import MTT.TipsMsg;

import android.content.Intent;

import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.push.JceStructCodec;

/**
 * Tips sent by the web core (ACTION_TBS_TIPS): the "data" extra holds a JCE TipsMsg, shown as a
 * tip bubble at its position.
 */
public class TbsTipsHandler {
    private static TbsTipsHandler sInstance;

    public static synchronized TbsTipsHandler getInstance() {
        if (sInstance == null) {
            sInstance = new TbsTipsHandler();
        }
        return sInstance;
    }

    public void handleIntent(Intent intent) {
        TipsMsg msg = JceStructCodec.decodeStruct(TipsMsg.class, intent.getByteArrayExtra("data"));
        if (msg != null) {
            EngineConfig.getInstance().getPushTipsHandler().showTips(msg.showPosition, msg.dispFlag, 0L, msg);
        }
    }
}
