package com.tencent.mtt.external.reader.thirdcall;

/**
 * The reader's "key_reader_from" code for a call from another app.
 */
class ReaderFromMapper {

    /** Opened from another app: 7, the code the reader activities use for outside intents. */
    static final int FROM_OTHER_APP = 7;

    /**
     * {@code thirdType} (WX 1, QQ 2, TBS 3, SDK 4) names the calling app; every caller counts as
     * another app, which the stat actions already tell apart.
     */
    static int getFrom(int thirdType) {
        return FROM_OTHER_APP;
    }
}
