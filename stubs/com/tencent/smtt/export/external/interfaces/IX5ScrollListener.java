// Stands in for the web engine core's export interfaces (the renderer is native and can't be rebuilt).
package com.tencent.smtt.export.external.interfaces;

/** Told when the page is pushed past its scroll range. */
public interface IX5ScrollListener {
    boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int maxScrollX,
            int maxScrollY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
}
