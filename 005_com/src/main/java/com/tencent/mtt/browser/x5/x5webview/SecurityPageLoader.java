/*
 * Builds the HTML of a security warning page from the security.html asset by replacing ${...}
 * placeholders with the URL and the results of a security check. The URL is HTML-encoded, and most
 * inserted texts pass through Matcher.quoteReplacement so a '$' or '\' in them is taken literally.
 * When the check carries an analysis key, the security manager's analysis info supplies the level
 * name, advice, description, colour and an icon chosen by level. The finished page is returned as
 * a byte stream; null comes back for an empty URL, null info or a missing asset.
 */
package com.tencent.mtt.browser.x5.x5webview;

import MTT.SoftAnalyseInfo;

import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.drawable.SkinUtils;
import com.tencent.mtt.base.utils.AppFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.security.SecurityManager.SecurityCheckInfo;
import com.tencent.mtt.intl.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;

public class SecurityPageLoader
{

    /**
     * Changes its inputs: info.fileName and info.checkTime are normalised in place, and so are the
     * empty fields of the fetched SoftAnalyseInfo.
     */
    public static InputStream openSecurityPage(String url, SecurityCheckInfo info)
    {
        InputStream input = null;

        if (StringUtils.isEmpty(url) || info == null)
            return null;

        InputStream stream = null;
        BufferedReader reader = null;
        try
        {
            stream = AppFileHelper.openZhAssetOrFallback("security.html");
            if (stream == null)
            {
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));
            // Lines are joined without their line breaks, so the whole template becomes one line
            // of text.
            String line = reader.readLine();
            StringBuilder sb = new StringBuilder();
            String content;
            while (line != null)
            {
                sb.append(line);
                line = reader.readLine();
            }

            content = sb.toString().replaceAll("\\$\\{address\\}", Matcher.quoteReplacement(TextUtils.htmlEncode(url)));
            if (info != null)
            {
                if (info.fileName == null)
                    info.fileName = "";
                String date = "";
                // A zero or negative check time is shown as the unknown-date string and stored
                // back as 0. Otherwise it is formatted with the localised date pattern from
                // resources.
                if (info.checkTime <= 0)
                {
                    date = SkinUtils.getString2(R.string.unknown_date);
                    info.checkTime = 0;
                }
                else
                {
                    date = new SimpleDateFormat(SkinUtils.getString2(R.string.date_format)).format(new Date(info.checkTime));
                }

                content = content.replaceAll("\\$\\{fileName\\}", Matcher.quoteReplacement(info.fileName));
                content = content.replaceAll("\\$\\{checkDate\\}", Matcher.quoteReplacement(date));

                // The level, advice, description, colour and icon placeholders are filled only
                // when the key is non-empty and the manager returns info. Otherwise the catch-all
                // replacement below blanks them.
                if (info.analyseKey != null && info.analyseKey.length > 0)
                {
                    SoftAnalyseInfo infor = BrowserEngineManager.getInstance().getSecurityManager().getAnalyseInfo(info.analyseKey);
                    if (infor != null)
                    {
                        if (StringUtils.isEmpty(infor.levelName))
                            infor.levelName = SkinUtils.getString2(R.string.unknown);

                        if (StringUtils.isEmpty(infor.advice))
                            infor.advice = SkinUtils.getString2(R.string.empty);

                        if (StringUtils.isEmpty(infor.description))
                            infor.description = SkinUtils.getString2(R.string.empty);

                        // A negative level is raised to 0. Level 0, like any level other than 1, 2
                        // or 3, selects the unknown icon below.
                        if (infor.level < 0)
                            infor.level = 0;

                        String color = BrowserEngineManager.getInstance().getSecurityManager().getLevelColor(infor.level, true);
                        // The placeholder receives a whole CSS declaration, "color:" followed by
                        // the value, not just the colour.
                        content = content.replaceAll("\\$\\{levelColor\\}", "color:" + color);
                        content = content.replaceAll("\\$\\{level\\}", Matcher.quoteReplacement(infor.levelName));
                        content = content.replaceAll("\\$\\{checkAdvise\\}", Matcher.quoteReplacement(infor.advice));
                        content = content.replaceAll("\\$\\{checkDesc\\}", Matcher.quoteReplacement(infor.description));

                        String safeIcon = "";
                        switch (infor.level)
                        {
                            case 1:
                                safeIcon = "file:///android_asset/images/" + "safety.png";
                                break;
                            case 2:
                                safeIcon = "file:///android_asset/images/" + "prudent.png";
                                break;

                            case 3:
                                safeIcon = "file:///android_asset/images/" + "hazard.png";
                                break;

                            default:
                                safeIcon = "file:///android_asset/images/" + "unknown.png";
                                break;
                        }
                        content = content.replaceAll("\\$\\{safeIcon\\}", safeIcon);
                    }
                }
            }
            content = content.replaceAll("\\$\\{\\w+\\}", ""); // what the check brought no value for is left out

            input = new ByteArrayInputStream(content.getBytes());

        }
        catch (IOException e)
        {
            // on a failure before reading starts the raw asset stream is handed back
            input = reader == null ? stream : null;
        }
        finally
        {
            try
            {
                // Closing the reader also closes the wrapped asset stream. When the reader was
                // never created, the stream is not closed here.
                if (reader != null)
                {
                    reader.close();
                }
            }
            catch (IOException e)
            {
            }
        }
        return input;
    }
}
