/*
 * Music player activity that opens a function fragment under window id 111. It replaces
 * parseIntent so that intents marked KET_READER_SDK_TYPE_FromQB pass their extras through almost
 * unchanged. All other intents go through SDK or data-URI parsing as in the base class. SDK
 * parsing registers a download task for online music and builds a reader bundle with types 8 or 7.
 * Data-URI parsing accepts only existing local music files.
 */
package com.tencent.mtt.external.reader.thirdcall;

import android.content.Intent;
import com.tencent.mtt.base.stat.StatManager2;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.boot.function.IntentRouter;
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.external.reader.dex.inhost.ReaderInHost;

import java.io.File;

public class ThirdCallMusicReaderActivity extends ThirdCallBaseReaderActivity {

    @Override
    protected int openWindow() {
        int windowID = -1;
        Intent intent = getIntent();
        readerParams = parseIntent(intent);

        if (readerParams == null) {
            finish();
        } else {
            intent.putExtras(readerParams);
            windowID = 111;
            intent.putExtra("WindowID", windowID);
            functionWindow = FunctionWindowHost.getInstance().addFunctionFragment(this, windowID, intent);
        }

        return windowID;
    }

    @Override
    protected Bundle parseIntent(Intent intent) {
        if (intent == null) {
            return null;
        }

        Bundle bundle = null;

        // Default -1 keeps a missing extra apart from KET_READER_SDK_TYPE_LOCAL (0).
        int fromFlag = intent.getIntExtra(ThirdCallBaseReaderActivity.KET_READER_SDK_TYPE, -1);
        if (fromFlag == ThirdCallBaseReaderActivity.KET_READER_SDK_TYPE_FromQB) {
            // When ReaderInHost.instance is null, an in-app launch must carry a non-empty
            // key_reader_url; otherwise it yields null and the activity finishes.
            if (ReaderInHost.instance == null) {
                String urlStr = intent.getStringExtra("key_reader_url");
                if (TextUtils.isEmpty(urlStr)) {
                    return null;
                }
            }

            // In-app launches use the intent's own extras as the bundle; the uid is the bundle's
            // toString taken before the uid key is added. This path reports no launch and adds no
            // fullscreen flag.
            bundle = intent.getExtras();
            if (bundle != null) {
                String uid = bundle.toString();
                bundle.putString(ThirdCallBaseReaderActivity.KET_READER_UID, uid);
            }
        } else {
            if (ACTION_FROM_OTHERAPP.equals(intent.getAction())) {
                bundle = parseSdkIntent(intent);
            } else {
                bundle = parseLocalIntent(intent);
            }

            IntentRouter.reportLaunch(intent, null, null, null, null);
            if (bundle != null) {
                bundle.putBoolean("fullscreen", true);
            }
        }

        return bundle;
    }

