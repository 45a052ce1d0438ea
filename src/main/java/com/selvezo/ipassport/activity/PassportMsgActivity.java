/*
 * Shows the push messages handed over in the Intent as a `ResponseInfoMessage` under
 * `Prefs.KEY_MSG`. Every listed message is marked read in the local database and reported as read
 * to the server. The launcher badge is then recomputed from what remains unread. Server replies
 * arrive via an EventBus subscriber on the main thread. Only failures surface, as a Toast.
 */
package com.selvezo.ipassport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.adapter.MsgPassportAdapter;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.json.JpushMessage;
import com.selvezo.ipassport.json.ResponseInfoMessage;
import com.selvezo.ipassport.utils.Constants;
import com.selvezo.ipassport.utils.DbUtils;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.ws.TJProtocol;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PassportMsgActivity extends HeaderActivity {

    /**
     * Prefixing the class name keeps this command tag distinct from other screens' tags that share
     * the same response channel.
     */
    private final String CMD_MSG_UPDATE = getClass().getName() + "CMD_MSG_UPDATE";

    private ListView list;

    private List<JpushMessage> messageList;

    private MsgPassportAdapter msgPassportAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passport_msg);
        list = findViewById(R.id.list);

        setTitle(R.string.passport_message);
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
        // With no extras or an empty list nothing is shown, marked or re-counted.
        if (messageList != null && messageList.size() > 0) {
            if (msgPassportAdapter == null) {
                msgPassportAdapter = new MsgPassportAdapter(this, messageList);
                list.setAdapter(msgPassportAdapter);
            } else {
                msgPassportAdapter.setMessageList(messageList);
                msgPassportAdapter.notifyDataSetChanged();
            }
            // Each message gets the same current timestamp, formatted as "yyyy-MM-dd HH:mm:ss",
            // both locally and in the server call. A stored copy is updated in place; a message
            // absent from the database is saved as new, already marked read.
            for (JpushMessage message : messageList) {
                JpushMessage jpushMessage = DbUtils.getMessgeById(this, message.getId());
                if (jpushMessage != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(System.currentTimeMillis());
                    jpushMessage.setMessageStatus(Constants.MessageReadStatus.STATUS_MSG_READED);
                    jpushMessage.setLastModified(sdf.format(date));
                    DbUtils.updateMessge(this, jpushMessage);
                    TJProtocol.getInstance(PassportMsgActivity.this).updateMessageStatus(Prefs.getInstance(this).getUserId(), jpushMessage.getId(), sdf.format(date), CMD_MSG_UPDATE);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(System.currentTimeMillis());
                    message.setMessageStatus(Constants.MessageReadStatus.STATUS_MSG_READED);
                    message.setLastModified(sdf.format(date));
                    DbUtils.saveMessge(this, message);
                    TJProtocol.getInstance(PassportMsgActivity.this).updateMessageStatus(Prefs.getInstance(this).getUserId(), message.getId(), sdf.format(date), CMD_MSG_UPDATE);
                }
            }
            // Runs after the loop so the badge count already excludes the messages just marked
            // read.
            reducingMessageCount();
        }

    }

    /**
     * Counts the user's stored messages still flagged unread and writes that number to the
     * launcher badge. Example: 3 unread of 10 stored sets the badge to 3. An empty or null result
     * sets it to 0.
     */
    private void reducingMessageCount() {
        List<JpushMessage> storedMessages = DbUtils.getMessges(this, Prefs.getInstance(this).getUserId());
        int unreadCount = 0;
        if (storedMessages != null && storedMessages.size() > 0) {
            for (int s = 0; s < storedMessages.size(); s++) {
                JpushMessage jpushMessage = storedMessages.get(s);
                if (jpushMessage.getMessageStatus() == Constants.MessageReadStatus.STATUS_MSG_UNREAD) {
                    unreadCount++;
                }
            }
            if (unreadCount == 0) {
                ShortcutBadger.applyCount(this, 0);
            } else if (unreadCount < 100) {
                ShortcutBadger.applyCount(this, unreadCount);
            } else {
                ShortcutBadger.applyCount(this, unreadCount);
            }
        } else {
            ShortcutBadger.applyCount(this, 0);
        }
    }

    /**
     * Delivered on the main thread, so the Toast can run directly. Code 0 is success; a successful
     * read-status update needs no further action.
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
