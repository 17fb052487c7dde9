/*
 * Marker interface with no methods that ImageViewerWindow implements.
 */
package com.tencent.mtt.external.imageviewer;

public abstract interface ImageViewerListener
{

}
