/*
 * Keeps app-wide settings and login credentials for the app as one shared object over BasePrefs,
 * and builds the server URLs and storage paths that other code uses. setTicket writes the user
 * name and three credential strings both to in-memory fields and to the shared settings, and each
 * getter uses the field first and falls back to the stored value. Per-user data goes in a separate
 * preferences file named by getUserName(), so the per-user methods only reach that user's data
 * after setTicket has stored a name. App mode is read lazily and cached until resetAppMode is
 * called.
 */
package com.selvezo.ipassport.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvezo.ipassport.App;
import com.selvezo.ipassport.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Prefs extends BasePrefs {


    public static String KEY_APP_NAME = "ipassport";
    /**
     * Built when the instance is created from the static app name, giving
     * "icare/upgrade?n=ipassport" unless KEY_APP_NAME was reassigned first.
     */
    public String KEY_APP_UPDATE_URL = "icare/upgrade?n=" + KEY_APP_NAME;

    public String KEY_COURSE_IMG_BASE_URL = "ihuzhao/api/course/";
    public String KEY_COURSE_IMG_BASE_URL_2 = "ihuzhao/api/course/courseUrl/";
    // -----keys used for user prefs ------------------
    public static final String KEY_Authorization = "Authorization";
    /**
     * In-memory copy of the authorization value, set by setTicket; null after a process restart,
     * when getAuthorization reads the stored value instead.
     */
    private String authorization;
    public static final String KEY_TICKET = "Ticket";
    public static final String KEY_TICKET_IHZ = "KEY_TICKET_IHZ";
    public static String KEY_PASSPORT_FLAG = "KEY_PASSPORT_FLAG";
    public static final String KEY_USER_NAME = "UserName";
    public static final String KEY_USER_ID = "KEY_USER_ID";
    public static final String KEY_USER_GENDER = "KEY_USER_GENDER";
    public static final String KEY_USER_NIKNAME = "KEY_USER_NIKNAME";
    public static String KEY_CURRENT_USER_NAME = "KEY_CURRENT_USER_NAME";
    public static final String KEY_IS_FIRST_ENTER = "KEY_IS_FIRST_ENTER";
    public static final String KEY_COURSE_ID = "KEY_COURSE_ID";
    public static final String KEY_COURSE_MODULE = "KEY_COURSE_MODULE";
    public static final String KEY_COURSE_DETAIL = "KEY_COURSE_DETAIL";
    public static final String KEY_USER_ICON_GW_PICTURE_ID = "KEY_USER_ICON_GW_PICTURE_ID";
    public static final String KEY_USER_ICON_TYPE = "KEY_USER_ICON_TYPE";
    public static final String KEY_USER_HEADER_IMAGE_FLAG = "KEY_USER_HEADER_IMAGE_FLAG";
    public static final String KEY_CMD_MSG = "KEY_CMD_MSG";
    public static final String KEY_MSG = "KEY_MSG";
    public static String KEY_ADDRESS = "KEY_ADDRESS";
    public static String KEY_COURSE_QUESTIONS = "KEY_COURSE_QUESTIONS";
    public static String KEY_COURSE_QUESTIONS_ANSWERS = "KEY_COURSE_QUESTIONS_ANSWERS";
    public static String KEY_COURSE_DURATION = "KEY_COURSE_DURATION";

    public static final String KEY_TAKE_PHOTO_TYPE = "KEY_TAKE_PHOTO_TYPE";

    public static final String KEY_SAVED_ANSWERS = "KEY_SAVED_ANSWERS";

    // sharedpreferences 的key常量可以写在这里
    public String getPathAnswer(String path) {
        // Appends "answer" to the app's external files directory for the given subdirectory name,
        // e.g. path "x" gives "<external files dir for x>/answer".
        return App.getCtx().getExternalFilesDir(path) + File.separator + KEY_PATH_ANSWER;
    }

    public static final String KEY_PATH_ANSWER = "answer";

    public String getPathCropImg() {
        // Both image paths sit under the external cache directory, which the system may clear, so
        // they suit temporary crop and camera output.
        return App.getCtx().getExternalCacheDir() + File.separator + KEY_PATH_CROP_IMG;
    }

    public String getPathTakePhotoImg() {
        return App.getCtx().getExternalCacheDir() + File.separator + KEY_PATH_TAKE_PHOTO_IMG;
    }

    public static final String KEY_PATH_CROP_IMG = "crop_img";
    public static final String KEY_PATH_TAKE_PHOTO_IMG = "take_photo_img";


    // -----keys used for general app prefs------------
    public static final String PREF_SERVER = "server";
    public static final String PREF_PUSH_PORT = "push_port";
    public static final String PREF_APP_MODE = "app_mode";
    public static final String PREF_VERSION = "version";

    public static final String DEFAULT_SERVER = "admin.server.example";
    public static final String DEFAULT_SERVER2 = "www.server2.example";
    private static final int DEFAULT_PORT = 5000;

    // -----app mode values-----------------------------
    public static final int FAMILY = 1;

    /**
     * Created once by getInstance and reused for the life of the process.
     */
    private static Prefs instance;
    private Context context;
    private int serverVersion;
    private String userName;
    private String ticket;
    private String ihzTicket;
    /**
     * -1 marks that no mode has been loaded yet; getAppMode replaces it on first use.
     */
    private int appMode = -1;

    private Prefs(Context c) {
        super(c);
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // Activity passed in by the caller.
        this.context = c.getApplicationContext();
    }

    /**
     * Synchronized so that two threads calling first at the same time cannot create two instances;
     * the context only matters on the first call and is ignored after that.
     */
    public static synchronized Prefs getInstance(Context c) {
        if (instance == null) {
            instance = new Prefs(c);
        }
        return instance;
    }

    // --------------------general app prefs------------------------------------
    public String getServerHost() {
        // Strips any port from the stored server: "host.example:8080" becomes "host.example". The
        // p > 0 test means a string starting with ':' is returned whole.
        String server = getString(PREF_SERVER, DEFAULT_SERVER);
        int p = server.indexOf(':');
        return (p > 0) ? server.substring(0, p) : server;
    }

    public int getPushPort() {
        return getAsInt(PREF_PUSH_PORT, DEFAULT_PORT);
    }

    public String getUploadUrl() {
        return getServerUrl() + "ihuzhao/api/binaryFile/saveBinaryFile";
    }

    public String getSaveAnswerUrl() {
        return getServerUrl() + "ihuzhao/api/answer/saveQuestionAnswer";
    }

    public String getServerUrl() {
        return "https://" + getString(PREF_SERVER, DEFAULT_SERVER) + "/";
    }

    public String getServerUrl2() {
        return "https://" + DEFAULT_SERVER2 + "/";
    }

    public int getAppMode() {
        // A stored value of -1 would look like "not loaded", so it would be read again on every
        // call.
        if (appMode == -1) {
            appMode = getAsInt(PREF_APP_MODE, FAMILY);
        }
        return appMode;
    }

    /**
     * Forces the next getAppMode call to read the stored value again, e.g. after PREF_APP_MODE was
     * changed elsewhere.
     */
    public void resetAppMode() {
        appMode = -1;
    }


    // ---------------------------user information related------------------------
    public String getUserName() {
        // Returns null if setTicket has never stored a name. Callers that open the per-user file
        // depend on this value.
        String value = userName;
        if (value == null) {
            value = super.getString(KEY_USER_NAME, null);
        }
        return value;
    }

    public String getNikName() {
        // If no nickname is stored, falls back to the app's displayName string resource.
        return super.getString(KEY_USER_NIKNAME, App.getCtx().getResources().getString(R.string.displayName));
    }

    public int getUserId() {
        return getInt(KEY_USER_ID, 0);
    }

    public String getIhzTicket() {
        String value = ihzTicket;
        if (value == null) {
            value = super.getString(KEY_TICKET_IHZ, null);
        }
        return value;
    }

    public String getTicket() {
        String value = ticket;
        if (value == null) {
            value = super.getString(KEY_TICKET, null);
        }
        return value;
    }

    public String getAuthorization() {
        String value = authorization;
        if (value == null) {
            value = super.getString(KEY_Authorization, null);
        }
        return value;
    }

    /**
     * The fields are set before the asynchronous apply(), so getters in this process see the new
     * values at once, before the write reaches disk. Passing null for a value removes that key
     * from storage.
     */
    public void setTicket(String userName, String ticketIhz, String ticket, String authorization) {
        this.userName = userName;
        this.ihzTicket = ticketIhz;
        this.ticket = ticket;
        this.authorization = authorization;
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_USER_NAME, userName);
        editor.putString(KEY_TICKET, ticket);
        editor.putString(KEY_TICKET_IHZ, ticketIhz);
        editor.putString(KEY_Authorization, authorization);
        editor.apply();
    }

    // --------------------data under the per-user prefs [userName]----------------------------------------------------------------------------------------------------------------
    public void clearUserPrefs() {
        // The file to clear is found from the current user name, so call this before the
        // credentials are replaced.
        SharedPreferences.Editor editor = context.getSharedPreferences(getUserName(), Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Stores the server in the current user's file, not in the shared settings; does nothing when
     * no user name is known.
     */
    public void putServerUrl(String url) {
        String u = getUserName();
        if (u != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(u, Context.MODE_PRIVATE).edit();
            editor.putString(PREF_SERVER, url);
            editor.apply();
        }
    }

    /**
     * Returns only the key names in the current user's file, or an empty list when no user name is
     * known.
     */
    public List<String> getAll() {
        List<String> keys = new ArrayList<String>();
        String u = getUserName();
        if (u != null) {
            SharedPreferences prefs = context.getSharedPreferences(u, Context.MODE_PRIVATE);
            Map<String, ?> prefsMap = prefs.getAll();
            for (Map.Entry<String, ?> pref : prefsMap.entrySet()) {
                keys.add(pref.getKey());
            }
        }
        return keys;
    }

    /**
     * Java-serializes obj and stores it as a Base64 string under _key in the current user's file.
     * If obj is not serializable, the resulting IOException is printed and nothing is stored.
     */
    public void putObject(String _key, Object obj) {
        String u = getUserName();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            ObjectOutputStream oos;
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);

            String objStr = Base64.encode(baos.toByteArray());
            SharedPreferences.Editor editor = context.getSharedPreferences(u, Context.MODE_PRIVATE).edit();
            editor.putString(_key, objStr);
            editor.apply();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reverses putObject. A missing key and a stored value that can no longer be deserialized, for
     * example after the class changed, both return null.
     */
    public Object getObject(String _key) {
        String u = getUserName();
        SharedPreferences settings = context.getSharedPreferences(u, Context.MODE_PRIVATE);
        String objStr = settings.getString(_key, null);
        Object obj = null;
        if (objStr != null) {
            byte[] data = Base64.decode(objStr);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);

            ObjectInputStream ois;
            try {
                ois = new ObjectInputStream(bais);
                obj = ois.readObject();
            } catch (Exception e) {
                // unreadable stored object: fall through and return null
            }
        }
        return obj;
    }

    /**
     * Held only in memory: 0 until setServerVersion is called, and lost when the process ends.
     */
    public int getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(int serverVersion) {
        this.serverVersion = serverVersion;
    }

}
