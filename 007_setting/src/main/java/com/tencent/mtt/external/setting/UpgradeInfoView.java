/*
 * Builds a full-screen page that describes an available upgrade, taken from the UpgradeRsp stored
 * under "upgradeRsp" in the Bundle. The constructor loads that response first and then builds the
 * views, because the header and detail builders read upgradeRsp and upgradeType. All content goes
 * into one RelativeLayout. At the top is a header card with a logo, the title, version, size and
 * an action button; below the header, placed by its id, is a detail section; a footer text is
 * aligned to the bottom. The button either opens an upgrade file that is already stored or starts
 * the upgrade through the engine's upgrade manager.
 */
package com.tencent.mtt.external.setting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowHost;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.PopupRecordManager;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.update.UpgradeFileStore;
import com.tencent.mtt.browser.update.model.UpgradeRsp;
import com.tencent.mtt.uifw2.base.ui.widget.DrawableHost;
import com.tencent.mtt.uifw2.base.ui.widget.ThemedFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class UpgradeInfoView extends ThemedFrameLayout
{
    /**
     * Stays -1 until loadUpgradeRsp copies the response type; a value of 3 makes the header show
     * the incremental version name.
     */
    private int upgradeType = -1;
    private UpgradeRsp upgradeRsp;
    /**
     * Field initializers run before the constructor body, so these resources are already loaded
     * when initViews uses them.
     */
    private int titleTextSize = ResourceUtils.getDimensionPixelSize(2131492999);
    private Drawable iconDrawable = ResourceUtils.getDrawable(2130837803);
    /**
     * Set in addUpgradeInfo and read by the button's click handler, which therefore acts on the
     * file state found when the header was built, not at click time.
     */
    private boolean isDownloaded = false;

    public UpgradeInfoView(Context context, Bundle data)
    {
        super(context);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        loadUpgradeRsp(data);
        initViews(context);
    }

    private void initViews(Context context)
    {
        // Clearing first means a second call rebuilds the page instead of stacking another copy on
        // top.
        this.removeAllViews();
        contentLayout = new QBRelativeLayout(getContext());
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        addView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        
        addUpgradeInfo(context);
        addDetailSection();
        addFooterText();
    }

    void addFooterText()
    {
        // The text color is set at creation and again on each theme change, before the base theme
        // handling runs.
        QBTextView descriptionView = new QBTextView(getContext())
        {

            @Override
            public void onThemeChanged()
            {
                setTextColor(ResourceUtils.getColor(2131362024));
                super.onThemeChanged();
            }

        };
        
        descriptionView.setPadding(0, 0, 0, ResourceUtils.getDimensionPixelSize(2131493526));
        descriptionView.setTextColor(ResourceUtils.getColor(2131362024));

        RelativeLayout.LayoutParams lpd = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        descriptionView.setText(ResourceUtils.getString(2131429006));
        descriptionView.setTextSize(ResourceUtils.getDimensionPixelSize(2131492992));
        // Centered horizontally and pinned to the parent's bottom, the footer stays at the foot of
        // contentLayout whatever height the sections above take.
        lpd.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lpd.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        descriptionView.setGravity(Gravity.CENTER_HORIZONTAL);

        contentLayout.addView(descriptionView, lpd);

    }

    private void addUpgradeInfo(Context context)
    {
        ThemeLinearLayout baseView = new ThemeLinearLayout(getContext());
        baseView.setOrientation(LinearLayout.VERTICAL);
        // The header has a fixed height taken from a dimension, equal left and right offsets, and
        // separate top and bottom margins.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 
            ResourceUtils.getDimensionPixelSize(2131493528));
        lp.setMargins(
                ResourceUtils.getDimensionPixelOffset(2131493545), 
                ResourceUtils.getDimensionPixelSize(2131493529), 
                ResourceUtils.getDimensionPixelOffset(2131493545),
                ResourceUtils.getDimensionPixelSize(2131493530));
        baseView.setBackgroundColor(ResourceUtils.getColor(2131362331));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        // This id lets addDetailSection anchor its section BELOW the header.
        baseView.setId(headerId);
        contentLayout.addView(baseView, lp);
        ThemeLinearLayout leftLayout = new ThemeLinearLayout(getContext());
        LinearLayout.LayoutParams leftLayoutParam = new LinearLayout.LayoutParams(
                  ResourceUtils.getDimensionPixelSize(2131493534)
                , ResourceUtils.getDimensionPixelSize(2131493533));
        leftLayoutParam.topMargin = ResourceUtils.getDimensionPixelSize(2131493532);
        leftLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
        leftLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        baseView.addView(leftLayout, leftLayoutParam);
        DrawableHost logoView = new DrawableHost(getContext());
        logoView.setThemeEnabled(true);
        LinearLayout.LayoutParams logoParam = new LinearLayout.LayoutParams(
                  ResourceUtils.getDimensionPixelSize(2131493540)
                , ResourceUtils.getDimensionPixelSize(2131493539));
        logoView.setImageDrawable(ResourceUtils.getDrawable(2130837519));
        logoView.setScaleType(ImageView.ScaleType.CENTER);
        leftLayout.addView(logoView, logoParam);
        ThemeLinearLayout rightLayout = new ThemeLinearLayout(getContext());
        rightLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rightLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rightLayoutParam.leftMargin = ResourceUtils.getDimensionPixelSize(2131493542);

        // Before display, the title is passed through StringUtils.getWrapString with the title
        // text size and a width dimension.
        String info = StringUtils.getWrapString(upgradeRsp.title, titleTextSize, ResourceUtils.getDimensionPixelSize(2131493541));
        rightLayout.addView(createInfoText(info, 2131362023, titleTextSize));
        // rightLayout sits next to the logo inside the horizontal leftLayout, so the text lines
        // stack to the right of the logo.
        leftLayout.addView(rightLayout, rightLayoutParam);

        // Type 3 shows incrementalVersionName after the version label; any other type, including
        // -1, shows versionName.
        if (upgradeType == 3)
            rightLayout.addView(createInfoText(ResourceUtils.getString(2131429843) + upgradeRsp.incrementalVersionName, 2131362023,
                    ResourceUtils.getDimensionPixelSize(2131492995)));
        else
            rightLayout.addView(createInfoText(ResourceUtils.getString(2131429843) + upgradeRsp.versionName, 2131362023,
                    ResourceUtils.getDimensionPixelSize(2131492995)));

        rightLayout.addView(createInfoText(ResourceUtils.getString(2131429842) + upgradeRsp.packageSize, 2131362023,
                ResourceUtils.getDimensionPixelSize(2131492995)));
        StyledButton clickButton = new StyledButton(context);
        clickButton.setStyle(4);
        // prepareFile is checked once, while the header is built, and chooses between the two
        // button labels and the two click actions.
        isDownloaded = UpgradeFileStore.getInstance().prepareFile(this.upgradeRsp.packageUrl);
        if (isDownloaded)
            clickButton.setText(ResourceUtils.getString(2131429873));
        else
            clickButton.setText(ResourceUtils.getString(2131429839));
        LinearLayout.LayoutParams lpb = new LinearLayout.LayoutParams(
                  ResourceUtils.getDimensionPixelSize(2131493536)
                , ResourceUtils.getDimensionPixelSize(2131493535));
        lpb.topMargin = ResourceUtils.getDimensionPixelSize(2131493537);
        lpb.bottomMargin = ResourceUtils.getDimensionPixelSize(2131493538);
        lpb.gravity = Gravity.CENTER_HORIZONTAL;
        baseView.addView(clickButton, lpb);
        clickButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A stored file is opened by its absolute path; otherwise, when the response
                    // is not null, the upgrade is started.
                    if (isDownloaded)
                        FileUtils2.openFile(UpgradeFileStore.getInstance().getUpgradeFile()
                                .getAbsolutePath());
                    else if (upgradeRsp != null)
                    {
                        BrowserEngineManager.getInstance().getUpgradeManager().startUpgrade(upgradeRsp);
                        // Window 104 opens only when the connection is not 2G or 3G and record 102
                        // is not yet set. The record is set first, so later clicks skip the
                        // window.
                        if(!Apn.is3GOr2GMode() 
                                && !PopupRecordManager.getInstance().isRecorded(102))
                        {
                            PopupRecordManager.getInstance().record(102);
                            FunctionWindowManager.getInstance().startWindow(104);
                        }
                    }
                }
            });
    }

    /**
     * colorId is final so the anonymous subclass can reapply it on each theme change, here after
     * the base handling. Each view gets LinearLayout params with wrap content, and
     * addDetailSection relies on that when it casts them.
     */
    private QBTextView createInfoText(String info, final int colorId, int size)
    {
        QBTextView infoView = new QBTextView(getContext())
        {

            @Override
            public void onThemeChanged()
            {
                super.onThemeChanged();
                setTextColor(ResourceUtils.getColor(colorId));
            }

        };
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        infoView.setText(info);
        infoView.setTextSize(size);
        infoView.setTextColor(ResourceUtils.getColor(colorId));
        infoView.setGravity(Gravity.LEFT);
        infoView.setLayoutParams(lp);
        return infoView;
    }

    private void addDetailSection()
    {
        ThemeLinearLayout baseView = new ThemeLinearLayout(getContext());
        baseView.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, headerId);

        contentLayout.addView(baseView, lp);
        // The heading reuses the title text size, and the LinearLayout params from createInfoText
        // are changed in place to add left and bottom margins.
        QBTextView detailHead = createInfoText( ResourceUtils.getString(2131429844), 2131362023, titleTextSize);
        LinearLayout.LayoutParams layoutParm = (LinearLayout.LayoutParams) detailHead.getLayoutParams();
        layoutParm.setMargins(ResourceUtils.getDimensionPixelOffset(2131493546), 0, 0, ResourceUtils.getDimensionPixelOffset(2131493548));
        baseView.addView(detailHead, layoutParm);
        // The divider is added only when the icon drawable resource was loaded.
        if (iconDrawable != null)
        {
            ThemeView divider = new ThemeView(getContext()){
                @Override
                public void onThemeChanged()
                {
                    // On each theme change the alpha is read again from the resource and the
                    // drawable is set as the background again, so the divider follows the current
                    // theme.
                    iconDrawable.setAlpha(ResourceUtils.getAlpha(2131362020));
                    setBackgroundDrawable(iconDrawable);
                    super.onThemeChanged();
                }
            };
            divider.setBackgroundDrawable(iconDrawable);
            iconDrawable.setAlpha(ResourceUtils.getAlpha(2131362020));

            // The divider is as tall as the drawable's intrinsic height and spans the full width
            // less its left and right margins.
            LinearLayout.LayoutParams dividerlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    iconDrawable.getIntrinsicHeight());
            dividerlp.leftMargin = ResourceUtils.getDimensionPixelOffset(2131493543);
            dividerlp.rightMargin = ResourceUtils.getDimensionPixelOffset(2131493544);
            baseView.addView(divider, dividerlp);
        }

        QBTextView details = new QBTextView(getContext())
        {
            @Override
            public void onThemeChanged()
            {
                setTextColor(ResourceUtils.getColor(2131362021));
                super.onThemeChanged();
            }
        };
        LinearLayout.LayoutParams lp4detail = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        details.setTextColor(ResourceUtils.getColor(2131362021));
        lp4detail.setMargins(ResourceUtils.getDimensionPixelOffset(2131493546),ResourceUtils.getDimensionPixelOffset(2131493547),ResourceUtils.getDimensionPixelOffset(2131493546), 0);
        details.setTextSize(titleTextSize);
        // Each "\n" in the description becomes "\r\n"; for example, "a\nb" is shown as "a\r\nb".
        Pattern p = Pattern.compile("\n");
        Matcher m = p.matcher(upgradeRsp.description);

        details.setText(m.replaceAll("\r\n"));
        // A fixed extra gap in pixels is added between lines, with a multiplier of 1.0, so only
        // that gap changes the line height.
        details.setLineSpacing(ResourceUtils.getDimensionPixelOffset(2131493525), 1.0f);
        baseView.addView(details, lp4detail);
    }

    QBRelativeLayout contentLayout;

    /**
     * View id of the header card, used by the BELOW rule in addDetailSection.
     */
    int headerId = 1;
    int contentId = 2;
    int footerId = 3;

    private void loadUpgradeRsp(Bundle data)
    {
        // A null Bundle or a missing entry leaves upgradeRsp null and upgradeType at -1.
        if (data != null)
        {
            // The entry is cast to UpgradeRsp, so an entry of another type under this key throws
            // ClassCastException.
            upgradeRsp = (UpgradeRsp) data.getSerializable("upgradeRsp");
            if (upgradeRsp != null)
                upgradeType = upgradeRsp.type;
        }
    }

}
