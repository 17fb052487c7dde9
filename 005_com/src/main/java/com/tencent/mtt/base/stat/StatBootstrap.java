/*
 * Sets up statistics at startup. load() posts a task to RoutineDaemon with a 5000 delay, and that
 * task sets the launch state's applyFullScreen flag, reports one fixed user-behavior key and
 * flushes the buffered events. onAppExit() releases StatManager2.
 */
package com.tencent.mtt.base.stat;

import com.tencent.mtt.RoutineDaemon;
import com.tencent.mtt.boot.browser.BootController;
import com.tencent.mtt.boot.browser.Loadable;
import com.tencent.mtt.boot.browser.StartupCallback;

public class StatBootstrap implements Loadable, StartupCallback {
	private static StatBootstrap instance = null;
	
	public static StatBootstrap getInstance() {
		if (instance == null) {
			instance = new StatBootstrap();
		}
		return instance;
	}

	@Override
	public void load() {
		RoutineDaemon.getInstance().postDelayed(new Runnable() {
			public void run() {
				BootController.getInstance().launchState.applyFullScreen = true;
				
				StatManager2.getInstance().reportUserBehavior("N230");
				StatManager2.getInstance().flushEvents();
			}
		}, 5000L);
	}

	@Override
	public void onAppExit() {
		StatManager2.getInstance().release();
	}

}
