/*
 * Share controller for QR code images, built on ImageShareController. The title shows the QR
 * label, sharing adds the page title and file path taken from the ShareInfo2 given to
 * setShareInfo, and saving names the file after the current page title, the QR label and the
 * current date. onShare dereferences shareInfo, so setShareInfo must be called before sharing.
 */
package com.tencent.mtt.external.imageviewer;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.base.utils.DateUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.page.PageController;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.intl.R;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

import java.io.File;

public class QrShareController extends ImageShareController
{
    /**
     * Source of the title and file path for onShare; null until setShareInfo runs.
     */
    private ShareInfo2 shareInfo;
    
    public QrShareController(Activity activity, ThemeLinearLayout parentView, ImageViewerWindow imageWindow)
    {
        super(activity, parentView, imageWindow);
    }

    // 传入参数
    public void setShareInfo(ShareInfo2 shareInfo)
    {
        this.shareInfo = shareInfo;        
    }
    
    // 显示标题
    @Override
    public void showCurrentPosition()
    {
        titleBar.setTitle(SkinUtils.getString2(R.string.qr_entry));        
    }
    
    // 分享
    @Override
    protected void onShare()
    {
        // The share text is the fixed share string with the page title appended when the title is
        // not empty.
        String desp = SkinUtils.getString2(R.string.qrattribute_share_string);
        String filepath = shareInfo.getFilePath();
        String urlString = shareInfo.getTitle();
        if (!TextUtils.isEmpty(urlString))
        {
            desp = desp + urlString;
        }
        
        ShareInfo2 info = new ShareInfo2(1);
        info.setThumbnail(bitmap);
        if(bitmap != null)
            info.setTitle(urlString).setUrl(desp).setFilePath(filepath).setScene(1).setChannel(100);
        // Quality 4 is set even when there is no bitmap and the other fields are left unset.
        info.setQuality(4);
        BrowserEngineManager.getInstance().postShareInfo(info);       
    }
    
    // 保存
    @Override
    protected void onSave()
    {
        AppFileHelper.popupSaveImage(buildSaveFile(), bitmap, true);
    }
    
    /**
     * Example: a page titled a:b/c becomes ab/c, then ab_c, then ab_c_ plus the QR label, an
     * underscore and the date with dashes removed, then .png; a missing page or empty title uses
     * no title instead.
     */
    private File buildSaveFile()
    {
        PageController page = BrowserEngineManager.getInstance().getWindowManager().getCurrentPage();
        String title = null;
        if (null != page)
            title = page.getTitle();
        
        title = TextUtils.isEmpty(title) ? "no title" : title;
        // 移除特殊字符
        title = title.replaceAll("[:*?\"<>|]", "");
        // Titles over 10 characters keep the first 9 plus ..., so abcdefghijkl (12 characters)
        // becomes abcdefghi....
        if (!TextUtils.isEmpty(title) && (title.length() > 10))
        {
            title = title.substring(0, 9) + "...";
        }
        
        title = title.replace('/', '_');
        title += "_" + SkinUtils.getString2(R.string.qrattribute_string);

        final String suffix = ".png";
        String title_day = DateUtils.getCurrentDate().toString();
        title = title + "_" + title_day.replace("-", "");
        String fileName = FileUtils.renameFileIfExist(AppFileHelper.getDownloadDir().getAbsolutePath(), title + suffix);
        
        String fullPathString = saveDirectory + "/";
        if (!TextUtils.isEmpty(title))
            fullPathString = fullPathString + fileName;
        
        // 移除特殊字符
        fullPathString = fullPathString.replaceAll("[:*?\"<>|]", "");

        return new File(fullPathString);
    }
}
