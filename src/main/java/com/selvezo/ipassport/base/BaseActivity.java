/*
 * Gives every screen a progress dialog that is created in onCreate and closed in onDestroy. Each
 * activity is registered with the default EventBus, so protocol responses reach onMessage on the
 * main thread. Runtime-permission answers are routed into three hooks that subclasses can
 * override. Subclasses must call super.onCreate before they use loading, because it is null until
 * then. They must also keep super.onDestroy, whose unregister stops the bus from holding the
 * destroyed activity.
 */
package com.selvezo.ipassport.base;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.json.ResponseInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The base of every screen: a loading dialog, toasts, the EventBus subscription for protocol
 * responses and the runtime-permission requests.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * getClass() gives the runtime class, so each subclass gets its own simple name, for example
     * VideoActivity.
     */
    protected String TAG = getClass().getSimpleName();

    protected Dialog loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loading = new Dialog(this, R.style.CustomDialog);
        loading.setContentView(new ProgressBar(this));
        // EventBus rejects a class without @Subscribe methods; the onMessage below meets that
        // requirement for every subclass.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // A dialog still showing when the activity goes away would leak its window, so it is
        // closed before super.onDestroy.
        if (loading.isShowing()) {
            loading.dismiss();
        }
        super.onDestroy();
    }

    public void Toast(String msg) {
        android.widget.Toast.makeText(this, msg, android.widget.Toast.LENGTH_SHORT).show();
    }

    public void Toast(int resId) {
        Toast(getString(resId));
    }

    /**
     * Responses of the protocol calls, matched by their cmd in the screens that override this.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ResponseInfo info) {
    }

    /**
     * Returns true when every permission is granted; otherwise asks for them and returns false,
     * and the answer arrives in one of the onPermissions callbacks.
     */
    public boolean checkPermission(int requestCode, String permissionOrGroup, String[] permissions) {
        // Stops at the first permission not yet granted and requests the whole array, so the
        // result callback sees every permission. An empty array returns true without asking.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first refused entry decides the outcome. If the system would still show a rationale,
        // the user can be asked again and onPermissionsRefused runs; otherwise the refusal counts
        // as permanent. An empty grantResults skips the loop and reaches onPermissionsAllowed.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    onPermissionsRefused(requestCode, permissions, grantResults);
                } else {
                    onPermissionsRefusedNever(requestCode, permissions, grantResults);
                }
                return;
            }
        }
        onPermissionsAllowed(requestCode, permissions, grantResults);
    }

    /**
     * These hooks do nothing by default; a subclass overrides the ones it needs and tells its
     * requests apart by requestCode.
     */
    public void onPermissionsAllowed(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onPermissionsRefused(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onPermissionsRefusedNever(int requestCode, String[] permissions, int[] grantResults) {
    }
}
