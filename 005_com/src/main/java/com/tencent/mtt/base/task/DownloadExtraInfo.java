package com.tencent.mtt.base.task;

/**
 * Extra information a page hands over with a download request (e.g. for an image download);
 * the download code passes it through to its dialogs as is.
 */
public class DownloadExtraInfo {
}
