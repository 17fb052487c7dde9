/*
 * Callbacks for a splash appearing and being dismissed, given its type.
 */
package com.tencent.mtt.boot.browser.splash;

public interface SplashListener {
    
    public void onShown(int type);
    
    public void onDismissed(int type);

}
