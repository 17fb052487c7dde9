/*
 * Supplies a job name and a document; PrintJobQueue accepts only PrintDocumentAdapter documents.
 */
package com.tencent.mtt.browser.print;

public interface PrintSource {
    String getJobName();

    Object getDocument();
}
