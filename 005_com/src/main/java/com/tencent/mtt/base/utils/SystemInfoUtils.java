package com.tencent.mtt.base.utils;

import com.tencent.mtt.boot.browser.StartupFlags;
import com.tencent.mtt.boot.browser.BrowserSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemInfoUtils {

	private static SystemInfoUtils libraryLoaded = null;
	private boolean loaded = false;
	private static boolean cpuDetection = false;

	private SystemInfoUtils() {
	}

	/**
	 * Double-checked load. loaded is set only after nativeInit succeeds, so a failed load is
	 * retried on the next call.
	 */
	void loadNativeLibrary() {
		if (!loaded) {
			synchronized (this) {
				if (!loaded) {
					try {
						System.loadLibrary("systemInfo_x86");
						nativeInit();
						loaded = true;
					} catch (Error e) {

					} catch (Exception e) {

					}
				}
			}

		}
	}

	public static SystemInfoUtils getInstance() {
		if (libraryLoaded == null) {
			libraryLoaded = new SystemInfoUtils();

		}
		return libraryLoaded;
	}

	private native void nativeInit();

	private native int nativeGetCpuFamily();

	/**
	 * Returns "i686" when getprop reports an x86 ABI. Otherwise, and on any failure, it returns
	 * the lower-cased device ABI (Build.CPU_ABI), not the arch of the JVM host.
	 */
	public String getCpuArchitecture() {
		InputStreamReader ir = null;
		BufferedReader input = null;
		try {
			java.lang.Process process = Runtime.getRuntime().exec(
					"getprop ro.product.cpu.abi");
			ir = new InputStreamReader(process.getInputStream());
			input = new BufferedReader(ir);
			String ret = input.readLine();
			if (ret != null && ret.contains("x86")) {
				return "i686";
			}

			return android.os.Build.CPU_ABI.toLowerCase();
		} catch (Throwable e) {
			// fall back to the device ABI
			return android.os.Build.CPU_ABI.toLowerCase();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (ir != null) {
				try {
					ir.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns 0 when the native library cannot be loaded.
	 */
	public int getCpuFamily() {
		if (!loaded) {
			loadNativeLibrary();
		}
		if (loaded) {
			return nativeGetCpuFamily();
		} else {
			return 0;
		}
	}

	public static boolean checkX86Support() {

		// Flag 0 always runs detection. Any other flag returns the stored answer once detection
		// has run in this process or boot flag 4 is set.
		if (BrowserSettings.getInstance().getX86() == 0) {
			// flag == 0, do detection once
			// flag == 1, not x86 support, never do further detection
			// flag == 2, x86 support
		} else {
			if (cpuDetection == true || !StartupFlags.hasFlag(4)) {
				// never do further detection
				return (BrowserSettings.getInstance().getX86() == 2);
			}
		}

		// do detection once
		String arch = SystemInfoUtils.getInstance().getCpuArchitecture();
		// The result is discarded. The call only triggers the native library load.
		SystemInfoUtils.getInstance().getCpuFamily();

		if (DeviceUtils.isX86Device
				|| ((arch != null && arch.startsWith("x86")) || arch
						.startsWith("i686"))) {
			// The stored answer is 2 for x86 and 1 for anything else.
			BrowserSettings.getInstance().setX86(2);
		} else {
			BrowserSettings.getInstance().setX86(1);
		}

		cpuDetection = true;

		return (BrowserSettings.getInstance().getX86() == 2);
	}

}
