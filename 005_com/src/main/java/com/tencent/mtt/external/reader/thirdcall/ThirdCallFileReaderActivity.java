/*
 * Document reader activity for SDK and data-URI launches. openWindow parses the launch intent into
 * readerParams, merges those values into the intent, and opens a function fragment under window id
 * 110; when parsing fails, it finishes. parseSdkIntent builds the reader bundle from the SDK
 * extras and registers a download task for online documents. parseLocalIntent builds the bundle
 * for existing local files named by the intent's data URI. Both set key_reader_uid, which the
 * inherited handleNewIntent uses to decide whether a new intent replaces the shown file.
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
import com.tencent.mtt.browser.download.task.DownloadTask;
import com.tencent.mtt.browser.download.task.DownloadManager2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;

import java.io.File;

public class ThirdCallFileReaderActivity extends ThirdCallBaseReaderActivity {

    @Override
    protected int openWindow() {
        int windowID = -1;
        Intent intent = getIntent();
        // readerParams is set before the window exists, because handleNewIntent later compares its
        // uid with that of each new intent.
        readerParams = parseIntent(intent);

        if (readerParams == null) {
            finish();
        } else {
            // The parsed keys are merged into the launch intent, so the fragment receives them
            // together with the original SDK extras and the window id.
            intent.putExtras(readerParams);
            windowID = 110;
            intent.putExtra("WindowID", windowID);
            functionWindow = FunctionWindowHost.getInstance().addFunctionFragment(this, windowID, intent);
        }

        return windowID;
    }


    /*
     * 通过外部SDK启动时解析启动参数
     * @param intent SDK 的启动Intent
     * @return 解析出的参数
     */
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
            // A missing share flag defaults to true.
            boolean isShare = bd.getBoolean(ThirdCallBaseReaderActivity.KET_READER_SDK_SHARE, true);

            // Statistics key built from the caller id; for example, thirdType 1 gives "N347_1". It
            // is reported only when a file type matches.
            String action = "N347_" + thirdType;

            bundle = new Bundle();
            if(type == ThirdCallBaseReaderActivity.KET_READER_SDK_TYPE_ONLINE)
            {
                // The name guessed from the URL replaces a missing path and is later stored as
                // key_reader_path.
                if(TextUtils.isEmpty(filePath)) {
                    filePath = UrlUtils.guessFileName(urlStr, null, null);
                }

                // Online files that are not documents yield null, so openWindow finishes the
                // activity.
                if(FileUtils2.isDocumentFile(filePath, extName))
                {
                    type = 5;

                    StatManager2.getInstance().reportUserBehavior(action);
                    DownloadManager2 downloadStore = BrowserEngineManager.getInstance().getDownloadManager();
                    // A download task keyed by the URL is registered with needsConfirm and
                    // autoStart false and status 32; the value 5 set above becomes
                    // key_reader_type.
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
                // Local documents get type 0 and extended-reader files get type 14. An unmatched
                // file with extension "extraFunction" keeps the incoming type and continues; any
                // other unmatched file is handed to the unsupported handler and yields null.
                if (FileUtils2.isDocumentFile(filePath, extName)) {
                    type = 0;

                    StatManager2.getInstance().reportUserBehavior(action);
                } else if (FileUtils2.isExtendedReaderFile(filePath, extName)){
                    type = 14;

                    StatManager2.getInstance().reportUserBehavior(action);

                } else if ((extName == null)
                        || (!extName.equalsIgnoreCase("extraFunction"))) {
                    FileUtils2.handleUnsupportedFile(filePath);
                    return null;
                }
            }

            Bundle extraValues = bd.getBundle(ThirdCallBaseReaderActivity.KET_READER_SDK_EXTRALS);
            // The nested extras bundle takes part in the uid through its hashCode, or 0 when
            // absent.
            int extrasIdentify = extraValues != null ? extraValues.hashCode() : 0;
            bundle.putBundle("key_reader_extrals", extraValues);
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
            // Null parts become "null" in the concatenation. For example, a local call with no
            // URL, path "/sdcard/a.pdf", no extension, type 0 and no extras gives
            // "null/sdcard/a.pdfpdf00".
            bundle.putString("key_reader_uid", urlStr+filePath+extName+type+extrasIdentify);
            QBServiceProxy.getInstance(this).doLogin((byte) 31);
        }

        return bundle;
    }


    /*
     * 非SDK方式启动时解析启动参数
     * @param intent 启动Intent
     * @return 解析出的参数
     */
    @Override
    protected Bundle parseLocalIntent(Intent intent) {
        Bundle bundle = null;

        if (intent != null) {
            // filePath stays null when the intent has no data URI, which makes the emptiness check
            // below fail.
            String dataString = intent.getDataString();
            String type = intent.getType();
            String filePath = null;

            if (intent.getData() != null) {
                filePath = intent.getData().getPath();
            }

            // An intent with "internal_back" true is not parsed and yields null.
            boolean isBackFromJunk = intent.getBooleanExtra("internal_back", false);
            if (isBackFromJunk == false) {
                // Without a supported data URL and a non-empty path, the result is null and the
                // unsupported handler is not called.
                if (UrlUtils2.isSupportedDataUrl(dataString) && !TextUtils.isEmpty(filePath)) {
                    // The checks run in order: a local document URL, then a document MIME type
                    // (which also stores an extension derived from the MIME type), then an
                    // extended-reader path (type 14); anything else goes to the unsupported
                    // handler and returns null.
                    if (FileUtils.isLocalFile(dataString) && FileUtils2.isDocumentUrl(dataString)) {
                        int readerType = 0;
                        File file;
                        file = new File(filePath);

                        // A path that does not exist leaves the bundle null, so the window is not
                        // opened.
                        if (file.exists()) {
                            StatManager2.getInstance().reportUserBehavior("N349");
                            bundle = new Bundle();
                            bundle.putInt("key_reader_from", 7);
                            bundle.putString("key_reader_path", file.getAbsolutePath());
                            bundle.putInt("key_reader_type", readerType);
                            // The uid is the raw data string, so opening the same URI again keeps
                            // the current window unchanged.
                            bundle.putString("key_reader_uid", dataString);
                        }
                    } else if (FileUtils2.isDocumentMimeType(type)) {
                        int readerType = 0;
                        File file;
                        file = new File(filePath);

                        if (file.exists()) {
                            StatManager2.getInstance().reportUserBehavior("N349");
                            bundle = new Bundle();
                            bundle.putInt("key_reader_from", 7);
                            bundle.putString("key_reader_path", file.getAbsolutePath());
                            bundle.putInt("key_reader_type", readerType);
                            bundle.putString("key_reader_extension", FileUtils2.getExtensionFromMimeType(type));
                            bundle.putString("key_reader_uid", dataString);
                        }
                    } else if (FileUtils2.isExtendedReaderFile(filePath, null)) {
                        int readerType = 14;
                        File file;
                        file = new File(filePath);

                        if (file.exists()) {
                            bundle = new Bundle();
                            bundle.putInt("key_reader_from", 7);
                            bundle.putString("key_reader_path", file.getAbsolutePath());
                            bundle.putInt("key_reader_type", readerType);
                            bundle.putString("key_reader_uid", dataString);
                        }
                    } else {
                        FileUtils2.handleUnsupportedFile(filePath);
                        return bundle;
                    }
                    // Runs after any of the three matching branches, even when the file did not
                    // exist and the bundle is null.
                    QBServiceProxy.getInstance(this).doLogin((byte) 31);
                }
            }
        }

        return bundle;
    }
}
