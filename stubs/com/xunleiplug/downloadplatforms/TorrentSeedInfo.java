// Stand-in for the torrent SDK's seed entry (the Xunlei download-platform plugin, not on Maven Central).
package com.xunleiplug.downloadplatforms;

/** One file listed in a torrent seed. */
public class TorrentSeedInfo {
    public int fileIndex;
    public String fileName;
    public long fileSize;
}
