package com.tencent.mtt.external.reader.thirdcall;

import android.os.Bundle;

import com.tencent.mtt.base.utils.FileUtils2;

/**
 * An archive another app hands over. The archive reader is part of the reader module, which can't
 * load here, so the file goes to the app that handles its type.
 */
public class ThirdCallZipReaderActivity extends ThirdCallBaseReaderActivity {

    @Override
    protected int openWindow() {
        Bundle bd = getIntent() != null ? getIntent().getExtras() : null;
        String path = bd != null ? bd.getString(KET_READER_SDK_PATH) : null;
        if (path != null) {
            FileUtils2.openFile(path, ReaderFromMapper.getFrom(bd.getInt(KET_READER_SDK_ID, 0)));
        }
        finish();
        return -1;
    }
}
