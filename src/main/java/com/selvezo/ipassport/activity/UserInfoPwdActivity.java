/*
 * Reads the old and the new password, trims both and requires both to be non-empty. Each is hashed
 * with MD5 and hex-encoded before anything is sent. The request carries the new hash before the
 * old one, and onMessage closes the screen on success or shows the server's error on failure. If
 * the hashing throws, the error is only logged, the progress is not shown and nothing is sent.
 */
package com.selvezo.ipassport.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.utils.Hex;
import com.selvezo.ipassport.utils.IOUtils;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.ws.TJProtocol;

import java.security.MessageDigest;

/**
 * 修改密码
 * Both passwords are sent as MD5 hex, the same way LoginActivity hashes the login password.
 */
public class UserInfoPwdActivity extends HeaderActivity implements View.OnClickListener {

    private final String CMD_UPDATE_USER_PWD = this.getClass().getName() + "CMD_UPDATE_USER_PWD";
    private EditText etOldPwd;
    private EditText etNewPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_pwd);
        setTitle(R.string.user_pwd_title);
        etOldPwd = findViewById(R.id.et_old_pwd);
        etNewPwd = findViewById(R.id.et_new_pwd);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Trimmed, so spaces at either end are not part of the hashed password.
                String oldPwd = etOldPwd.getText().toString().trim();
                String newPwd = etNewPwd.getText().toString().trim();
                if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
                    Toast(R.string.input_pwd);
                    return;
                }
                try {
                    // One digest instance serves both passwords: digest() resets it after each
                    // call, so the second hash does not include the first password.
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    String oldMD5 = Hex.toHexString(md5.digest(IOUtils.toByteArrayQuietly(oldPwd)));
                    String newMD5 = Hex.toHexString(md5.digest(IOUtils.toByteArrayQuietly(newPwd)));
                    // Shown only after both hashes succeeded, so a hashing failure leaves no
                    // progress on screen.
                    loading.show();
                    // The new password's hash comes before the old one's.
                    TJProtocol.getInstance(this).updateUserPwd(Prefs.getInstance(this).getUserId(), newMD5, oldMD5, CMD_UPDATE_USER_PWD);
                } catch (Exception e) {
                    // Logged only: the user gets no message and the screen stays as it was.
                    Log.d("sxt", "error===>" + e.getMessage());
                }
                break;
        }
    }

    @Override
    public void onMessage(ResponseInfo responseInfo) {
        super.onMessage(responseInfo);
        if (CMD_UPDATE_USER_PWD.equals(responseInfo.getCmd())) {
            loading.dismiss();
            if (responseInfo.getCode() == ResponseInfo.OK) {
                Toast(getString(R.string.user_pwd_successful));
                finish();
            } else {
                Toast(responseInfo.getError());
            }
        }
    }
}
