/*
 * Entry screen that goes straight to the main screen when a user name, ticket and authorization
 * token are already saved, and otherwise shows a login form. Login hashes the password with MD5
 * into hex and sends it through TJProtocol.auth. Replies reach onMessage: a successful AUTH stores
 * the session values in Prefs, sets the push alias, then asks for a token update, and only that
 * second success opens the main screen. A hidden counter on the logo opens the settings screen
 * after enough taps.
 */
package com.selvezo.ipassport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.selvezo.ipassport.App;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.BaseActivity;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.utils.Hex;
import com.selvezo.ipassport.utils.IOUtils;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.ws.TJProtocol;

import java.security.MessageDigest;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Logo taps needed per opening of the settings screen; the counter restarts on every onResume.
     */
    private final int TAPS_TO_SETTINGS = 8;
    /**
     * Class-name-based tag that marks the reply to the token update sent after a successful AUTH.
     */
    private final String CMD_UPDATE_TOKEN = this.getClass().getName() + "CMD_UPDATE_TOKEN";
    private EditText editTextUser, editTextPwd;
    /**
     * Saved as the ticket's user name on success; filled from the intent extra or from the field
     * when the user submits.
     */
    private String userName;
    private int count;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        String login_user = Prefs.getInstance(this).getUserName();
        String ihzTicket = Prefs.getInstance(this).getIhzTicket();
        String token = Prefs.getInstance(this).getAuthorization();
        // All three saved values must be non-empty to skip the form; if any one is missing, the
        // login form is shown.
        if (TextUtils.isEmpty(login_user) || TextUtils.isEmpty(ihzTicket) || TextUtils.isEmpty(token)) {
            editTextUser = findViewById(R.id.edit_text_user);
            editTextPwd = findViewById(R.id.edit_text_pwd);
            findViewById(R.id.btn_login_confirm).setOnClickListener(this);
            findViewById(R.id.icon_login).setOnClickListener(this);
            findViewById(R.id.register).setOnClickListener(this);
            findViewById(R.id.forget_pwd).setOnClickListener(this);

            Intent intent = getIntent();
            // An optional user-name extra fills the field and moves focus to the password box.
            String username = intent.getStringExtra(Prefs.KEY_CURRENT_USER_NAME);
            if (username != null) {
                userName = username;
                editTextUser.setText(username);
                editTextPwd.requestFocus();
            }

        } else {
            // The flag is the user id, a dash and the current milliseconds, so id 42 gives "42-"
            // followed by the time, a new value on each entry.
            Prefs.getInstance(App.getCtx()).putString(Prefs.KEY_USER_HEADER_IMAGE_FLAG, Prefs.getInstance(this).getUserId() + "-" + System.currentTimeMillis());
            startActivity(new Intent(this, MainActivity2.class));
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because of this reset the taps must all happen in one visit; leaving the screen and
        // coming back starts the count over.
        count = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_confirm:
                checkUserName();
                break;
            case R.id.forget_pwd:
                Intent intent1 = new Intent(this, RegisterPhoneActivity.class);
                // One screen serves both buttons: TYPE 1 comes from the forgot-password button and
                // TYPE 0 from register.
                intent1.putExtra(RegisterPhoneActivity.TYPE, 1);
                startActivity(intent1);
                break;
            case R.id.register:
                Intent intent2 = new Intent(this, RegisterPhoneActivity.class);
                intent2.putExtra(RegisterPhoneActivity.TYPE, 0);
                startActivity(intent2);
                break;
            case R.id.icon_login:
                // every TAPS_TO_SETTINGS taps on the logo opens the settings screen
                count++;
                // With 8 as the threshold, the 8th, 16th and 24th taps each open settings.
                if (count > 0 && count % TAPS_TO_SETTINGS == 0) {
                    startActivity(new Intent(this, SetActivity.class));
                }
                break;
            default:
                break;
        }
    }

    private void checkUserName() {
        // Both values are trimmed, so spaces around the password are dropped before hashing.
        userName = editTextUser.getText().toString().trim();
        String pwd = editTextPwd.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            Toast(getString(R.string.input_number));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toast(getString(R.string.input_pwd));
            return;
        }

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The MD5 digest is 16 bytes, giving a 32-character hex string; only this hash is
            // passed to auth, not the typed text.
            byte[] array = md5.digest(IOUtils.toByteArrayQuietly(pwd));
            String passwordMD5 = Hex.toHexString(array);
            // The loading dialog stays up until onMessage handles a reply.
            loading.show();
            TJProtocol.getInstance(App.getCtx()).auth(userName, passwordMD5);
        } catch (Exception e) {
            // Errors while hashing or sending are only logged, with no message to the user.
            Log.d("sxt", "error===>" + e.getMessage());
        }
    }

    @Override
    public void onMessage(ResponseInfo responseInfo) {
        if (responseInfo.getCode() == ResponseInfo.OK) {
            // AUTH is the literal tag of the login reply, while the token step uses this class's
            // own tag.
            if (responseInfo.getCmd().equals("AUTH")) {
                loading.dismiss();
                Prefs.getInstance(App.getCtx()).putString(Prefs.KEY_USER_HEADER_IMAGE_FLAG, responseInfo.getData().getId() + "-" + System.currentTimeMillis());
                // The authorization value is saved as "Bearer " plus the access token, together
                // with the user name and both tickets that onCreate checks later.
                Prefs.getInstance(App.getCtx()).setTicket(userName, responseInfo.getData().getIhzTicket(), responseInfo.getData().getTicket(), "Bearer" + " " + responseInfo.getData().getAccessToken().getAccessToken());
                Prefs.getInstance(App.getCtx()).putInt(Prefs.KEY_USER_ID, responseInfo.getData().getId());
                Prefs.getInstance(App.getCtx()).putInt(Prefs.KEY_USER_ICON_TYPE, responseInfo.getData().getIconType());
                Prefs.getInstance(App.getCtx()).putInt(Prefs.KEY_USER_ICON_GW_PICTURE_ID, responseInfo.getData().getOtherheadPictureId());
                Prefs.getInstance(App.getCtx()).putString(Prefs.KEY_USER_GENDER, responseInfo.getData().getGender());
                Log.i("GENDER", responseInfo.getData().getGender());
                JPushInterface.setAlias(this, 1, String.valueOf(responseInfo.getData().getId()));
                // Opening the main screen waits for the reply to this second request.
                TJProtocol.getInstance(this).updateToken(responseInfo.getData().getId(), CMD_UPDATE_TOKEN);
            } else if (responseInfo.getCmd().equals(CMD_UPDATE_TOKEN)) {
                loading.dismiss();
                startActivity(new Intent(this, MainActivity2.class));
                finish();
            }
        } else {
            // On failure the dialog is closed for any command, but only AUTH errors are shown; a
            // failed token update keeps the user here with the session values already saved.
            loading.dismiss();
            if ("AUTH".equals(responseInfo.getCmd())) {
                Toast(responseInfo.getError());
            }
        }
    }
}
