package com.tencent.mtt.external.celltick.ui.adcard;

import android.content.Context;

import com.tencent.mtt.external.celltick.core.data.AdData;

/**
 * Abstracts the layout creation
 *
 */
public interface CardFactory {
    /**
     * @return the layout type for a given ad entity
     */
    public abstract int getLayoutType(final AdData item);

    /**
     * @return the Expected height in pixels of the content according to a given layout type
     */
    public abstract int measureHeight(final Context context, final int type, final int width, final Object obj);

    /**
     * create card's view
     * @return the host view of the given layout type
     */
    public abstract CardCallback createCard(final Context context, final int type);
}
