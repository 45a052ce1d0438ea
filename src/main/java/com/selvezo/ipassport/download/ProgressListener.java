/*
 * Callback reporting download progress as current and total length.
 */
package com.selvezo.ipassport.download;

public interface ProgressListener {
    void onProgress(int currentLength, long totalLength);
}
