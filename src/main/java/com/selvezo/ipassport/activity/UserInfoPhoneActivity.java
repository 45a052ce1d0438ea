/*
 * Changes the account's phone number in three server steps: request an SMS code, check the code,
 * then submit the change with the password hashed. Each request carries a tag, and onMessage
 * matches that tag to start the next step. For that reason the password, phone and code are kept
 * in fields from the moment of submission. A Timer-driven countdown keeps the send button disabled
 * between code requests. After a successful change the phone is saved as the login name and a
 * logout broadcast is sent.
 */
package com.selvezo.ipassport.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvezo.ipassport.App;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.receiver.WatchDogReceiver;
import com.selvezo.ipassport.utils.Hex;
import com.selvezo.ipassport.utils.IOUtils;
import com.selvezo.ipassport.utils.NetworkUtil;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.ws.TJProtocol;

import java.security.MessageDigest;
import java.util.Timer;
import java.util.TimerTask;

public class UserInfoPhoneActivity extends HeaderActivity {
    private EditText etPwd, etPhone, etCode;
    private TextView tvSend;
    private Timer timer;
    /**
     * Countdown state in milliseconds. The first run subtracts one period from 61000, so the
     * button first reads 60s.
     */
    private long millis = 61000, period = 1000;
    private String pwd;
    private String phone;
    private String code;
    private final String CMD_UPDATE_PHONE = "CMD_UPDATE_PHONE";
    /**
     * Matches eleven digits that start with 1 followed by 3, 5, 7 or 8; a number whose second
     * digit is 6 fails.
     */
    private final String phoneRegex = "[1][3578]\\d{9}";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_phone);
        setTitle(getString(R.string.update_phone));

        etPwd = findViewById(R.id.et_pwd);
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);

        tvSend = findViewById(R.id.send);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAuthCode();
            }
        });
        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInput();
            }
        });
        // The user cannot dismiss the loading dialog while a chain of requests is running.
        loading.setCancelable(false);
    }

    private void checkInput() {
        // Kept in fields because the later steps in onMessage use these values, not whatever the
        // inputs hold by then.
        pwd = etPwd.getText().toString().trim();
        phone = etPhone.getText().toString().trim();
        code = etCode.getText().toString().trim();

        if (TextUtils.isEmpty(pwd)) {
            Toast(getString(R.string.input_pwd));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            Toast(getString(R.string.input_phone_number));
            return;
        }
        if (!phone.matches(phoneRegex)) {
            Toast(R.string.phone_number_is_error);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            Toast(getString(R.string.input_code));
            return;
        }

        loading.show();
        // Only the code is checked here; the phone change itself is sent when this reply succeeds.
        TJProtocol.getInstance(App.getCtx()).
                checkAuthCode(code, phone, "CHECK_AUTH_CODE");
    }

    private void sendAuthCode() {
        // Without a connection it returns silently, leaving the button and the countdown
        // untouched.
        if (!NetworkUtil.isConnectingInternet(this)) {
            return;
        }

        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast(getString(R.string.input_phone_number));
            return;
        }
        if (!phone.matches(phoneRegex)) {
            Toast(R.string.phone_number_is_error);
            return;
        }

        // One Timer is created lazily and reused. Each send schedules a new Task on it, and the
        // button stays disabled until the previous Task cancels itself.
        if (timer == null) {
            timer = new Timer();
        }

        tvSend.setEnabled(false);
        tvSend.setTextColor(ContextCompat.getColor(App.getCtx(),
                R.color.text_color_gray_3));
        // Runs at once and then every period, so the label changes immediately.
        timer.schedule(new Task(), 0, period);

        loading.show();
        TJProtocol.getInstance(App.getCtx())
                .getAuthCode(phone, "GET_AUTH_CODE");
    }

    @Override
    public void onMessage(ResponseInfo info) {
        super.onMessage(info);
        if (info.getCode() == ResponseInfo.OK) {
            if ("GET_AUTH_CODE".equals(info.getCmd())) {
                loading.dismiss();
            } else if ("CHECK_AUTH_CODE".equals(info.getCmd())) {
                try {
                    // The password is sent as the hex string of its MD5 digest, not as typed.
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    byte[] result = digest.digest(IOUtils.toByteArrayQuietly(pwd));
                    String pwdMd5 = Hex.toHexString(result);

                    loading.show();
                    TJProtocol.getInstance(App.getCtx()).
                            updateUserPhone(Prefs.getInstance(this).getUserId(),
                                    pwdMd5, phone, code, CMD_UPDATE_PHONE);
                } catch (Exception e) {
                    // A hashing failure only hides the loading dialog and writes a log line; no
                    // message reaches the user.
                    loading.dismiss();
                    Log.d("sxt", "error===>" + e.getMessage());
                }
            } else if (CMD_UPDATE_PHONE.equals(info.getCmd())) {
                loading.dismiss();
                Toast("手机号修改成功");
                // The new phone becomes the saved login name before the session is ended.
                Prefs.getInstance(this).putString(Prefs.KEY_USER_NAME, phone);

                Intent intent = new Intent();
                // Sent explicitly to the app's WatchDogReceiver by component name, carrying the
                // logout action.
                intent.setAction(WatchDogReceiver.ACTION_LOGOUT);
                intent.setComponent(new ComponentName(getApplication().getPackageName(),
                        getPackageName() + ".receiver.WatchDogReceiver"));
                sendBroadcast(intent);
            }
        } else {
            // Any failed step ends the chain and shows the server's error text.
            loading.dismiss();
            Toast(info.getError());
        }
    }

    private class Task extends TimerTask {

        @Override
        public void run() {
            // A TimerTask runs on the Timer's thread, so the label update is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    millis = millis - period;
                    // Starting from 61000 with steps of 1000, the label counts from 60s down to
                    // 2s. The step that reaches 1000 re-enables the button and sets millis to
                    // 51000, so the next countdown starts at 50s.
                    if (millis <= 1000) {
                        millis = 51000;
                        tvSend.setEnabled(true);
                        tvSend.setText("重新发送");
                        tvSend.setTextColor(ContextCompat.getColor(App.getCtx(),
                                R.color.main_red));

                        // Cancels only this task; the Timer stays alive for the next send.
                        Task.this.cancel();
                    } else {
                        tvSend.setText("(" + millis / 1000 + "s)重新发送");
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no task touches the views after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }
}
