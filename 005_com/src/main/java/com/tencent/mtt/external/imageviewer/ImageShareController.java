/*
 * Image-viewer controller that shows one caller-supplied bitmap, with share and save buttons in
 * the bottom toolbar. The bitmap stored by setBitmap is what onSetupAdapter hands to a
 * single-bitmap adapter, so it has to be set before the adapter is built. Image count and current
 * index come from that adapter, a tap toggles full screen, and the title stays blank. Saving
 * writes a PNG to the download directory under a name chosen in onSave.
 */
package com.tencent.mtt.external.imageviewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.ui.notify.NotifyUtils;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.share.ShareInfo2;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片分享(支持分享Bitmap)中控制类
 */
public class ImageShareController extends ImageBrowserBase
{
    protected ImageViewerBitmapAdapter adapter;
    
    /**
     * An immutable ARGB_8888 copy of the caller's bitmap; stays null if setBitmap is never called
     * or is given null.
     */
    protected Bitmap bitmap = null;
    /**
     * Never assigned in this class, so onSave always falls back to a timestamp name.
     */
    private String fileName  = "";
    
    /**
     * Read once when the class loads; buildSaveFile in QrShareController uses it, while onSave
     * here reads the directory again.
     */
    protected static final String saveDirectory = AppFileHelper.getDownloadDir().getPath();
    
    public ImageShareController(Activity activity, ThemeLinearLayout parentView, ImageViewerWindow imageWindow)
    {
        super(activity, parentView, imageWindow);
    }
    
    // 传入参数
    public void setBitmap(Bitmap data)
    {
        // Copying keeps the shown image apart from later changes to the caller's bitmap; false
        // makes the copy immutable.
        if(data != null)
            bitmap = data.copy(Bitmap.Config.ARGB_8888, false);
    }
    
    /**
     * Nothing to prepare; the only data comes through setBitmap.
     */
    @Override
    protected void onPrepareData()
    {
    }

    @Override
    protected void onSetupAdapter()
    {
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleFullScreen();
            }

        };
        
        // A single-bitmap adapter. Count and position come from it.
        adapter = new ImageViewerBitmapAdapter(pagerContainer, bitmap, listener);
        pagerContainer.setAdapter(adapter);
    }


    /**
     * Depends on onSetupAdapter having run; before that adapter is null and this throws
     * NullPointerException.
     */
    @Override
    protected int getImageCount()
    {
        return adapter.getCount();
    }

    @Override
    protected int getCurrentIndex()
    {
        return adapter.getCurrentPosition();
    }

    /**
     * Two buttons are added in list order, share then save; the backItem variable is reused for
     * both.
     */
    @Override
    protected View createToolbar()
    {
        ImageViewerToolbar.ToolbarItem backItem;

        ArrayList<ImageViewerToolbar.ToolbarItem> itemList = new ArrayList<ImageViewerToolbar.ToolbarItem>();

        //分享
        backItem = new ImageViewerToolbar.ToolbarItem();
        backItem.clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onShare();
            }
        };
        backItem.iconResId = R.drawable.reader_image_btn_send;
        itemList.add(backItem);
        
        //保存图片
        backItem = new ImageViewerToolbar.ToolbarItem();
        backItem.clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSave();
            }
        };
        backItem.iconResId = R.drawable.reader_image_btn_sav;
        itemList.add(backItem);
        
        bottomBar = new ImageViewerToolbar(activity, itemList);
        bottomBar.setVisibility(View.VISIBLE);
        
        return bottomBar;
    }
    
    /**
     * Blank, since a single bitmap has no position to report.
     */
    @Override
    protected void showCurrentPosition()
    {
        titleBar.setTitle("");            
    }
    
    // 分享
    @Override
    protected void onShare()
    {
        String desp = SkinUtils.getString2(com.tencent.mtt.intl.R.string.qrattribute_share_string);
        
        ShareInfo2 shareInfo = new ShareInfo2(1);
        shareInfo.setThumbnail(bitmap);
        if(bitmap != null)
            shareInfo.setUrl(desp).setScene(1).setChannel(100);
        BrowserEngineManager.getInstance().postShareInfo(shareInfo);
    }
    
    // 保存
    @Override
    protected void onSave()
    {
        // With fileName empty the base name is the current time in milliseconds plus .png, for
        // example 123.png, passed through renameFileIfExist; a name ending in .webp, such as
        // a.webp, becomes a.webp.png.
        String saveDirectory = AppFileHelper.getDownloadDir().getAbsolutePath();
        //文件名已存在时重命名
        String name = FileUtils.renameFileIfExist(saveDirectory, fileName.length() > 0 ? fileName : System.currentTimeMillis() + ".png");
        //以 .webp 结尾的文件名追加 .png 后缀
        if(name.endsWith(".webp")){
            name = name.concat(".png");
        }
        File file = new File(saveDirectory, name);
        
        if(file != null)
        {
            // When the chosen file already exists nothing is written; only the saved-to toast with
            // its folder and name is shown.
            if(!file.exists())
            {
                AppFileHelper.popupSaveImage(file, bitmap, true);
            }
            else
            {
                String tips = BrowserEngineManager.getInstance().getContext().getString(com.tencent.mtt.intl.R.string.save_sucsess_to);
                NotifyUtils.showSaveImageToast(tips, file.getParent(), file.getName(), false);
            }
        }
    }
}
