// Stand-in for the outside security app's lite SDK (tmsecurelite): binder base of IRubbishScanListener.
package com.tencent.tmsecurelite.optimize;

import android.os.Binder;
import android.os.IBinder;

public abstract class RubbishScanListenerStub extends Binder implements IRubbishScanListener {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