    @Override
    protected Bundle parseSdkIntent(Intent intent) {
        Bundle bundle = null;

        Bundle bd = intent.getExtras();
        if (bd != null) {
            int type = bd.getInt(ThirdCallBaseReaderActivity.KET_READER_SDK_TYPE);
            String urlStr = bd.getString(ThirdCallBaseReaderActivity.KET_READER_SDK_URL);
            String filePath = bd.getString(ThirdCallBaseReaderActivity.KET_READER_SDK_PATH);
            String extName = bd.getString(ThirdCallBaseReaderActivity.KET_READER_SDK_EXTENSION);
            String pkgName = bd.getString(ThirdCallBaseReaderActivity.KET_READER_SDK_PACKAGENAME);
            bd.getString(ThirdCallBaseReaderActivity.KET_READER_SDK_CHANNELID);
            int thirdType = bd.getInt(ThirdCallBaseReaderActivity.KET_READER_SDK_ID, 0);
            boolean isShare = bd.getBoolean(ThirdCallBaseReaderActivity.KET_READER_SDK_SHARE, true);

            // Statistics key from the caller id, for example "N347_2" for id 2; it is reported
            // only when the file is music.
            String action = "N347_" + thirdType;

            bundle = new Bundle();
            if(type == ThirdCallBaseReaderActivity.KET_READER_SDK_TYPE_ONLINE)
            {
                if(TextUtils.isEmpty(filePath)) {
                    filePath = UrlUtils.guessFileName(urlStr, null, null);
                }

                // Online music gets type 8 and the same kind of download task as online documents;
                // any other online file yields null.
                if(FileUtils2.isMusicFile(filePath, extName))
                {
                    type = 8;
                    StatManager2.getInstance().reportUserBehavior(action);
                    DownloadManager2 downloadStore = BrowserEngineManager.getInstance().getDownloadManager();
                    DownloadTask task = new DownloadTask();
                    task.key = urlStr;
                    task.needsConfirm = false;
                    task.autoStart = false;
                    task.status = 32;
                    downloadStore.addTask(task, false);
                }
                else
                {
                    return null;
                }
            }
            else if (type == ThirdCallBaseReaderActivity.KET_READER_SDK_TYPE_LOCAL){
                // Local music gets type 7. Any other local file goes to the unsupported handler
                // and yields null; there is no "extraFunction" exception here.
                if (FileUtils2.isMusicFile(filePath, extName)) {
                    type = 7;
                    StatManager2.getInstance().reportUserBehavior(action);
                } else {
                    FileUtils2.handleUnsupportedFile(filePath);
                    return null;
                }
            }

            // When the caller gives no extension, it is derived from the path, which may be the
            // name guessed from the URL.
            if (TextUtils.isEmpty(extName)) {
                extName = FileUtils.getFileExt(filePath);
            }
            bundle.putInt("key_reader_from", ReaderFromMapper.getFrom(thirdType));
            bundle.putString("key_reader_source_packagename", pkgName);
            bundle.putString("key_reader_url", urlStr);
            bundle.putString("key_reader_path", filePath);
            bundle.putString("key_reader_extension", extName);
            bundle.putInt("key_reader_type", type);
            bundle.putBoolean("key_reader_share", isShare);
            // Unlike the document reader, the uid has no extras hash. For example, no URL, path
            // "/sdcard/a.mp3", no extension and type 7 give "null/sdcard/a.mp3mp37".
            bundle.putString("key_reader_uid", urlStr+filePath+extName+type);
            QBServiceProxy.getInstance(this).doLogin((byte) 31);
        }

        return bundle;
    }

    @Override
    protected Bundle parseLocalIntent(Intent intent) {
        Bundle bundle = null;
        if (intent != null) {
            String dataString = intent.getDataString();
            String filePath = null;
            if (intent.getData() != null) {
                filePath = intent.getData().getPath();
            }

            boolean isBackFromJunk = intent.getBooleanExtra("internal_back", false);
            if (isBackFromJunk == false) {
                if (UrlUtils2.isSupportedDataUrl(dataString) && !TextUtils.isEmpty(filePath)) {
                    // Only local music URLs are accepted. A missing file leaves the bundle null,
                    // but doLogin still runs; every other data URL goes to the unsupported
                    // handler.
                    if (FileUtils.isLocalFile(dataString) && FileUtils2.isMusicUrl(dataString)) {
                        int type = 7;
                        File file;
                        file = new File(filePath);

                        if (file.exists()) {
                            StatManager2.getInstance().reportUserBehavior("N349");
                            bundle = new Bundle();
                            bundle.putInt("key_reader_from", 7);
                            bundle.putString("key_reader_path", file.getAbsolutePath());
                            bundle.putInt("key_reader_type", type);
                            bundle.putString("key_reader_uid", dataString);
                        }

                        QBServiceProxy.getInstance(this).doLogin((byte) 31);
                    } else {
                        FileUtils2.handleUnsupportedFile(filePath);
                    }
                }
            }
        }

        return bundle;
    }
}
