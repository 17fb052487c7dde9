package com.tencent.mtt.browser.share.export.channel;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mtt.base.ui.ToastUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.intl.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Base of the in-app channels: holds the share payload, works out the local image to send and
 * hands everything to doShare.
 */
abstract class ShareUtil implements ShareChannel {
    private ShareInfo2 shareInfo;
    /** Set once prepareShare has read the payload. */
    protected boolean prepared = false;
    /** Set once doShare has been called. */
    protected boolean started = false;

    public ShareInfo2 getShareInfo() {
        return shareInfo;
    }

    @Override
    public void setShareInfo(ShareInfo2 info) {
        shareInfo = info;
    }

    @Override
    public void share(ShareInfo2 info) {
        setShareInfo(info);
    }

    /** A new share begins; subclasses count it and then call prepareShare. */
    @Override
    public void share() {
        prepared = false;
        started = false;
    }

    @Override
    public void startShare() {
        share();
    }

    @Override
    public int getPriority() {
        return getType();
    }

    public abstract int getType();

    public abstract boolean isReady();

    public abstract void onPrepare();

    public abstract String getShareId();

    protected abstract void doShare(int target, String title, String url, Bitmap picture,
            String filename, Bitmap thumb, Bitmap bitmap, byte[] imagedata);

    /** Reads the payload and calls doShare with the share type as target. */
    protected void prepareShare() {
        ShareInfo2 info = getShareInfo();
        if (info == null) {
            return;
        }
        prepared = true;
        Bitmap bitmap = info.getShareBitmap() != null ? info.getShareBitmap() : info.getThumbnail();
        String file = localImagePath(info, bitmap);
        doShare(info.getShareType(), info.getTitle(), info.getUrl(), bitmap, file,
                info.getThumbnail(), bitmap, null);
        started = true;
    }

    /**
     * The file path or extra when it names an existing file, else the bitmap saved to the cache
     * directory, else null.
     */
    static String localImagePath(ShareInfo2 info, Bitmap bitmap) {
        String[] paths = {info.getFilePath(), info.getExtra()};
        for (String p : paths) {
            if (!TextUtils.isEmpty(p) && new File(p).isFile()) {
                return p;
            }
        }
        if (bitmap == null) {
            return null;
        }
        File file = new File(BrowserEngineManager.getInstance().getContext().getCacheDir(), "share_image.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /** Closes the share menu this channel was picked from. */
    protected void dismissDialog() {
        ShareResultReporter.getInstance().dismissMenu();
    }

    protected void notifyShareResult(boolean success) {
        showResultToast(success);
        ShareResultReporter.getInstance().report(success ? 0 : -2, getType());
    }

    static void showResultToast(boolean success) {
        ToastUtils.show(success ? R.string.share_done_toast : R.string.share_failed, 0);
    }
}
