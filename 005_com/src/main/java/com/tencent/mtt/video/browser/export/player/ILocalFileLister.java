package com.tencent.mtt.video.browser.export.player;

/**
 * Lists the local video files of a folder, for playing one after another.
 */
public interface ILocalFileLister
{
}
