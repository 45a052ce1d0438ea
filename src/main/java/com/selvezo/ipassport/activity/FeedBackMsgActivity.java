/*
 * Shows a list of push messages handed over in the launching intent's extras, marks each one as
 * read both in the local database and on the server, then recomputes the app icon badge from the
 * stored messages. Data moves from the serialized ResponseInfoMessage into the list adapter, then
 * through DbUtils and TJProtocol once per message. Server replies come back on the main thread
 * through onMessage; only failed replies reach the user, as a toast.
 */
package com.selvezo.ipassport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.adapter.MsgFeedBackAdapter;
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

public class FeedBackMsgActivity extends HeaderActivity {

    /**
     * Command tag built from the class name, so replies to this screen's status updates can be
     * told apart from replies to other requests on the shared event stream.
     */
    private final String CMD_MSG_UPDATE = this.getClass().getName() + "CMD_MSG_UPDATE";
    private ListView list;
    private MsgFeedBackAdapter msgFeedBackAdapter;
    private List<JpushMessage> messageList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_msg);
        list = findViewById(R.id.list);
        setTitle(R.string.feedback_message);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                ResponseInfoMessage responseInfoMessage = (ResponseInfoMessage) bundle.getSerializable(Prefs.KEY_MSG);
                if (responseInfoMessage != null) {
                    messageList = responseInfoMessage.getData();
                }
            }
        }
        // Everything below runs only when at least one message arrived; with a null or empty list
        // the screen stays empty and the badge is not touched.
        if (messageList != null && messageList.size() > 0) {
            if (msgFeedBackAdapter == null) {
                msgFeedBackAdapter = new MsgFeedBackAdapter(this, messageList);
                list.setAdapter(msgFeedBackAdapter);
            } else {
                msgFeedBackAdapter.setMessageList(messageList);
                msgFeedBackAdapter.notifyDataSetChanged();
            }
            //当前信息设置为已读，不会影响列表
            for (JpushMessage jpush : messageList) {
                // If a stored copy exists it is the one updated, so its other stored fields are
                // kept; otherwise the incoming message itself is marked and inserted.
                JpushMessage jpushMessage = DbUtils.getMessgeById(this, jpush.getId());
                if (jpushMessage != null) {
                    // Local-time timestamp in year-month-day hour:minute:second form; the same
                    // Date is formatted for the stored last-modified value and for the server
                    // call, so both get the same string.
                    SimpleDateFormat sDateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(System.currentTimeMillis());

                    jpushMessage.setMessageStatus(Constants.MessageReadStatus.STATUS_MSG_READED);
                    jpushMessage.setLastModified(sDateFormat.format(date));
                    DbUtils.updateMessge(this, jpushMessage);
                    // The call does not wait; its reply arrives later in onMessage, tagged with
                    // CMD_MSG_UPDATE.
                    TJProtocol.getInstance(this).updateMessageStatus(Prefs.getInstance(this).getUserId(), jpushMessage.getId(), sDateFormat.format(date), CMD_MSG_UPDATE);
                } else {
                    SimpleDateFormat sDateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(System.currentTimeMillis());
                    jpush.setMessageStatus(Constants.MessageReadStatus.STATUS_MSG_READED);
                    jpush.setLastModified(sDateFormat.format(date));
                    DbUtils.saveMessge(this, jpush);
                    TJProtocol.getInstance(this).updateMessageStatus(Prefs.getInstance(this).getUserId(), jpush.getId(), sDateFormat.format(date), CMD_MSG_UPDATE);
                }

            }
              /* 设置角标为当前未读数*/
            List<JpushMessage> jpushMessageList = DbUtils.getMessges(this, Prefs.getInstance(this).getUserId());
            // The count covers all of this user's stored messages, not just the ones shown, and it
            // already includes the read marks written above; for example, 5 stored with the 3
            // shown now read and 1 read earlier gives a badge of 1.
            if (jpushMessageList != null && jpushMessageList.size() > 0) {
                int unreadCount = 0;
                for (int j = 0; j < jpushMessageList.size(); j++) {
                    if (jpushMessageList.get(j).getMessageStatus() == Constants.MessageReadStatus.STATUS_MSG_UNREAD) {
                        unreadCount++;
                    }
                }
                // Every nonzero count goes to the badge unchanged, so 150 unread shows 150.
                if (unreadCount == 0) {
                    ShortcutBadger.applyCount(this, 0);
                } else if (unreadCount < 100) {
                    ShortcutBadger.applyCount(this, unreadCount);
                } else {
                    ShortcutBadger.applyCount(this, unreadCount);
                }

            } else {
                // No stored messages for the user clears the badge.
                ShortcutBadger.applyCount(this, 0);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ResponseInfoMessage responseInfoMessage) {
        // Code 0 means success; a failed reply of any command shows the server's message.
        if (responseInfoMessage.getCode() == 0) {
            if (CMD_MSG_UPDATE.equals(responseInfoMessage.getCmd())) {

            }
        } else {
            Toast(responseInfoMessage.getMsg());
        }
    }
}
