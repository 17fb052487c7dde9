package com.tencent.mtt.external.celltick.ui.loading;

/**
 * Controls a loading view.
 */
public interface LoadingControl {

	/**
	 * In ItnlLoadingView, stop() keeps the elapsed time, so a later start() resumes.
	 */
	void start();
	
	void stop();
	
	void setVisible( boolean isVisible );
	
}
