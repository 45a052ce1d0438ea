/*
 * Fills in the cache size and the version name once when the screen is created; they are not
 * updated while it stays open. Logging out sends a broadcast for the log-out action addressed to
 * the receiver by name, and this screen does nothing else itself after sending it.
 */
package com.selvezo.ipassport.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.receiver.WatchDogReceiver;
import com.selvezo.ipassport.utils.CacheUtil;
import com.selvezo.ipassport.utils.Prefs;

/**
 * 基础设置
 * Shows the cache size and the app version, and logs the user out.
 */
public class SettingsActivity extends HeaderActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings_title);
        ((TextView) findViewById(R.id.cache_size)).setText(getString(R.string.settings_cache_size_value, CacheUtil.getInstance().getCacheSize()));
        ((TextView) findViewById(R.id.version_name)).setText(Prefs.getVersionName(this));
        findViewById(R.id.logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout:
                // WatchDogReceiver clears the saved login and opens the login screen.
                Intent intent = new Intent();
                intent.setAction(WatchDogReceiver.ACTION_LOGOUT);
                // The receiver is named by a string, so it must stay at this package path and
                // class name or the broadcast reaches nothing.
                intent.setComponent(new ComponentName(getPackageName(),
                        getPackageName() + ".receiver.WatchDogReceiver"));
                sendBroadcast(intent);
                break;
        }
    }
}
