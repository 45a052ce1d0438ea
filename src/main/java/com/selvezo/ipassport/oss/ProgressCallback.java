/*
 * Adds progress updates, current against total size, to request callbacks.
 */
package com.selvezo.ipassport.oss;

public interface ProgressCallback<Request, Result> extends Callback<Request, Result>{

	void onProgress(Request request, long currentSize, long totalSize);
	
}
