/*
 * Final step of both registration and password recovery: it takes the password, hashes it with MD5
 * into a hex string, and sends it with the user name and code received through the starting
 * intent, choosing registerUser or forgetPwd by TYPE. onMessage matches the echoed command, shows
 * a confirmation and, after a 200 ms delay on the handler, returns to LoginActivity with the user
 * name. onDestroy clears the handler so a pending jump cannot start after the screen is gone.
 */
package com.selvezo.ipassport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.selvezo.ipassport.App;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.utils.Hex;
import com.selvezo.ipassport.utils.IOUtils;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.ws.TJProtocol;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RegisterPwdActivity extends HeaderActivity {
    /**
     * Extra key for the code that is sent unchanged alongside the hashed password.
     */
    public static final String AUTH_CODE = "AUTH_CODE";
    private String userName;
    private Handler handler = new Handler();
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_forget_pwd);
        setTitle(R.string.set_pwd);
        type = getIntent().getIntExtra(RegisterPhoneActivity.TYPE, 0);
        final EditText et = findViewById(R.id.et_number);
        userName = getIntent().getStringExtra("UserName");
        final String code = getIntent().getStringExtra(AUTH_CODE);
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = et.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    Toast(getString(R.string.input_pwd));
                    return;
                }
                try {
                    // The request carries the hex form of the 16-byte MD5 digest, 32 hex
                    // characters, rather than the typed text.
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    byte[] result = md.digest(IOUtils.toByteArrayQuietly(pwd));
                    pwd = Hex.toHexString(result);
                    if (type==0){
                        TJProtocol.getInstance(App.getCtx()).registerUser(userName, code, pwd, "REGISTER_USER");
                    } else if (type==1){
                        TJProtocol.getInstance(App.getCtx()).forgetPwd(userName, code, pwd, "FORGET_PASSWORD");
                    }
                    loading.show();
                } catch (NoSuchAlgorithmException ex) {
                    Log.d("sxt","error===>"+ex.getMessage());
                }

            }
        });

    }

    /**
     * Any non-OK code dismisses the dialog and shows the server's error text; OK replies are told
     * apart by the command string passed in onCreate.
     */
    @Override
    public void onMessage(ResponseInfo message) {
        super.onMessage(message);
        if (message.getCode() == ResponseInfo.OK) {
            if ("REGISTER_USER".equals(message.getCmd())) {
                loading.dismiss();
                Toast("注册成功");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(App.getCtx(), LoginActivity.class);
                        intent.putExtra(Prefs.KEY_CURRENT_USER_NAME, userName);
                        // CLEAR_TOP reuses an existing LoginActivity in the back stack and removes
                        // the screens above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }, 200);
            }else if (message.getCmd().equals("FORGET_PASSWORD")){
                loading.dismiss();
                Toast("密码修改成功");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(App.getCtx(), LoginActivity.class);
                        intent.putExtra(Prefs.KEY_CURRENT_USER_NAME, userName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }, 200);
            }
        } else {
            loading.dismiss();
            Toast(message.getError());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
