/*
 * Reads and writes the app's province, city, area and push-message rows through the
 * InternalProvider content URIs. Each cursor row becomes a json model object by fixed column
 * position, and each model goes back as ContentValues keyed by column name. Every reader queries,
 * walks the cursor once and closes it in a finally block, so a caller never receives an open
 * cursor. Region lookups narrow by parent: provinces, then cities by province_id, then areas by
 * city_id. reset clears the three region tables, and the message methods load, insert and update
 * rows keyed by _id.
 */
package com.selvezo.ipassport.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selvezo.ipassport.App;
import com.selvezo.ipassport.json.Area;
import com.selvezo.ipassport.json.City;
import com.selvezo.ipassport.json.JpushMessage;
import com.selvezo.ipassport.json.Province;
import com.selvezo.ipassport.provider.InternalProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DbUtils {

	/**
	 * One shared parser for the millisecond timestamp pattern used by getTime, built with the
	 * device's default locale.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSSS",
			Locale.getDefault());

	/**
	 * Converts a timestamp string in the pattern above to epoch milliseconds. Text that does not
	 * parse yields 0 after the stack trace is printed, so 0 stands for both a bad string and the
	 * epoch itself.
	 */
	public static long getTime(String time) {
		long t = 0;
		try {
			t = format.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return t;
	}

	public static List<Province> getProvince(Context context) {
		// A null projection returns every column. The loop below depends on the provider's column
		// order, reading id, code and name from positions 1, 2 and 3 and leaving position 0
		// unread.
		Cursor cursor = context.getContentResolver().query(InternalProvider.URI_PROVINCE, null,
				null, null, null);
		// A null cursor gives null rather than an empty list, so callers must handle both results.
		if (cursor == null) {
			return null;
		}
		// Sized to the row count so the list does not grow during the loop.
		List<Province> provinces = new ArrayList<Province>(cursor.getCount());
		try {
			while (cursor.moveToNext()) {
				Province province = new Province();
				province.setId(cursor.getInt(1));
				province.setCode(cursor.getString(2));
				province.setName(cursor.getString(3));
				provinces.add(province);
			}
		} finally {
			// Closed in finally so that a throwing getter still releases the cursor.
			cursor.close();
		}
		return provinces;
	}

	/**
	 * Inserts one province row with its id, code and name; what happens when that id already
	 * exists is up to InternalProvider.
	 */
	public static void saveProvince(Context context, Province p) {
		ContentValues values = new ContentValues();
		values.put("id", p.getId());
		values.put("code", p.getCode());
		values.put("name", p.getName());
		context.getContentResolver().insert(InternalProvider.URI_PROVINCE, values);
	}

	public static List<City> getCity(Context context, int provinceId) {
		// The int is concatenated straight into the WHERE clause; provinceId 12 gives
		// province_id=12.
		final String selection = "province_id=" + provinceId;
		Cursor cursor = context.getContentResolver().query(InternalProvider.URI_CITY, null,
				selection, null, null);
		if (cursor == null) {
			return null;
		}
		List<City> citys = new ArrayList<City>(cursor.getCount());
		try {
			while (cursor.moveToNext()) {
				City city = new City();
				// Columns 1 to 5 hold id, province_id, code, name and province_code; column 0 is
				// skipped, as in getProvince.
				city.setId(cursor.getInt(1));
				city.setProvinceId(cursor.getInt(2));
				city.setCode(cursor.getString(3));
				city.setName(cursor.getString(4));
				city.setProvinceCode(cursor.getString(5));
				citys.add(city);
			}
		} finally {
			cursor.close();
		}
		return citys;
	}

	/**
	 * Uses the same mapping as the filtered overload but no selection, so every city row is
	 * returned.
	 */
	public static List<City> getCity(Context context) {
		Cursor cursor = context.getContentResolver().query(InternalProvider.URI_CITY, null, null,
				null, null);
		if (cursor == null) {
			return null;
		}
		List<City> citys = new ArrayList<City>(cursor.getCount());
		try {
			while (cursor.moveToNext()) {
				City city = new City();
				city.setId(cursor.getInt(1));
				city.setProvinceId(cursor.getInt(2));
				city.setCode(cursor.getString(3));
				city.setName(cursor.getString(4));
				city.setProvinceCode(cursor.getString(5));
				citys.add(city);
			}
		} finally {
			cursor.close();
		}
		return citys;
	}

	/**
	 * Writes the same five columns that the city readers read back, so a saved city round-trips
	 * through getCity.
	 */
	public static void saveCity(Context context, City city) {
		ContentValues values = new ContentValues();
		values.put("id", city.getId());
		values.put("province_id", city.getProvinceId());
		values.put("code", city.getCode());
		values.put("name", city.getName());
		values.put("province_code", city.getProvinceCode());
		context.getContentResolver().insert(InternalProvider.URI_CITY, values);
	}

	public static List<Area> getArea(Context context, int cityId) {
		// A selection such as city_id=45 restricts the rows to one city.
		final String selection = "city_id=" + cityId;
		Cursor cursor = context.getContentResolver().query(InternalProvider.URI_AREA, null,
				selection, null, null);
		if (cursor == null) {
			return null;
		}
		List<Area> areas = new ArrayList<Area>(cursor.getCount());
		try {
			while (cursor.moveToNext()) {
				Area area = new Area();
				// Reads id, city_id, code, name and city_code from columns 1 to 5.
				area.setId(cursor.getInt(1));
				area.setCityId(cursor.getInt(2));
				area.setCode(cursor.getString(3));
				area.setName(cursor.getString(4));
				area.setCityCode(cursor.getString(5));
				areas.add(area);
			}
		} finally {
			cursor.close();
		}
		return areas;
	}

	/**
	 * Returns all areas unfiltered, with the same column mapping as getArea(Context, int).
	 */
	public static List<Area> getArea(Context context) {
		Cursor cursor = context.getContentResolver().query(InternalProvider.URI_AREA, null, null,
				null, null);
		if (cursor == null) {
			return null;
		}
		List<Area> areas = new ArrayList<Area>(cursor.getCount());
		try {
			while (cursor.moveToNext()) {
				Area area = new Area();
				area.setId(cursor.getInt(1));
				area.setCityId(cursor.getInt(2));
				area.setCode(cursor.getString(3));
				area.setName(cursor.getString(4));
				area.setCityCode(cursor.getString(5));
				areas.add(area);
			}
		} finally {
			cursor.close();
		}
		return areas;
	}

	/**
	 * Inserts one area row under the column names that the area readers expect.
	 */
	public static void saveAreas(Context context, Area a) {
		ContentValues values = new ContentValues();
		values.put("id", a.getId());
		values.put("city_id", a.getCityId());
		values.put("code", a.getCode());
		values.put("name", a.getName());
		values.put("city_code", a.getCityCode());
		context.getContentResolver().insert(InternalProvider.URI_AREA, values);
	}

	/**
	 * Deletes every row from the province, city and area tables, because a null selection matches
	 * all rows. It takes the application context from App instead of a caller's context, and
	 * message rows are left untouched.
	 */
	public static void reset() {
		ContentResolver resolver = App.getCtx().getContentResolver();
		resolver.delete(InternalProvider.URI_PROVINCE, null, null);
		resolver.delete(InternalProvider.URI_CITY, null, null);
		resolver.delete(InternalProvider.URI_AREA, null, null);
	}

	/**
	 * Loads every message whose user_id matches, in provider order; no matches gives an empty
	 * list. Unlike the region readers, column 0 is read here as the message's own _id, and the
	 * fields run through column 13.
	 */
	public static List<JpushMessage> getMessges(Context context, int userId) {
		ContentResolver resolver = context.getContentResolver();
		String selection = "user_id=" + userId;
		Cursor cursor = resolver.query(InternalProvider.URI_MESSAGE, null, selection, null, null);
		List<JpushMessage> jpushMessages = new ArrayList<JpushMessage>();
		try {
			while (cursor.moveToNext()) {
				JpushMessage jpushMessage = new JpushMessage();
				jpushMessage.setId(cursor.getInt(0));
				jpushMessage.setAppId(cursor.getInt(1));
				// Creation time comes from column 2 and last-modified from column 3, the table's
				// column order.
				jpushMessage.setCreationTime(cursor.getString(2));
				jpushMessage.setLastModified(cursor.getString(3));
				jpushMessage.setUserId(cursor.getInt(4));
				jpushMessage.setMessageTitle(cursor.getString(5));
				jpushMessage.setMessageContent(cursor.getString(6));
				jpushMessage.setReplyAdvice(cursor.getString(7));
				jpushMessage.setAdviceType(cursor.getString(8));
				jpushMessage.setPid(cursor.getInt(9));
				jpushMessage.setMessageStatus(cursor.getInt(10));
				jpushMessage.setMessageType(cursor.getInt(11));
				jpushMessage.setSender(cursor.getInt(12));
				jpushMessage.setRecipient(cursor.getInt(13));
				jpushMessages.add(jpushMessage);
			}
		} finally {
			cursor.close();
		}
		return jpushMessages;
	}

	/**
	 * Looks up the message whose _id equals id and reads only the first row, using the same
	 * 14-column mapping as getMessges. Returns null when no row matches or when reading a column
	 * throws.
	 */
	public static JpushMessage getMessgeById(Context context, int id) {
		ContentResolver resolver = context.getContentResolver();
		String selection = "_id=" + id;
		Cursor cursor = resolver.query(InternalProvider.URI_MESSAGE, null, selection, null, null);
		try {
			if (cursor.moveToNext()) {
				JpushMessage jpushMessage = new JpushMessage();
				jpushMessage.setId(cursor.getInt(0));
				jpushMessage.setAppId(cursor.getInt(1));
				jpushMessage.setCreationTime(cursor.getString(2));
				jpushMessage.setLastModified(cursor.getString(3));
				jpushMessage.setUserId(cursor.getInt(4));
				jpushMessage.setMessageTitle(cursor.getString(5));
				jpushMessage.setMessageContent(cursor.getString(6));
				jpushMessage.setReplyAdvice(cursor.getString(7));
				jpushMessage.setAdviceType(cursor.getString(8));
				jpushMessage.setPid(cursor.getInt(9));
				jpushMessage.setMessageStatus(cursor.getInt(10));
				jpushMessage.setMessageType(cursor.getInt(11));
				jpushMessage.setSender(cursor.getInt(12));
				jpushMessage.setRecipient(cursor.getInt(13));
				return jpushMessage;
			}
		} catch (Exception e) {
			// a row that cannot be read yields no message
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * Inserts a message with all 14 fields, including an explicit _id, so the row keeps the id
	 * that the JpushMessage already carries.
	 */
	public static void saveMessge(Context context, JpushMessage jpushMessage) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("_id", jpushMessage.getId());
		values.put("app_id", jpushMessage.getAppId());
		values.put("creation_time", jpushMessage.getCreationTime());
		values.put("last_modified", jpushMessage.getLastModified());
		values.put("user_id", jpushMessage.getUserId());
		values.put("message_title", jpushMessage.getMessageTitle());
		values.put("message_content", jpushMessage.getMessageContent());
		values.put("reply_advice", jpushMessage.getReplyAdvice());
		values.put("advice_type", jpushMessage.getAdviceType());
		values.put("pid", jpushMessage.getPid());
		values.put("message_status", jpushMessage.getMessageStatus());
		values.put("message_type", jpushMessage.getMessageType());
		values.put("sender", jpushMessage.getSender());
		values.put("recipient", jpushMessage.getRecipient());
		resolver.insert(InternalProvider.URI_MESSAGE, values);
	}

	/**
	 * Rewrites every column of the row whose _id matches the message's id with the message's
	 * current values.
	 */
	public static void updateMessge(Context context, JpushMessage jpushMessage) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues(5);
		values.put("_id", jpushMessage.getId());
		values.put("app_id", jpushMessage.getAppId());
		values.put("creation_time", jpushMessage.getCreationTime());
		values.put("last_modified", jpushMessage.getLastModified());
		values.put("user_id", jpushMessage.getUserId());
		values.put("message_title", jpushMessage.getMessageTitle());
		values.put("message_content", jpushMessage.getMessageContent());
		values.put("reply_advice", jpushMessage.getReplyAdvice());
		values.put("advice_type", jpushMessage.getAdviceType());
		values.put("pid", jpushMessage.getPid());
		values.put("message_status", jpushMessage.getMessageStatus());
		values.put("message_type", jpushMessage.getMessageType());
		values.put("sender", jpushMessage.getSender());
		values.put("recipient", jpushMessage.getRecipient());
		// Matches on the message's own id, so id 9 gives _id=9. If no row has that id the update
		// matches nothing, and this method does not fall back to saveMessge.
		String selection = "_id=" + jpushMessage.getId();
		resolver.update(InternalProvider.URI_MESSAGE, values, selection, null);
	}
}
