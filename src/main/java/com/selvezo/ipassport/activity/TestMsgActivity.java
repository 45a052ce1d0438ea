package com.selvezo.ipassport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.adapter.MsgTestAdapter;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.json.JpushMessage;
import com.selvezo.ipassport.json.ResponseInfoMessage;
import com.selvezo.ipassport.utils.DbUtils;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.ws.TJProtocol;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 成绩消息
 * Lists the test result messages passed in under "KEY_MSG" and marks every one of them as read,
 * both locally and on the server.
 */
public class TestMsgActivity extends HeaderActivity {

    private final String CMD_MSG_UPDATE = getClass().getName() + "CMD_MSG_UPDATE";

    private ListView list;

    private List<JpushMessage> messageList;

    private MsgTestAdapter msgTestAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passport_msg);
        list = (ListView) findViewById(R.id.list);

        setTitle(R.string.test_msg_title);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                ResponseInfoMessage res = (ResponseInfoMessage) bundle.getSerializable(Prefs.KEY_MSG);
                if (res != null) {
                    messageList = res.getData();
                }
            }
        }
        if (messageList != null && messageList.size() > 0) {
            if (msgTestAdapter == null) {
                msgTestAdapter = new MsgTestAdapter(this, messageList);
                list.setAdapter(msgTestAdapter);
            } else {
                msgTestAdapter.setMessageList(messageList);
                msgTestAdapter.notifyDataSetChanged();
            }
            // Each shown message gets status 1 and the current time, locally and on the server.
            for (JpushMessage message : messageList) {
                JpushMessage jpushMessage = DbUtils.getMessgeById(this, message.getId());
                if (jpushMessage != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(System.currentTimeMillis());
                    jpushMessage.setMessageStatus(1);
                    jpushMessage.setLastModified(sdf.format(date));
                    DbUtils.updateMessge(this, jpushMessage);
                    TJProtocol.getInstance(TestMsgActivity.this).updateMessageStatus(Prefs.getInstance(this).getUserId(), jpushMessage.getId(), sdf.format(date), CMD_MSG_UPDATE);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(System.currentTimeMillis());
                    message.setMessageStatus(1);
                    message.setLastModified(sdf.format(date));
                    DbUtils.saveMessge(this, message);
                    TJProtocol.getInstance(TestMsgActivity.this).updateMessageStatus(Prefs.getInstance(this).getUserId(), message.getId(), sdf.format(date), CMD_MSG_UPDATE);
                }
            }
            reducingMessageCount();
        }
    }

    /**
     * Puts the number of the current user's unread stored messages on the launcher badge.
     */
    private void reducingMessageCount() {
        List<JpushMessage> messgeList = DbUtils.getMessges(this, Prefs.getInstance(this).getUserId());
        int unreadCount = 0;
        if (messgeList != null && messgeList.size() > 0) {
            for (int s = 0; s < messgeList.size(); s++) {
                JpushMessage jpushMessage = messgeList.get(s);
                if (jpushMessage.getMessageStatus() == 0) {
                    unreadCount++;
                }
            }
            ShortcutBadger.applyCount(this, unreadCount);
        } else {
            ShortcutBadger.applyCount(this, 0);
        }
    }

    /**
     * A successful status update needs no UI change; only failures are reported.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ResponseInfoMessage resp) {
        if (resp.getCode() == 0) {
            if (CMD_MSG_UPDATE.equals(resp.getCmd())) {

            }
        } else {
            Toast(resp.getMsg());
        }
    }
}
