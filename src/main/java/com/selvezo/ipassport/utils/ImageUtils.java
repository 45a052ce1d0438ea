/*
 * Builds portrait download URLs from the server address in Prefs. The result is either an icare
 * file URL signed with the stored user name, ticket and device id, or a direct binaryFile URL by
 * id.
 */
package com.selvezo.ipassport.utils;

import android.content.Context;
import android.text.TextUtils;

import com.selvezo.ipassport.App;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ImageUtils {

	public static String getPortraitUrl(boolean fromDb, int type, Integer id) {
		String url = null;
		if (!fromDb) {
			String path = "file/user?cmd=download&type=" + type + "&id=" + id;
			HashMap<String, String> params = new HashMap<String, String>();
			url = createUrl(App.getCtx(), path, params);
		} else {
			// Only a database-sourced image of type 0 goes through the signed icare path; other
			// types use the binaryFile endpoint with no credentials.
			if (type == 0) {
				String path = "file/user?cmd=download&type=" + type + "&id=" + id;
				HashMap<String, String> params = new HashMap<String, String>();
				url = createUrl(App.getCtx(), path, params);
			} else {
				url = Prefs.getInstance(App.getCtx()).getServerUrl() + "ihuzhao/api/binaryFile/"
						+ id;
			}
		}
		return url;
	}

	private static String createUrl(Context ctx, String path, Map<String, String> params) {
		Prefs prefs = Prefs.getInstance(ctx);
		String baseUrl = prefs.getServerUrl() + "icare";
		String userName = prefs.getUserName();
		String ticket = prefs.getIhzTicket();
		// Without both a user name and a ticket no URL is built, and null is returned.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(ticket)) {
			Logger.e("userName or ticket is null.");
			return null;
		}
		params.put("user_name", userName);
		params.put("ticket", ticket);
		params.put("udid", Logger.getDeviceId(ctx));
		return createUrl(baseUrl, path, params);
	}

	private static String createUrl(String baseUrl, String path, Map<String, String> params) {
		try {
			StringBuilder sb = new StringBuilder(512);
			sb.append(baseUrl);
			if (!path.startsWith("/")) {
				sb.append('/');
			}
			sb.append(path);
			// Params are joined with '&' because the path already holds a '?' query. Path
			// file/user?cmd=download&type=0&id=7 becomes
			// base/file/user?cmd=download&type=0&id=7&user_name=…&ticket=…&udid=…, in HashMap
			// order, with only the values URL-encoded.
			for (Map.Entry<String, String> param : params.entrySet()) {
				String key = param.getKey();
				String value = param.getValue();
				sb.append('&');
				sb.append(key);
				sb.append('=');
				sb.append(URLEncoder.encode(value, "UTF-8"));
			}
			return sb.toString();
		} catch (IOException e) {
			Logger.e(e);
		}
		return null;
	}
}
