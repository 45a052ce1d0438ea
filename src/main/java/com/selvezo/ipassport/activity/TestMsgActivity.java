package com.selvezo.ipassport.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.adapter.MsgTestAdapter;
import com.selvezo.ipassport.json.ResponseInfoMessage;
import com.selvezo.ipassport.utils.Prefs;

/**
 * 成绩消息
 * PassportMsgActivity for the test result messages passed in under "KEY_MSG": it marks every one
 * of them as read, both locally and on the server, and lists them with MsgTestAdapter's rows.
 */
public class TestMsgActivity extends PassportMsgActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.test_msg_title);
        ResponseInfoMessage res = (ResponseInfoMessage) getIntent().getSerializableExtra(Prefs.KEY_MSG);
        if (res != null && res.getData() != null && res.getData().size() > 0) {
            ((ListView) findViewById(R.id.list)).setAdapter(new MsgTestAdapter(this, res.getData()));
        }
    }
}
