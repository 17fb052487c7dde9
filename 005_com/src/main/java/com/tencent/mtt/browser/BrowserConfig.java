package com.tencent.mtt.browser;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.MttApplication;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.dialog.LongTextEditDialog;
import com.tencent.mtt.browser.addressbar.input.LongTextEdit;
import com.tencent.mtt.browser.page.FullscreenManager;
import com.tencent.smtt.image.gif.GifDrawable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Device and window helpers shared by the browser's screens, and the list of GIF drawables that
 * are showing (each image view adds its drawable and removes it when freed).
 */
public class BrowserConfig
{
    private static final List<GifDrawable> sGifDrawables = new ArrayList<GifDrawable>();

    /** The launcher's icon size in pixels. */
    public static int getDesktopIconWidth()
    {
        ActivityManager am = (ActivityManager) MttApplication.sContext.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getLauncherLargeIconSize();
    }

    /** Gives the window the full-screen state of the main browser window. */
    public static void setFullscreenWindow(Window window)
    {
        Activity main = FunctionWindowManager.getInstance().getMainActivity();
        if (main != null) {
            FullscreenManager.getInstance().copyFullscreenFlag(main.getWindow(), window);
        }
    }

    /** The dialog resizes above the keyboard, which opens for the edit field. */
    public static void attachInputDialog(LongTextEditDialog dialog, LongTextEdit edit)
    {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        edit.requestFocus();
    }

    /** True for data starting with the GIF signature "GIF8". */
    public static boolean isGifData(byte[] data)
    {
        return data != null && data.length >= 4 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F'
                && data[3] == '8';
    }

    public static boolean isGifFile(String path)
    {
        if (path == null) {
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] head = new byte[4];
            return in.read(head) == 4 && isGifData(head);
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static void addGifDrawable(GifDrawable drawable)
    {
        synchronized (sGifDrawables) {
            if (drawable != null && !sGifDrawables.contains(drawable)) {
                sGifDrawables.add(drawable);
            }
        }
    }

    public static void removeGifDrawable(GifDrawable drawable)
    {
        synchronized (sGifDrawables) {
            sGifDrawables.remove(drawable);
        }
    }
}
