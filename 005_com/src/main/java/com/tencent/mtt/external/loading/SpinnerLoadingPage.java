/*
 * Replaces the base loading view with a ProgressSpinner and forwards start, stop, message and
 * progress to it. release can defer itself by reposting a dismiss task every 100 ms until
 * minDuration has passed since startLoading. minDuration starts at 0, in which case release
 * proceeds at once.
 */
package com.tencent.mtt.external.loading;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.intl.R;

public class SpinnerLoadingPage extends LoadingPage {
    ProgressSpinner spinner;
    long startTime = 0L;
    long minDuration = 0L;
    /**
     * Bound to the looper of the thread that constructs the page.
     */
    Handler handler = new Handler();

    public SpinnerLoadingPage(Context context, FrameLayout container) {
        super(context, container);
    }

    @Override
    protected View createLoadingView() {
        this.spinner = new ProgressSpinner(this.context);
        this.spinner.setTitle(SkinUtils.getString2(R.string.reader_progress_tip));
        this.spinner.setTextColor(SkinUtils.getColor(com.tencent.mtt.R.color.file_loading_txt_bg));
        // Text alpha is 255 at night and 89 by day.
        if (BrowserEngineManager.getInstance().getSettingsStore().isNightMode())
            this.spinner.setTextAlpha(255);
        else
            this.spinner.setTextAlpha(89);
        this.spinner.setPercent(0);
        this.spinner.resetSpin();
        return this.spinner;
    }

    @Override
    public void startLoading() {
        this.startTime = System.currentTimeMillis();
        this.spinner.resetSpin();
    }

    @Override
    public void stopLoading() {
        // Only stops spinning; unlike the base stopLoading, it leaves the page attached.
        this.spinner.stopSpinning();
    }

    @Override
    public void setMessage(String msg) {
        this.spinner.setTitle(msg);
        // Re-measures and redraws, since setTitle alone does neither.
        this.spinner.updateLayoutMetrics();
        this.spinner.invalidate();
    }

    @Override
    public void setProgress(int progress) {
        // The new percent shows on the next frame; nothing is invalidated here.
        this.spinner.setPercent(progress);
    }

    Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            SpinnerLoadingPage.this.release();
        }
    };

    @Override
    public void release() {
        // Keeps the spinner on screen for at least minDuration
        if (Math.abs(System.currentTimeMillis() - this.startTime) < this.minDuration) {
            // Example with minDuration 500 and 200 ms elapsed: three more 100 ms posts pass before
            // release goes through.
            this.handler.postDelayed(this.dismissTask, 100L);
        } else {
            this.spinner.stopSpinning();
            super.release();
        }
    }
}
