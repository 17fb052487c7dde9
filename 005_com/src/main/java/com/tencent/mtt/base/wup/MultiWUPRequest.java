package com.tencent.mtt.base.wup;

import com.tencent.common.wup.WUPRequestBase;

import java.util.ArrayList;

/**
 * Several WUP requests sent as one batch, one after another. Each request's own callback hears
 * its answer. A batch may be empty.
 */
public class MultiWUPRequest extends WUPRequestBase {

    private final ArrayList<WUPRequestBase> requests = new ArrayList<>();
    private boolean backgroundTask;

    /** A null request is left out. */
    public void addRequest(WUPRequestBase request) {
        if (request != null) {
            requests.add(request);
        }
    }

    public ArrayList<WUPRequestBase> getRequests() {
        return requests;
    }

    public void setIsBackgroudTask(boolean backgroundTask) {
        this.backgroundTask = backgroundTask;
    }

    public boolean isBackgroundTask() {
        return backgroundTask;
    }
}
