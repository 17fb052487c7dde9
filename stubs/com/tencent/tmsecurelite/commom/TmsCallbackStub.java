// Stand-in for the outside security app's lite SDK (tmsecurelite): binder base of ITmsCallback.
package com.tencent.tmsecurelite.commom;

import android.os.Binder;
import android.os.IBinder;

public abstract class TmsCallbackStub extends Binder implements ITmsCallback {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
