/*
 * Collects a real name and an ID number, each trimmed and required in that order, and sends them
 * through the shared user-info update with the other fields left empty. The reply is matched in
 * onMessage by this screen's cmd string; success shows a message and closes the screen, failure
 * shows the server's error and leaves the entered text for another try.
 */
package com.selvezo.ipassport.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.ws.TJProtocol;

/**
 * 身份认证
 * Sends the real name and ID number; on success the user is certified and the screen closes.
 */
public class AuthenticationActivity extends HeaderActivity implements View.OnClickListener {

    private final String CMD_UPDATE_USER_INFO = this.getClass().getName() + "CMD_UPDATE_USER_INFO";
    private EditText etFullName;
    private EditText etIdNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        setTitle(R.string.auth_title);
        etFullName = findViewById(R.id.et_full_name);
        etIdNumber = findViewById(R.id.et_id_number);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Trimmed, so input made only of spaces counts as empty.
                String fullName = etFullName.getText().toString().trim();
                String idNumber = etIdNumber.getText().toString().trim();
                // The name is checked first, so with both fields empty only the name hint is
                // shown.
                if (TextUtils.isEmpty(fullName)) {
                    Toast(getString(R.string.auth_full_name_hint));
                    return;
                }
                if (TextUtils.isEmpty(idNumber)) {
                    Toast(getString(R.string.auth_id_number_hint));
                    return;
                }
                loading.show();
                // Positional arguments: the nickname slot (as UpdateNiknameActivity uses it) and
                // the next are empty and the number is 0, so only the ID number and the name are
                // sent with values.
                TJProtocol.getInstance(this).updateUserInfo(Prefs.getInstance(this).getUserId(), "", "", 0, idNumber, fullName, CMD_UPDATE_USER_INFO);
                break;
        }
    }

    @Override
    public void onMessage(ResponseInfo responseInfo) {
        super.onMessage(responseInfo);
        if (CMD_UPDATE_USER_INFO.equals(responseInfo.getCmd())) {
            // The progress is hidden for either outcome before the result is looked at.
            loading.dismiss();
            if (responseInfo.getCode() == ResponseInfo.OK) {
                Toast(getString(R.string.auth_successful));
                finish();
            } else {
                Toast(responseInfo.getError());
            }
        }
    }
}
