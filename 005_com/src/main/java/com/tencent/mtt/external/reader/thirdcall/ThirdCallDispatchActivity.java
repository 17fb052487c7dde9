/*
 * Receives SDK document intents, chooses the screen that should open each file, and closes itself
 * right away. Both onCreate and onNewIntent clean the extras and call dispatchIntent, which routes
 * only intents carrying the SDK action. routeIntent first gives handleFeatureRequest a chance to
 * consume the call. Otherwise it classifies the file by path, URL and extension: video opens
 * through the function window manager, and external-open types go to FileUtils2.openFile.
 * Documents, music and archives are forwarded as the same intent, with its extras intact, to the
 * matching reader activity.
 */
package com.tencent.mtt.external.reader.thirdcall;

import android.content.Intent;
import com.tencent.mtt.base.stat.StatManager2;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.boot.function.IntentRouter;

import java.io.File;

public class ThirdCallDispatchActivity extends QbActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentRouter.sanitizeExtras(getIntent());
        dispatchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IntentRouter.sanitizeExtras(intent);
        dispatchIntent(intent);
    }

    /**
     * finish() runs for every intent, including null and non-SDK ones, so this activity never
     * stays on screen.
     */
    private void dispatchIntent(Intent intent) {
        if (intent != null && ThirdCallBaseReaderActivity.ACTION_FROM_OTHERAPP.equals(intent.getAction())) {
            routeIntent(intent);
        }

        finish();
    }

    // 处理附带功能请求ID的调用，已处理时返回true
    private boolean handleFeatureRequest(Bundle bd, Intent intent) {
        // Only bundles that carry the nested extras bundle can hold a feature id.
        Bundle extras = bd.getBundle(ThirdCallBaseReaderActivity.KET_READER_SDK_EXTRALS);
        if (extras != null) {
            bd.getString(ThirdCallBaseReaderActivity.KET_READER_SDK_PATH);
            bd.getString(ThirdCallBaseReaderActivity.KET_READER_SDK_CHANNELID);
            int thirdType = bd.getInt(ThirdCallBaseReaderActivity.KET_READER_SDK_ID, 0);

            // Only feature id 4013 is consumed here; any other id, or a missing one (default 0),
            // returns false so that normal routing continues. The statistics key takes the caller
            // id, so thirdType 2 reports "N347_2".
            int featureId = extras.getInt(ThirdCallBaseReaderActivity.READER_REQ_FEATURE_KEY, 0);
            if(featureId == 4013){
                StatManager2.getInstance().reportUserBehavior("N347_"+thirdType);

                QBServiceProxy.getInstance(this).doLogin((byte) 31);
                IntentRouter.reportLaunch(intent, null, null, null, null);

                QBServiceProxy.getInstance(this).doLogin((byte) 31);

                return true;
            }
        }

        return false;
    }

    /**
     * Wraps the URI under "data" for openVideoUri; thirdType only selects the statistics key, for
     * example "N348_1" for id 1.
     */
    private void openFileUri(Uri fileUri, int thirdType, String channelID, Intent intent) {
        Bundle bd = new Bundle();
        bd.putParcelable("data", fileUri);
        StatManager2.getInstance().reportUserBehavior("N348_"+thirdType);
        QBServiceProxy.getInstance(this).doLogin((byte) 31);
        IntentRouter.reportLaunch(intent, null, null, null, null);
        FunctionWindowManager.getInstance().openVideoUri(bd);
    }

    /**
     * Reports two statistics keys, then opens the path outside the reader windows, passing the
     * origin that ReaderFromMapper derives from the caller id.
     */
    private void openFilePath(String filePath, int thirdType, String channelID, Intent intent) {
        StatManager2.getInstance().reportUserBehavior("N347_"+thirdType);
        StatManager2.getInstance().reportUserBehavior("N346");

        QBServiceProxy.getInstance(this).doLogin((byte) 31);
        IntentRouter.reportLaunch(intent, null, null, null, null);
        FileUtils2.openFile(filePath, ReaderFromMapper.getFrom(thirdType));
    }

    private void routeIntent(Intent intent) {
        // An intent without extras opens nothing; dispatchIntent still finishes.
        Bundle bd = intent.getExtras();
        if (bd != null) {
            if(handleFeatureRequest(bd,intent)){
                return;
            }

            // A missing type extra reads as 0, which is KET_READER_SDK_TYPE_LOCAL, so such calls
            // take the local branch; a missing caller id also becomes 0.
            int type = bd.getInt(ThirdCallBaseReaderActivity.KET_READER_SDK_TYPE);
            String urlStr = bd.getString(ThirdCallBaseReaderActivity.KET_READER_SDK_URL);
            String filePath = bd.getString(ThirdCallBaseReaderActivity.KET_READER_SDK_PATH);
            String extName = bd.getString(ThirdCallBaseReaderActivity.KET_READER_SDK_EXTENSION);
            String channelID = bd.getString(ThirdCallBaseReaderActivity.KET_READER_SDK_CHANNELID);
            int thirdType = bd.getInt(ThirdCallBaseReaderActivity.KET_READER_SDK_ID, 0);

            String fileName;
            // For online files the name is used only to classify the file; the URL itself is what
            // gets opened or forwarded.
            if(type == ThirdCallBaseReaderActivity.KET_READER_SDK_TYPE_ONLINE)
            {
                if(TextUtils.isEmpty(filePath)) {
                    fileName = UrlUtils.guessFileName(urlStr, null, null);
                }
                else{
                    fileName = filePath;
                }

                if(FileUtils2.isVideoFile(fileName, null, extName))
                {
                    openFileUri(Uri.parse(urlStr),thirdType, channelID, intent);
                }
                else
                {
                    // The same intent, extras included, is retargeted so the reader's
                    // parseSdkIntent reads the same keys; setFlags replaces any flags the intent
                    // already had with FLAG_ACTIVITY_NEW_TASK.
                    intent.setClassName(DeviceUtils.getPackageName(),
                            ThirdCallFileReaderActivity.class.getName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
            else if (type == ThirdCallBaseReaderActivity.KET_READER_SDK_TYPE_LOCAL){
                // The checks run in this order, so a path that counts as both a document and
                // music, for example, goes to the file reader.
                if (FileUtils2.isDocumentFile(filePath, extName)
                        || FileUtils2.isExtendedReaderFile(filePath, extName)) {
                    intent.setClassName(DeviceUtils.getPackageName(),
                            ThirdCallFileReaderActivity.class.getName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (FileUtils2.isMusicFile(filePath, extName)) {
                    intent.setClassName(DeviceUtils.getPackageName(),
                            ThirdCallMusicReaderActivity.class.getName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (FileUtils2.isArchiveFile(filePath, extName)) {
                    intent.setClassName(DeviceUtils.getPackageName(),
                            ThirdCallZipReaderActivity.class.getName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (FileUtils2.isVideoFile(filePath, null,extName)) {
                    openFileUri(Uri.fromFile(new File(filePath)), thirdType, channelID, intent);
                } else if (FileUtils2.isExternalOpenFile(filePath, extName)){
                    openFilePath(filePath,thirdType, channelID, intent);
                } else if ((extName == null)
                        || (!extName.equalsIgnoreCase("extraFunction"))) {
                    FileUtils2.handleUnsupportedFile(filePath);
                    QBServiceProxy.getInstance(this).doLogin((byte) 31);
                }
            }

        }
    }
}
