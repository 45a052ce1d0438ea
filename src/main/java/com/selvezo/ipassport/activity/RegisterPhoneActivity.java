/*
 * Collects a phone number for either registration (TYPE 0) or password recovery (TYPE 1), checks
 * its format locally, and asks the server through TJProtocol whether that user exists. onMessage
 * then uses the response code and the echoed command to decide whether to stop with a message or
 * move on to RegisterCodeActivity. The checked number is kept in userName between the click and
 * the asynchronous reply, so it can be forwarded together with the same TYPE.
 */
package com.selvezo.ipassport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selvezo.ipassport.App;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.ws.TJProtocol;

public class RegisterPhoneActivity extends HeaderActivity {

    private int type;
    public static final String TYPE = "TYPE";
    public static final String CMD_REGISTER = "CMD_REGISTER";
    private String userName;
    /**
     * Eleven digits: a leading 1, then 3, 5, 7 or 8, then nine more; 13812345678 passes, while
     * 12812345678 fails on the second digit.
     */
    private final String phoneRegex = "[1][3578]\\d{9}";
    private final String CMD_FORGET = "CMD_FORGET";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone);
        type = getIntent().getIntExtra(TYPE, 0);
        if (type == 0) {
            setTitle(R.string.register2);
        } else if (type == 1) {
            setTitle(R.string.get_pwd);
        }
        final EditText et = findViewById(R.id.et_number);
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userName = check(et);
                if (userName == null)
                    return;
                loading.show();
                // The command string comes back in the response, and onMessage uses it to tell
                // which of the two flows the reply belongs to.
                TJProtocol.getInstance(App.getCtx()).checkUser(userName, type == 0 ? CMD_REGISTER : CMD_FORGET);
            }
        });
    }

    @Nullable
    private String check(EditText et) {
        String number = et.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            Toast(getString(R.string.input_phone_number));
            return null;
        }
        if (!number.matches(phoneRegex)) {
            Toast(R.string.phone_number_is_error);
            return null;
        }
        return number;
    }


    /**
     * For registration, a successful lookup means the number is already taken and code 30005 is
     * the case that proceeds; for recovery the reverse holds, so the same two outcomes lead to
     * opposite screens.
     */
    @Override
    public void onMessage(ResponseInfo message) {
        super.onMessage(message);
        if (message.getCode() == ResponseInfo.OK) {
            if (CMD_REGISTER.equals(message.getCmd())) {//用户已注册
                loading.dismiss();
                Toast("该手机号已注册");
            } else if (CMD_FORGET.equals(message.getCmd())) {//用户已注册
                loading.dismiss();
                Intent intent = new Intent(App.getCtx(), RegisterCodeActivity.class);
                intent.putExtra("UserName", userName);
                intent.putExtra(TYPE, type);
                startActivity(intent);
            }
        } else if (message.getCode() == 30005) {//服务器中找不用户
            loading.dismiss();
            if (CMD_REGISTER.equals(message.getCmd())) {
                Intent intent = new Intent(App.getCtx(), RegisterCodeActivity.class);
                intent.putExtra("UserName", userName);
                intent.putExtra(TYPE, type);
                startActivity(intent);
            } else {
                Toast(message.getError());
            }
        } else {
            loading.dismiss();
            Toast(message.getError());
        }
    }

}
