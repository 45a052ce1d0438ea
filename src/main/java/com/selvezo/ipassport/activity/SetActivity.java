/*
 * Hosts the security settings screen: onCreate puts a PrefsFragment built from R.xml.preferences
 * into the container. While resumed, the fragment keeps the server preference's summary in sync
 * with Prefs.getServerUrl. An edited server value is validated as an https URI; an accepted value
 * triggers a broadcast to WatchDogReceiver and closes the screen through the static activity
 * reference, which onDestroy clears only when it still points at this instance.
 */
package com.selvezo.ipassport.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selvezo.ipassport.App;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.receiver.WatchDogReceiver;
import com.selvezo.ipassport.utils.Prefs;

import java.net.URI;

public class SetActivity extends HeaderActivity {

    /**
     * Static so that the static nested fragment, which has no outer instance, can finish its host.
     */
    private static Activity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        activity = this;
        setTitle(R.string.security_setting);
        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        Fragment prefsFragment = new PrefsFragment();
        mFragmentTransaction.replace(R.id.container, prefsFragment);
        mFragmentTransaction.commit();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check keeps a newer SetActivity's reference intact if an older instance is destroyed
        // after the newer one started.
        if (activity == this) activity = null;
    }

    public static class PrefsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

        private Preference serverHostPref;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            serverHostPref = findPreference("server");
            serverHostPref.setOnPreferenceChangeListener(this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            if (view != null) {
                ListView listView = view.findViewById(android.R.id.list);
                listView.setSelector(R.drawable.list_item_bg_state);
                listView.setDivider(new ColorDrawable(ContextCompat.getColor(App.getCtx(), R.color.dividing_line)));
                // Zeroes only the top padding of the list and leaves the other sides as the layout
                // set them.
                listView.setPadding(listView.getPaddingLeft(), 0, listView.getPaddingRight(), listView.getPaddingBottom());
            }
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            // The listener is active only between onResume and onPause; update(null) refreshes the
            // summary for changes made while paused.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            update(null);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            update(key);
        }

        /**
         * Runs before the new value is stored; returning false rejects it and leaves the old value
         * in place.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference == serverHostPref) {
                try {
                    // Used only as a syntax check: "example.com:8080" becomes a valid https URI
                    // and passes, while "a b" throws IllegalArgumentException because of the
                    // space.
                    URI.create("https://" + newValue);
                    Intent intent = new Intent();
                    // The explicit component is set by package and class name, so the broadcast
                    // goes only to that receiver.
                    intent.setComponent(new ComponentName(App.getCtx().getPackageName(), App.getCtx().getPackageName() + ".receiver.WatchDogReceiver"));
                    intent.setAction(WatchDogReceiver.ACTION_CHANGE_SERVER);
                    App.getCtx().sendBroadcast(intent);
                    if (activity!=null){
                        activity.finish();
                    }
                } catch (IllegalArgumentException e) {
                    return false;
                }
            }
            return true;
        }


        /**
         * A null key refreshes every summary this method handles, which is just the server one.
         */
        private void update(String key) {
            Prefs prefs = Prefs.getInstance(getActivity());
            if (key == null || "server".equals(key)) {
                String url = prefs.getServerUrl();
                serverHostPref.setSummary(url);
            }
        }

        /**
         * Returning true reports the click as handled.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            return true;
        }
    }
}
