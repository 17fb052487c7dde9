// Stands in for the web engine core's export interface of its video sniffer (the core can't be
// rebuilt).
package com.tencent.smtt.export.internal.interfaces;

import java.util.List;

public interface IVideoSniffer {
    void sniffH5VideoFromFlash(String webUrl, String outerHTML, int clarity, SniffObserver observer);

    void sniffHtml5Video(String webUrl, int clarity, SniffObserver observer);

    void sniffQvodBdhdVideo(String webUrl, int clarity, SniffObserver observer);

    void sniffVideo(String webUrl, int clarity, SniffObserver observer);

    void setSniffDomainList(List<String> list);
}
