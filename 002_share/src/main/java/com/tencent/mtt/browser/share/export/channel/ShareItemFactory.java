package com.tencent.mtt.browser.share.export.channel;

/**
 * Channel for a share menu id: 1 WeChat, 8 WeChat timeline, 3 QZone, 4 QQ, 5 system chooser,
 * 12 Quan, 0 the default (save link); any other id is unsupported.
 */
class ShareItemFactory {
    static ShareChannel create(int id) {
        switch (id) {
            case 0:
                return new DefaultShareChannel();
            case 1:
                return new WeChatShare(false);
            case 8:
                return new WeChatShare(true);
            case 3:
                return new QZoneShare();
            case 4:
                return new QQShare();
            case 5:
                return new ChooserShare();
            case 12:
                return new QuanShare();
            default:
                return new UnsupportedShareChannel();
        }
    }
}
