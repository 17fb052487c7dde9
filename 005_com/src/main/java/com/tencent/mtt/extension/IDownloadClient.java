package com.tencent.mtt.extension;

/**
 * A plugin's receiver of the files the browser downloads for it.
 */
public interface IDownloadClient {
}
