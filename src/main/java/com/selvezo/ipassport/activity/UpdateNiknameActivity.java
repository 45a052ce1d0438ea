/*
 * Fills the field with the locally stored nickname and places the cursor at its end. Save trims
 * the text, requires it to be non-empty and sends it as the nickname through the user-info update.
 * The value sent is kept in the nikname field, so on success onMessage stores exactly what was
 * sent before closing, and on failure the server's error is shown.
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
 * 修改昵称
 * Sends the new nickname; on success it is also stored locally and the screen closes
 * (UserInfoActivity reloads the personal data when it resumes).
 */
public class UpdateNiknameActivity extends HeaderActivity implements View.OnClickListener {

    private final String CMD_UPDATE_USER_INFO = this.getClass().getName() + "CMD_UPDATE_USER_INFO";
    private EditText etNikname;
    /**
     * What was last sent; onMessage stores this value rather than reading the field again.
     */
    private String nikname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_nikname);
        setTitle(R.string.nikname_title);
        etNikname = findViewById(R.id.et_nikname);
        etNikname.setText(Prefs.getInstance(this).getString(Prefs.KEY_USER_NIKNAME, ""));
        // Puts the cursor after the prefilled text.
        etNikname.setSelection(etNikname.getText().length());
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                nikname = etNikname.getText().toString().trim();
                if (TextUtils.isEmpty(nikname)) {
                    Toast(getString(R.string.nikname_hint));
                    return;
                }
                loading.show();
                // Only the nickname slot is filled; the other fields go out as empty strings and
                // 0.
                TJProtocol.getInstance(this).updateUserInfo(Prefs.getInstance(this).getUserId(), nikname, "", 0, "", "", CMD_UPDATE_USER_INFO);
                break;
        }
    }

    @Override
    public void onMessage(ResponseInfo responseInfo) {
        super.onMessage(responseInfo);
        if (CMD_UPDATE_USER_INFO.equals(responseInfo.getCmd())) {
            loading.dismiss();
            if (responseInfo.getCode() == ResponseInfo.OK) {
                // Stored only after the server accepts the change.
                Prefs.getInstance(this).putString(Prefs.KEY_USER_NIKNAME, nikname);
                finish();
            } else {
                Toast(responseInfo.getError());
            }
        }
    }
}
