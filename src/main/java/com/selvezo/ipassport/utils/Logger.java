/*
 * Wraps android.util.Log under one changeable tag and keeps the last 100 formatted messages in
 * memory for dumpLogs. Every message built by getMessage, and each exception message passed to i,
 * w or e, is timestamped and pushed into a bounded deque that drops its oldest entry when full.
 * getDeviceId also lives here, returning an MD5 digest of the ANDROID_ID.
 */
package com.selvezo.ipassport.utils;

import android.content.Context;
import android.provider.Settings.Secure;
import android.util.Log;

import com.selvezo.ipassport.BuildConfig;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.concurrent.LinkedBlockingDeque;

public class Logger {

	public static final String DEFAULT_MESSAGE = "Exception caught";

	private static LinkedBlockingDeque<String> logs = new LinkedBlockingDeque<String>(100);
	private static String tag = "tina";

	public static void setTag(String tag) {
		Logger.tag = tag;
	}

	public static void v(Object... messages) {
		Log.v(tag, getMessage(messages));
	}

	public static void d(Object... messages) {
		Log.d(tag, getMessage(messages));
	}

	public static void i(Object... messages) {
		Log.i(tag, getMessage(messages));
	}

	public static void w(Object... messages) {
		Log.w(tag, getMessage(messages));
	}

	public static void e(Object... messages) {
		Log.e(tag, getMessage(messages));
	}

	/**
	 * Logs, and so records, only in debug builds.
	 */
	public static void v(Throwable e, Object... messages) {
		if (BuildConfig.DEBUG) {
			Log.v(tag, getMessage(messages), e);
		}
	}

	public static void d(Throwable e, Object... messages) {
		Log.d(tag, getMessage(messages), e);
	}

	public static void i(Throwable e, Object... messages) {
		saveLog(e.getMessage());
		Log.i(tag, getMessage(messages), e);
	}

	public static void w(Throwable e, Object... messages) {
		saveLog(e.getMessage());
		Log.w(tag, getMessage(messages), e);
	}

	public static void e(Throwable e, Object... messages) {
		saveLog(e.getMessage());
		Log.e(tag, getMessage(messages), e);
	}

	public static String getDeviceId(Context ctx) {
		String androidId = Secure.getString(ctx.getContentResolver(), Secure.ANDROID_ID);
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// The 16-byte MD5 digest becomes a 32-character uppercase hex string through Hex; null
			// is returned if hashing fails.
			byte[] result = digest.digest(androidId.getBytes("UTF-8"));
			return Hex.toHexString(result);
		} catch (IOException e) {
			e(e);
		} catch (NoSuchAlgorithmException e) {
			e(e);
		}
		return null;
	}

	public static void dumpLogs(Appendable app) {
		try {
			for (String log : logs) {
				if (log != null) {
					app.append('\n').append(log);
				}
			}
		} catch (IOException e) {
			Logger.e(e);
		}
	}

	/**
	 * Joins each argument with a leading space and flattens nested arrays recursively, so ("a", 1)
	 * gives " a 1". A nested array is also recorded as its own entry. No arguments gives
	 * DEFAULT_MESSAGE, which is not recorded.
	 */
	private static String getMessage(Object... messages) {
		if (messages.length == 0) {
			return DEFAULT_MESSAGE;
		}
		StringBuilder sb = new StringBuilder(64);
		for (Object obj : messages) {
			if (obj instanceof Object[]) {
				sb.append(getMessage((Object[]) obj));
			} else {
				sb.append(' ').append(obj);
			}
		}
		String message = sb.toString();
		saveLog(message);
		return message;
	}

	private static void saveLog(String message) {
		if (message == null) {
			message = "NullPointerException";
		}
		String log = Common.FORMAT_TIME.format(new Date()) + ": " + message;
		// When the 100-entry deque is full, the oldest entry is removed and the offer is retried.
		if (!logs.offer(log)) {
			logs.poll();
			logs.offer(log);
		}
	}
}
