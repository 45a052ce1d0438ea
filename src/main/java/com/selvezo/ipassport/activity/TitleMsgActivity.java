/*
 * Shows the signed-in user's message center: each time the screen resumes it requests the user's
 * messages and shows a loading dialog until a reply arrives through onMessage. A successful reply
 * is merged into the local database, with read-state differences reported back to the server. A
 * failed reply falls back to the messages stored locally for the user. Either way the list is
 * sorted by creation time, newest string first, shown in the adapter or replaced by the empty
 * view, and the launcher badge is set to the unread count.
 */
package com.selvezo.ipassport.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.adapter.MsgTitleAdapter;
import com.selvezo.ipassport.base.HeaderActivity;
import com.selvezo.ipassport.json.JpushMessage;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.json.ResponseInfoMessage;
import com.selvezo.ipassport.utils.Constants;
import com.selvezo.ipassport.utils.DbUtils;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.ws.TJProtocol;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TitleMsgActivity extends HeaderActivity {
    /**
     * Command tags are built from the class name, so replies can be matched to the requests this
     * screen sent and other replies are ignored.
     */
    private final String CMD_MSG_USER_ID = getClass().getName() + "CMD_MSG_USER_ID";
    private final String CMD_MSG_UPDATE = getClass().getName() + "CMD_MSG_UPDATE";
    private ListView list;
    private MsgTitleAdapter msgTitleAdapter;
    private TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_msg);
        list = findViewById(R.id.list);
        empty = findViewById(R.id.empty);
        setTitle(R.string.message_center);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loading.show();
        // Runs on every resume, not only the first, so the list and badge refresh whenever the
        // user comes back to this screen.
        TJProtocol.getInstance(this).getMessageByUserId(Prefs.getInstance(this).getUserId(), CMD_MSG_USER_ID);
    }

    /**
     * 收到消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(ResponseInfoMessage data) {
        // A code of 0 means the server list arrived; any other code takes the local-database
        // fallback below.
        if (data.getCode() == 0) {
            if (CMD_MSG_USER_ID.equals(data.getCmd())) {
                loading.dismiss();
                List<JpushMessage> messages = data.getData();
                //更新本地消息
                if (messages != null && messages.size() > 0) {
                    int count = 0;
                    for (int i = 0; i < messages.size(); i++) {
                        // Each server message is looked up locally by id: unknown ones are saved,
                        // known ones only have their read status compared.
                        JpushMessage savedMessage = DbUtils.getMessgeById(this, messages.get(i).getId());
                        if (savedMessage == null) {
                            DbUtils.saveMessge(this, messages.get(i));
                        } else {
                            if (savedMessage.getMessageStatus() != messages.get(i).getMessageStatus()) {
                                // When the stored and server statuses differ, the server copy is
                                // marked read and given the stored timestamp, and the stored
                                // message's id and timestamp are sent to the server under
                                // CMD_MSG_UPDATE.
                                messages.get(i).setMessageStatus(Constants.MessageReadStatus.STATUS_MSG_READED);
                                messages.get(i).setLastModified(savedMessage.getLastModified());
                                TJProtocol.getInstance(this).updateMessageStatus(Prefs.getInstance(this).getUserId(), savedMessage.getId(), savedMessage.getLastModified(), CMD_MSG_UPDATE);
                            }
                        }
                        // Counting happens after the status merge, so a message just forced to
                        // read is not counted as unread.
                        if (messages.get(i).getMessageStatus() == Constants.MessageReadStatus.STATUS_MSG_UNREAD) {
                            count++;
                        }
                    }
                    //设置桌面
                    if (count == 0) {
                        ShortcutBadger.applyCount(this, 0);
                    } else if (count < 100) {
                        ShortcutBadger.applyCount(this, count);
                    } else {
                        ShortcutBadger.applyCount(this, count);
                    }
                }
                // Runs even when the server list is null or empty, and then the empty view is
                // shown and the badge cleared.
                List<JpushMessage> sortedMessages = getMessageList(messages);
                if (sortedMessages != null && sortedMessages.size() > 0) {
                    empty.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                    // The adapter is created on the first reply and then reused, with its list
                    // swapped and the view notified.
                    if (msgTitleAdapter == null) {
                        msgTitleAdapter = new MsgTitleAdapter(this, sortedMessages);
                        list.setAdapter(msgTitleAdapter);
                    } else {
                        msgTitleAdapter.setMessageList(sortedMessages);
                        msgTitleAdapter.notifyDataSetChanged();
                    }
                } else {
                    list.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                    //清除桌面
                    ShortcutBadger.applyCount(this, 0);
                }
            } else if (CMD_MSG_UPDATE.equals(data.getCmd())) {

            }
        } else {
            loading.dismiss();
            if (CMD_MSG_USER_ID.equals(data.getCmd())) {
                // The local fallback runs only for the message-list command; for any other failing
                // command except CMD_MSG_UPDATE the error text is toasted.
                List<JpushMessage> messages = DbUtils.getMessges(this, Prefs.getInstance(this).getUserId());
                List<JpushMessage> sortedMessages = getMessageList(messages);
                if (sortedMessages != null && sortedMessages.size() > 0) {
                    empty.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                    if (msgTitleAdapter == null) {
                        msgTitleAdapter = new MsgTitleAdapter(this, sortedMessages);
                        list.setAdapter(msgTitleAdapter);
                    } else {
                        msgTitleAdapter.setMessageList(sortedMessages);
                        msgTitleAdapter.notifyDataSetChanged();
                    }
                    //设置桌面
                    int count = 0;
                    for (int i = 0; i < sortedMessages.size(); i++) {
                        if (sortedMessages.get(i).getMessageStatus() == Constants.MessageReadStatus.STATUS_MSG_UNREAD) {
                            count++;
                        }
                    }
                    if (count == 0) {
                        ShortcutBadger.applyCount(this, 0);
                    } else if (count < 100) {
                        ShortcutBadger.applyCount(this, count);
                    } else {
                        ShortcutBadger.applyCount(this, count);
                    }
                } else {
                    list.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                    //清除桌面
                    ShortcutBadger.applyCount(this, 0);
                }
            } else if (CMD_MSG_UPDATE.equals(data.getCmd())) {

            } else {
                this.Toast(data.getMsg());
            }
        }
    }

    /**
     * 排序
     */
    private List<JpushMessage> getMessageList(List<JpushMessage> messages) {
        if (messages == null) {
            return null;
        }
        // Sorts the given list in place and returns that same list, so callers see the reordering
        // on their own reference.
        Collections.sort(messages, new CreationTimeComparator());
        return messages;
    }

    /**
     * 排序
     */
    public static class CreationTimeComparator implements Comparator<JpushMessage> {
        @Override
        public int compare(JpushMessage lhs, JpushMessage rhs) {
            String date1 = lhs.getCreationTime();
            String date2 = rhs.getCreationTime();
            // A message without a time sorts after those with one.
            if (date1 == null || date2 == null) {
                return date1 == null ? (date2 == null ? 0 : 1) : -1;
            }
            // Arguments are reversed, so strings that sort later come first; for example "b" is
            // placed before "a".
            return date2.compareTo(date1);
        }
    }

    @Override
    public void onMessage(ResponseInfo data) {
        // This second handler takes the base ResponseInfo type, separate from the
        // ResponseInfoMessage subscriber above.
        super.onMessage(data);
        if (data.getCode() == ResponseInfo.OK) {
            if (Prefs.KEY_CMD_MSG.equals(data.getCmd())) {
                // A reply tagged with Prefs.KEY_CMD_MSG triggers a new request for the message
                // list, which arrives again through the subscriber above.
                TJProtocol.getInstance(this).getMessageByUserId(Prefs.getInstance(this).getUserId(), CMD_MSG_USER_ID);
            }
        } else {
            loading.dismiss();
            this.Toast(data.getError());
        }
    }
}
