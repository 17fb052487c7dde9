package com.tencent.mtt.browser.plugin;

import com.tencent.common.utils.FileUtils;

import java.io.File;

/**
 * Creates plugin directories with unix-style permissions.
 */
public class PluginDirUtils {

    /**
     * The directory name under parent, created when missing, with mode such as "755" (owner
     * digit for the owner, last digit for everyone else). Null when it can't be made.
     */
    public static File createDir(File parent, String name, String mode) {
        File dir = FileUtils.createDir(parent, name);
        if (dir != null && mode != null && mode.length() == 3) {
            int owner = mode.charAt(0) - '0';
            int other = mode.charAt(2) - '0';
            dir.setReadable((other & 4) != 0, false);
            dir.setWritable((other & 2) != 0, false);
            dir.setExecutable((other & 1) != 0, false);
            dir.setReadable((owner & 4) != 0, true);
            dir.setWritable((owner & 2) != 0, true);
            dir.setExecutable((owner & 1) != 0, true);
        }
        return dir;
    }
}
