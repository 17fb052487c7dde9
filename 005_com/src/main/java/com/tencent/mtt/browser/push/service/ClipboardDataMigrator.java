/*
 * Turns a stored clipboard record file into stat beacon events. The file is first renamed, and
 * each line is parsed as ampersand-separated key=value pairs and sent as one event. The renamed
 * file is then deleted, even when reading fails.
 */
package com.tencent.mtt.browser.push.service;

import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.browser.push.content.PushStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class ClipboardDataMigrator {

	static ArrayList<Object> cachedEntries = null;

	public static void migrateClipboardData() {

		File dir = PushStorage.getDataDir();

		if (dir != null) {
			File file = new File(dir, "clipboard_data.dat");

			File renamedFile = new File(dir, "clipboard_data.r");

			if (!file.exists()) {
				return;
			}

			// A renamed file left from an earlier run is removed so that the rename can succeed.
			if (renamedFile.exists()) {
				renamedFile.delete();
			}

			file.renameTo(renamedFile);

			BufferedReader br = null;

			try {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(
						renamedFile), "UTF-8"));

		        String line;

		        while ((line = br.readLine()) != null) {
		        	HashMap<String, String> map = new HashMap<String, String>();
		        	String pairs[] = TextUtils.split(line, "&");

		        	for (String pair : pairs) {

		        		try {
		        			// Example: the line a=1&b=&c gives a to 1, b to an empty string and c
		        			// to an empty string, because split drops trailing empty strings. The
		        			// pair a=1=2 keeps only 1.
		        			String address[] = pair.split("=");
		        			if (address.length >= 2) {
		        				map.put(address[0], address[1]);
		        			} else if (address.length == 1) {
		        				map.put(address[0], "");
		        			}
		        		} catch (Exception e) {
		        		}
		        	}

		        	StatManager2.getInstance().reportBeaconEvent(
		        			"MTT_HEADSUP_QUICKSEARCH", map);

		        }
			} catch (Exception e) {
			} finally {
				FileUtils.closeQuietly(br);
				FileUtils.deleteQuietly(renamedFile);
			}
		}
	}

}
