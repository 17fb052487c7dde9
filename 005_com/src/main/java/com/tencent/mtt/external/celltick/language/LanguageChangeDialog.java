/*
 * Asks the user to confirm a change of application language and, on confirmation, applies it and
 * restarts the app. The constructor captures the current locale. showDialog writes the new code
 * before showing and relies on its cancel paths to write the captured value back. applyLanguage
 * pushes the change to the prefs manager and LocaleManager.
 */
package com.tencent.mtt.external.celltick.language;

import android.content.DialogInterface;
import android.view.View;

import com.tencent.mtt.AppShutManager;
import com.tencent.mtt.base.skin.ResourceUtils;
import com.tencent.mtt.base.ui.dialog.ConfigurableAlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngineManager;
import com.tencent.mtt.browser.setting.prefs.SettingPreferences;
import com.tencent.mtt.external.celltick.config.LocaleManager;
import com.tencent.mtt.intl.R;

public class LanguageChangeDialog
{
    private String languageCode;
    /**
     * Locale read at construction, before showDialog overwrites the stored setting, so that
     * cancelling can restore it.
     */
    private String currentLanguage;
    private String sourceUrl;

    public LanguageChangeDialog(String code, String sourceUrl)
    {
        this.languageCode = code;
        this.sourceUrl = sourceUrl;
        this.currentLanguage = SettingPreferences.getInstance().getApplicationLocale();
    }


    public void showDialog()
    {
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(ResourceUtils.getString(R.string.video_menu_item_speech));
        builder.setPositiveButton(ResourceUtils.getString(R.string.pnr_btn_restart), 1);
        builder.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);

        ConfigurableAlertDialog dialog = builder.create();
        if(dialog != null)
        {

            dialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Id 100 confirms: it applies the language, dismisses the dialog and restarts.
                    // Id 101 restores the captured locale and dismisses. Any other id is ignored
                    // and leaves the dialog open with the new locale still stored.
                    switch (view.getId()) {
                        case 100:

                            applyLanguage();

                            dialog.dismiss();
                            AppShutManager.restartApp();
                            break;
                        case 101:
                            // Cancelled: restore the previously selected locale
                            SettingPreferences.getInstance().setApplicationLocale(currentLanguage);
                            dialog.dismiss();
                            break;
                    }
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    // Back key or a touch outside: restore the previously selected locale
                    SettingPreferences.getInstance().setApplicationLocale(currentLanguage);
                }
            });


            dialog.addMessageAligned(ResourceUtils.getString(R.string.setting_language_tip_content),true);

            // The new locale is saved before the dialog is shown. The cancel branch and the cancel
            // listener (back key, touch outside) undo this by writing currentLanguage back.
            SettingPreferences.getInstance().setApplicationLocale(languageCode);

            dialog.show();
        }
    }

    /**
     * Passes sourceUrl to the prefs manager, then splits languageCode on underscores. For example,
     * "en_US" becomes setLocale("en", "US"). A code with no underscore, or with more than two
     * parts, skips LocaleManager but the app still restarts.
     */
    public void applyLanguage()
    {
        BrowserEngineManager.getInstance().getPrefsManager().update(sourceUrl);
        String[] parted = languageCode.split("\\_");
        if(parted != null && parted.length == 2)
        {
            LocaleManager.getInstance().setLocale(parted[0], parted[1]);
        }
        AppShutManager.restartApp();

    }

}
