package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's JPushInterface (the push SDK, which is not available here). It keeps only
 * the member the app calls, setAlias. Instead of registering the alias with the push service, it
 * stores it in the app's SharedPreferences file "jpush" under "alias", where it can be seen.
 */
public class JPushInterface {

    /**
     * Keeps the alias this device is known by. The sequence only tags the request and is not kept.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
    }
}
