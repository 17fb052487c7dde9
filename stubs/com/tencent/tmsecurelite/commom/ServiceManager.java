// Stand-in for the outside security app's lite SDK (tmsecurelite): the intent that binds its service
// and the interface behind the returned binder.
package com.tencent.tmsecurelite.commom;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.tmsecurelite.optimize.ISystemOptimize;
import com.tencent.tmsecurelite.optimize.SystemOptimizeService;

public class ServiceManager {
    /** Package of the outside security app. */
    public static final String PACKAGE = "com.tencent.qqpimsecure";

    /** Explicit intent of service {@code type} (0: system optimize). */
    public static Intent getIntent(int type) {
        Intent intent = new Intent("com.tencent.tmsecurelite.optimize.BIND");
        intent.setComponent(new ComponentName(PACKAGE, SystemOptimizeService.class.getName()));
        return intent;
    }

    /** The interface of service {@code type} behind {@code binder}, or null. */
    public static Object getInterface(int type, IBinder binder) {
        return binder instanceof ISystemOptimize ? binder : null;
    }
}
