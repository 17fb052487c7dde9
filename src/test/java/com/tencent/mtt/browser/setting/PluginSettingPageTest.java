package com.tencent.mtt.browser.setting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;

import com.tencent.mtt.AppStarter;
import com.tencent.mtt.StartRunner;
import com.tencent.mtt.browser.plugin.PluginInfoStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** qb://setting/plugin opens the plugins list (its rows' "open" label is read by a fixed id). */
@RunWith(StartRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class PluginSettingPageTest extends SettingWindowUser {

    @Test
    public void pluginPageOpens() throws Exception {
        // open returns the settings page currently shown, or null when none is visible, in which
        // case the instanceof check fails.
        assertTrue(open("qb://setting/plugin") instanceof PluginSettingView);
    }

    /**
     * Each entry built here gets version "1" and position 2; only the package name and title
     * differ between entries.
     */
    static MTT.PluginItem item(String pkg, String title) {
        MTT.PluginItem p = new MTT.PluginItem();
        p.packageName = pkg;
        p.title = title;
        p.version = "1";
        p.pos = 2;
        return p;
    }

    /**
     * The server's plug-ins for the list get rows, the title with its button's label: an installed
     * one to uninstall, one not yet installed to install.
     */
    @Test
    public void listedPluginsGetRows() throws Exception {
        // The list is stored before open is called, so the page that open builds can already find
        // both entries.
        MTT.UniPluginRsp rsp = new MTT.UniPluginRsp();
        rsp.listMd5 = "md5-rows";
        rsp.vPluginList = new ArrayList<>();
        rsp.vPluginList.add(item("com.alipay.android.app", "Wallet"));
        rsp.vPluginList.add(item("com.example.maps", "Offline maps"));
        PluginInfoStore.getInstance(RuntimeEnvironment.getApplication()).updatePluginList(rsp);
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.alipay.android.app";
        // Only the wallet package is installed, so maps stays uninstalled; this difference is what
        // the two expected button labels rest on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallet);
        List<String> rows = new ArrayList<>();
        for (View v : AppStarter.findByClass(open("qb://setting/plugin"), PluginSettingItemView.class.getName())) {
            PluginSettingItemView row = (PluginSettingItemView) v;
            // A row without a button adds only its title, for example "Wallet", so it would match
            // neither expected string.
            rows.add(row.titleView.getText() + (row.getButton() == null ? "" : "|" + row.getButton().getText()));
        }
        // The whole row list is the failure message, so a failed check prints every row that was
        // collected.
        assertTrue(rows.toString(), rows.contains("Wallet|" + PluginSettingItemView.uninstallText));
        assertTrue(rows.toString(), rows.contains("Offline maps|" + PluginSettingItemView.installText));
    }
}
