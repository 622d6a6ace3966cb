/*
 * Callback pair receiving a DownloadTask's result or its failure.
 */
package com.sellavia.beacon;

public interface AsyncDownloadResult<T> {

    void success(T obj, DownloadTask<T> task);

    boolean error(Exception e, DownloadTask<T> task);
}
