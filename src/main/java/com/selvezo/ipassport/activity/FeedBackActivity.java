/*
 * Collects a feedback text and an optional category from four radio buttons and submits them
 * through TJProtocol, tagging the request with CMD_SAVE_ADVICE. The reply comes back through
 * onMessage, which opens FeedBackFinshActivity and closes this screen on success, or hides the
 * loading view and shows the error otherwise. While the user types, textWatcher rewrites the
 * counter as length/120 and setNum colours the parts before and after the slash.
 */
package com.selvezo.ipassport.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.ws.TJProtocol;

public class FeedBackActivity extends HeaderActivity implements View.OnClickListener {

    private RadioGroup feedbackType;


    /**
     * The tag is prefixed with the class name, and onMessage compares it with the reply's command
     * so that only the response to this screen's own save request is acted on.
     */
    private final String CMD_SAVE_ADVICE = this.getClass().getName() + "CMD_SAVE_ADVICE";
    private EditText edit;


    /**
     * 输入的文本
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The counter is rewritten as plain "length/120" first and then recoloured, e.g. 15
            // characters give "15/120".
            String content = edit.getEditableText().toString();
            num.setText(content.length() + "/120");
            setNum();
        }
    };
    private TextView num;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    private RadioButton radioButton4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle(R.string.feedback_suggestion);
        feedbackType = findViewById(R.id.feedback_type);
        edit = findViewById(R.id.edit);
        num = findViewById(R.id.num);
        radioButton1 = findViewById(R.id.type_1);
        radioButton2 = findViewById(R.id.type_2);
        radioButton3 = findViewById(R.id.type_3);
        radioButton4 = findViewById(R.id.type_4);
        findViewById(R.id.submit).setOnClickListener(this);
        setNum();
        edit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                int userId = Prefs.getInstance(this).getUserId();
                String content = edit.getEditableText().toString();
                // An empty text stops the submit with a toast, and nothing is sent.
                if (TextUtils.isEmpty(content)) {
                    Toast("请填写反馈建议");
                    return;
                }
                // The first checked button in this order decides the category; if none is checked,
                // an empty string is sent.
                String type = "";
                if (radioButton1.isChecked()) {
                    type = "内容建议";
                } else if (radioButton2.isChecked()) {
                    type = "讲师建议";
                } else if (radioButton3.isChecked()) {
                    type = "投诉建议";
                } else if (radioButton4.isChecked()) {
                    type = "其它";
                }
                // The save runs without blocking, and its outcome arrives later in onMessage
                // tagged with CMD_SAVE_ADVICE.
                TJProtocol.getInstance(this).saveIhzAdvice(userId, content, type, CMD_SAVE_ADVICE);
                break;
        }
    }

    /**
     * The counter text must contain "/": indexOf would return -1 and setSpan would throw. In
     * onCreate this runs on the layout's initial counter text. For "15/120" the first span colours
     * 0-2 pink and the second colours 2-6 grey.
     */
    private void setNum() {
        String text = num.getText().toString().trim();
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFA1A1")), 0, text.indexOf("/"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#979797")), text.indexOf("/"), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        num.setText(ss);
    }

    @Override
    public void onMessage(ResponseInfo responseInfo) {
        // Any reply that is not OK hides the loading view and shows its error, whatever its
        // command; an OK reply with another command is ignored.
        if (responseInfo.getCode() == ResponseInfo.OK) {
            if (CMD_SAVE_ADVICE.equals(responseInfo.getCmd())) {
                loading.dismiss();
                startActivity(new Intent(this, FeedBackFinshActivity.class));
                finish();
            }
        } else {
            loading.dismiss();
            Toast(responseInfo.getError());
        }
    }
}
