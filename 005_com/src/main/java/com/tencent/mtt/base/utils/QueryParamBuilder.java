/*
 * Builds an ampersand-joined key=value string describing the client: platform, host package tag,
 * versions, device type, channel, language id, model, screen size, OS release, API level and
 * locale. getQueryString builds it once through buildQuery and keeps it in cachedQuery, then
 * appends a REF value read fresh on each call. The screen helpers fall back to 0 and the channel
 * tag falls back to TRD instead of failing.
 */
package com.tencent.mtt.base.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.tencent.common.utils.QuaExtendInfo;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.external.celltick.config.LocaleManager;
import com.tencent.smtt.sdk.WebView;

public class QueryParamBuilder
{
    /**
     * Stays null until the first build with valid versions; it never holds the REF part.
     */
    private static String cachedQuery = null;

    public static String getQueryString()
    {
        String result = "";
        // A non-empty cached string is reused as is, so later changes to channel, language id,
        // locale or screen size do not reach it.
        if (!TextUtils.isEmpty(cachedQuery))
        {
            result = appendReferrer(cachedQuery);
        }
        else
        {
            Context appContext = BrowserEngineManager.getInstance().getContext();
            String tbsVersion = Integer.toString(WebView.getTbsSDKVersion(appContext));
            String qbVersion = "036711";
            String coVc = qbVersion;
            if (coVc.length() == 5)
                coVc = "0" + qbVersion;
            String lcid = LcidUtils.getLcid();
            String channelID = AppInfoUtils.getChannel();
            // Caching needs both version strings to have at least two characters, as buildQuery
            // takes a two-character prefix; e.g. a TBS version of 0 gives "0", so a one-off query
            // with "030000" is built, nothing is cached, and the next call tries again.
            if (!TextUtils.isEmpty(tbsVersion) && !TextUtils.isEmpty(coVc) && tbsVersion.length() >= 2
                    && coVc.length() >= 2)
            {
                cachedQuery = buildQuery(appContext, tbsVersion, coVc, "GA", "TMS", lcid, channelID, "6.6.1.2390");
                result = appendReferrer(cachedQuery);

            }
            else
            {
                result = buildQuery(appContext, tbsVersion, "030000", "GA", "TMS", lcid, channelID, "6.6.1.2390");
            }
        }
        return result;
    }

    /**
     * REF is appended only to a non-empty query, e.g. query "QV=3&...&LOCALE=x" with ref "abc"
     * gives "QV=3&...&LOCALE=x&REF=abc"; an empty ref leaves the query unchanged.
     */
    private static String appendReferrer(String query)
    {
        String result = query;
        String ref = QuaExtendInfo.getREF();
        if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(ref))
            result = result + "&REF=" + ref;
        return result;
    }

    /**
     * Order is fixed: QV comes first without a leading ampersand, and every later pair is added
     * through appendParam; values are appended raw, without URL encoding.
     */
    private static String buildQuery(Context context, String tbsVersion, String qbVersion, String ve, String pb,
            String lcid, String channelID, String internalVersion)
    {
        String deviceType = "PHONE";
        if (DeviceUtils.isPad())
            deviceType = "PAD";
        if (DeviceUtils.isPad())
            deviceType = "PAD";
        StringBuilder builder = new StringBuilder();
        int screenWidth = getScreenWidth(context);
        int screenHeight = getScreenHeight(context);
        String rl = screenWidth + "*" + screenHeight;
        String pp = context.getApplicationInfo().packageName;
        String pr = getChannelTag(pp);
        builder.append("QV").append("=").append("3");
        appendParam(builder, "PL", "ADR");
        appendParam(builder, "PR", pr);
        appendParam(builder, "PP", pp);
        appendParam(builder, "PPVN", internalVersion);
        if (!TextUtils.isEmpty(tbsVersion))
            appendParam(builder, "TBSVC", tbsVersion);
        if (!TextUtils.isEmpty(qbVersion))
        {
            // The first two characters pick CO: "02" gives WK, "03" gives BK, anything else SYS;
            // e.g. "036711" gives CO=BK.
            String coPrefix = qbVersion.substring(0, 2);
            if (coPrefix.equals("02"))
            {
                appendParam(builder, "CO", "WK");
            }
            else if (coPrefix.equals("03"))
            {
                appendParam(builder, "CO", "BK");
            }
            else
            {
                appendParam(builder, "CO", "SYS");
            }
        }
        else
        {
            appendParam(builder, "CO", "SYS");
        }

        if (!TextUtils.isEmpty(qbVersion))
            appendParam(builder, "COVC", qbVersion);

        appendParam(builder, "PB", pb);
        appendParam(builder, "VE", ve);
        appendParam(builder, "DE", deviceType);
        appendParam(builder, "CHID", TextUtils.isEmpty(channelID) ? "0" : channelID);
        appendParam(builder, "LCID", lcid);
        String mo = getModelName();
        try
        {
            // Reads the UTF-8 bytes back as ISO-8859-1, one char per byte, so a non-ASCII name
            // becomes several Latin-1 characters; on failure the original string is kept, and OS
            // below is treated the same way.
            mo = new String(mo.getBytes("UTF-8"), "ISO8859-1");
        }
        catch (Exception e)
        {
        }
        // Always true here, since getModelName pads the model with a space on each side.
        if (!TextUtils.isEmpty(mo))
            appendParam(builder, "MO", mo);
        appendParam(builder, "RL", rl);
        String os = android.os.Build.VERSION.RELEASE;
        try
        {
            os = new String(os.getBytes("UTF-8"), "ISO8859-1");
        }
        catch (Exception e)
        {
        }
        if (!TextUtils.isEmpty(os))
            appendParam(builder, "OS", os);

        appendParam(builder, "API", android.os.Build.VERSION.SDK_INT + "");

        appendParam(builder, "LOCALE", LocaleManager.getInstance().getSystemLocale());

        return builder.toString();
    }

    private static void appendParam(StringBuilder builder, String key, String value)
    {
        builder.append("&").append(key).append("=").append(value);
    }

    private static String getChannelTag(String pkg)
    {
        String prTag = "TRD";
        if (pkg.equals("com.tencent.mm"))
        {
            prTag = "WX";
        }
        else if (pkg.equals("com.tencent.mobileqq"))
        {
            prTag = "QQ";
        }
        else if (pkg.equals("com.qzone"))
        {
            prTag = "QZ";
        }
        else if (pkg.equals("com.tencent.mtt.intl"))
        {
            prTag = "INT";
        }
        else if (pkg.equals("com.tencent.mtt") || pkg.equals("com.android.browser"))
        {
            prTag = "QB";
        }
        return prTag;
    }

    /**
     * Any failure, such as a null WindowManager, yields 0, so RL becomes "0*0" when both sizes
     * fail.
     */
    private static int getScreenWidth(Context context)
    {
        int result = 0;
        try
        {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            result = wm.getDefaultDisplay().getWidth();
        }
        catch (Exception e)
        {
            result = 0;
        }
        return result;
    }

    private static int getScreenHeight(Context context)
    {
        int result = 0;
        try
        {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            result = wm.getDefaultDisplay().getHeight();
        }
        catch (Exception e)
        {
            result = 0;
        }
        return result;
    }

    private static String getModelName()
    {
        // The class strips spaces, '|', '/', '_' and '&', then pads with spaces, e.g. "AB 1_C"
        // becomes " AB1C ".
        String model = Build.MODEL.replaceAll("[ |\\/|\\_|\\&|\\|]", "");
        return " " + model + " ";
    }
}
