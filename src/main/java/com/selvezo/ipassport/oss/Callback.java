/*
 * Reports an OSS request's outcome: its result, or client and service exceptions.
 */
package com.selvezo.ipassport.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface Callback<Request, Result> {
	void onSuccess(Request request, Result result);

	void onFailure(Request request, ClientException clientException,
			ServiceException serviceException);
}
