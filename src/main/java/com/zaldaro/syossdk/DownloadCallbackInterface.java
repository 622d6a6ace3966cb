/*
 * Generic two-way outcome of a download: a typed result or an exception.
 */
package com.zaldaro.syossdk;

public interface DownloadCallbackInterface<C> {
    void onDownloadFinished(C result);
    void onDownloadError(Exception e);
}
