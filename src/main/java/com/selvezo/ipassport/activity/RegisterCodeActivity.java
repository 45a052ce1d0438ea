/*
 * Verification-code step of registration for the user name passed in as "UserName". Pressing send
 * requests a code and starts a one-second countdown that keeps the send button disabled. Pressing
 * finish checks the entered code with the server. On success it opens `RegisterPwdActivity` with
 * the user name, the code and the incoming `TYPE` value. Each request carries a literal cmd tag
 * that `onMessage` matches on.
 */
package com.selvezo.ipassport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvezo.ipassport.App;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.utils.NetworkUtil;
import com.selvezo.ipassport.ws.TJProtocol;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterCodeActivity extends HeaderActivity implements View.OnClickListener {
    private EditText et;
    private TextView tvSend;
    private Timer timer;
    /**
     * Each tick subtracts 1000 before display, so the first countdown starts at (60s). The button
     * re-enables on the tick that reaches 1000 ms, after "(2s)" was shown. The value is then reset
     * to 51000, so any later countdown starts at (50s).
     */
    private long millis = 61000;

    private String userName;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_code);
        setTitle(R.string.code);
        userName = getIntent().getStringExtra("UserName");
        // Without a user name the views are never wired, so neither button responds.
        if (userName == null) {
            return;
        }
        et = findViewById(R.id.et_number);
        tvSend = findViewById(R.id.send);
        tvSend.setOnClickListener(this);
        findViewById(R.id.finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                sendAuthCode();
                break;
            case R.id.finish:
                // Kept in a field because the success reply forwards the same code to the password
                // screen.
                code = et.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast(getString(R.string.input_code));
                    return;
                }
                loading.show();
                TJProtocol.getInstance(App.getCtx()).checkAuthCode(code, userName, "CHECK_AUTH_CODE");
                break;
        }
    }

    private void sendAuthCode() {
        // Offline, nothing happens and the send button stays enabled.
        if (!NetworkUtil.isConnectingInternet(this)) {
            return;
        }
        // One `Timer` serves every send; a new `Task` is scheduled on it each time, and the
        // disabled button keeps two countdowns from overlapping.
        if (timer == null) {
            timer = new Timer();
        }
        tvSend.setEnabled(false);
        tvSend.setTextColor(ContextCompat.getColor(App.getCtx(), R.color.text_color_gray_3));
        // Delay 0 makes the first tick, and the first label change, immediate; ticks then repeat
        // every 1000 ms.
        timer.schedule(new Task(), 0, 1000);
        loading.show();
        TJProtocol.getInstance(App.getCtx()).getAuthCode(userName, "GET_AUTH_CODE");
    }

    @Override
    public void onMessage(ResponseInfo responseInfo) {
        super.onMessage(responseInfo);
        if (responseInfo.getCode() == ResponseInfo.OK) {
            if ("GET_AUTH_CODE".equals(responseInfo.getCmd())) {
                loading.dismiss();
            } else if ("CHECK_AUTH_CODE".equals(responseInfo.getCmd())) {
                loading.dismiss();
                Intent intent = new Intent(App.getCtx(), RegisterPwdActivity.class);
                intent.putExtra("UserName", userName);
                intent.putExtra(RegisterPwdActivity.AUTH_CODE, code);
                // Forwards the caller's registration type, defaulting to 0 when absent.
                intent.putExtra(RegisterPhoneActivity.TYPE, getIntent().getIntExtra(RegisterPhoneActivity.TYPE, 0));
                startActivity(intent);
            }
        } else {
            loading.dismiss();
            Toast(responseInfo.getError());
        }
    }

    /**
     * Cancelling the timer stops pending ticks from touching this activity's views after it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Runs on the `Timer`'s background thread, so each tick posts its work to the UI thread, where
     * `millis` and the button are read and changed.
     */
    private class Task extends TimerTask {
        @Override
        public void run() {
            RegisterCodeActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    millis -= 1000;
                    if (millis <= 1000) {
                        millis = 51000;
                        tvSend.setEnabled(true);
                        tvSend.setText("重新发送");
                        tvSend.setTextColor(ContextCompat.getColor(App.getCtx(), R.color.main_red));
                        // Resolves to this `TimerTask`'s cancel, ending only this countdown; the
                        // `Timer` stays usable for the next send.
                        cancel();
                    } else {
                        tvSend.setText("(" + millis / 1000 + "s)重新发送");
                    }
                }
            });
        }
    }
}
