/*
 * Image viewer activity that opens a function fragment under window id 115 with parameters built
 * by ImageReaderFactory. It uses the inherited parseIntent: SDK launches go to parseSdkIntent,
 * which builds the bundle from a URL and referrer or from a local path, and data-URI launches go
 * to parseLocalIntent. When neither produces a bundle, openWindow finishes the activity. Back
 * always closes the activity.
 */
package com.tencent.mtt.external.reader.thirdcall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.external.reader.image.ImageReaderFactory;

public class ThirdCallImageReaderActivity extends ThirdCallBaseReaderActivity {

    @Override
    protected int openWindow() {
        int windowID = -1;
        Intent intent = getIntent();
        readerParams = parseIntent(intent);

        if (readerParams == null) {
            finish();
        } else {
            intent.putExtras(readerParams);
            windowID = 115;
            intent.putExtra("WindowID", windowID);
            functionWindow = FunctionWindowHost.getInstance().addFunctionFragment(this, windowID, intent);
        }

        return windowID;
    }

    @Override
    protected Bundle parseSdkIntent(Intent intent) {
        super.parseSdkIntent(intent);
        Bundle bundle = null;

        Bundle bd = intent.getExtras();
        if (bd != null) {
            // A missing type reads as 0 (local); values other than online and local leave the
            // bundle null.
            int type = bd.getInt(ThirdCallBaseReaderActivity.KET_READER_SDK_TYPE);
            String filePath = bd.getString(ThirdCallBaseReaderActivity.KET_READER_SDK_PATH);
            String urlStr = bd.getString(ThirdCallBaseReaderActivity.KET_READER_SDK_URL);
            bd.getString(ThirdCallBaseReaderActivity.KET_READER_SDK_CHANNELID);
            String extName = bd.getString(ThirdCallBaseReaderActivity.KET_READER_SDK_EXTENSION);
            String urlRef = bd.getString(ThirdCallBaseReaderActivity.KET_READER_HTTP_REFER);

            if(type == ThirdCallBaseReaderActivity.KET_READER_SDK_TYPE_ONLINE)
            {
                // An online file that fails the image check yields null without calling the
                // unsupported handler.
                if(FileUtils2.isOnlineImageFile(filePath, extName))
                {
                    bundle =  ImageReaderFactory.createFromUrl(urlStr, urlRef, true);
                }
            }
            else if (type == ThirdCallBaseReaderActivity.KET_READER_SDK_TYPE_LOCAL)
            {
                // Only the path decides here, because the caller's extension is not passed to the
                // check; a non-image path goes to the unsupported handler and yields null.
                if(FileUtils2.isImageFile(filePath, null))
                {
                    bundle = ImageReaderFactory.createFromPath(filePath);
                }
                else
                {
                    FileUtils2.handleUnsupportedFile(filePath);
                }
            }
        }

        return bundle;
    }

    @Override
    protected Bundle parseLocalIntent(Intent intent) {
        super.parseLocalIntent(intent);

        Bundle bundle = null;
        if (intent != null) {
            String dataString = intent.getDataString();
            String filePath = null;
            if (intent.getData() != null) {
                filePath = intent.getData().getPath();
            }
            // As in the document reader, a back-marked intent, a missing or unsupported data URL,
            // or an empty path yields null.
            boolean isBackFromJunk = intent.getBooleanExtra("internal_back", false);
            if (isBackFromJunk == false) {
                if (UrlUtils2.isSupportedDataUrl(dataString) && !TextUtils.isEmpty(filePath)) {
                    // Both the data string must be local and the path must be an image; otherwise
                    // the unsupported handler runs.
                    if (FileUtils.isLocalFile(dataString) && FileUtils2.isImageFile(filePath, null)) {
                        bundle = ImageReaderFactory.createFromPath(filePath);
                    } else {
                        FileUtils2.handleUnsupportedFile(filePath);
                    }
                }
            }
        }

        return bundle;
    }
    /**
     * Back closes the activity directly, without passing the key to functionWindow as the base
     * class does.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
