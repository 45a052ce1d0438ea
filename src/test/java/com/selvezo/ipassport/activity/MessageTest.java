/*
 * Robolectric tests of the feedback form and the message center: unread counts on three screens,
 * groups of events, read status shared between the phone's database and the server, a fallback to
 * stored messages when the server is unreachable, and the empty view. Tests create events
 * themselves through TJProtocol, TJProtocolIHome and TestBackend.admin. Each call is given a tag,
 * and Replies waits on the EventBus for the reply matching that tag before the next step. Screens
 * reload their messages on resume, so pause().resume() stands for the user returning to a screen.
 */
package com.selvezo.ipassport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvezo.ipassport.AppTest;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.TestBackend;
import com.selvezo.ipassport.json.JpushMessage;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.json.ResponseInfoMessage;
import com.selvezo.ipassport.provider.InternalProvider;
import com.selvezo.ipassport.receiver.WatchDogReceiver;
import com.selvezo.ipassport.utils.DbUtils;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.ws.TJProtocolIHome;
import com.selvezo.ipassport.ws.TJProtocol;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MessageTest extends AppTest {

    /**
     * Answers for the module-3 exam, one option per question, that produce the passed-exam result
     * message seen in the center's third row.
     */
    private static final String ANSWERS_MODULE_3 = "[{\"questionTypeId\":301,\"option\":\"B\",\"type\":0},"
            + "{\"questionTypeId\":302,\"option\":\"A\",\"type\":0},{\"questionTypeId\":303,\"option\":\"B\",\"type\":0}]";

    @Test
    public void feedbackIsSentWithItsType() throws Exception {
        // loginAs returns the controller rather than the activity, so the main screen can be
        // paused and resumed later.
        ActivityController<MainActivity2> main = loginAs(USER_A, PASSWORD);
        click(main.get(), R.id.img_header_large);
        ActivityController<BasicInfoActivity> info = open(main.get(), BasicInfoActivity.class);
        click(info.get(), R.id.feedback_suggestion_layout);
        FeedBackActivity feedback = next(info.get(), FeedBackActivity.class);

        click(feedback, R.id.submit);
        // Submitting with an empty text is refused with a toast.
        waitForToast("请填写反馈建议");

        type(feedback, R.id.edit, "课程很实用");
        Spanned num = (Spanned) ((TextView) feedback.findViewById(R.id.num)).getText();
        // Five characters typed against a limit of 120.
        assertEquals("5/120", num.toString());
        ForegroundColorSpan[] spans = num.getSpans(0, num.length(), ForegroundColorSpan.class);
        // The first span colours only the typed count: in "5/120" it ends at 1, after the single
        // digit. The second span runs on to the end of the text.
        assertEquals(0xFFFFA1A1, spans[0].getForegroundColor());
        assertEquals(1, num.getSpanEnd(spans[0]));
        assertEquals(0xFF979797, spans[1].getForegroundColor());
        assertEquals(num.length(), num.getSpanEnd(spans[1]));

        // The type chosen here is stored as the message's advice type, which is checked at the
        // end.
        click(feedback, R.id.type_3);
        click(feedback, R.id.submit);
        FeedBackFinshActivity done = next(feedback, FeedBackFinshActivity.class);
        assertTrue(feedback.isFinishing());
        click(done, R.id.done);
        assertTrue(done.isFinishing());

        // Back on the personal center, the stand-in's message for the feedback is fetched and stored.
        info.pause().resume();
        int userId = Prefs.getInstance(feedback).getUserId();
        waitUntil(() -> DbUtils.getMessges(feedback, userId).size() == 1);
        JpushMessage sent = DbUtils.getMessges(feedback, userId).get(0);
        // Type 1 marks a feedback message; the message-center test finds the feedback by the same
        // value.
        assertEquals(1, sent.getMessageType());
        assertEquals("课程很实用", sent.getMessageContent());
        assertEquals("投诉建议", sent.getAdviceType());
    }

    @Test
    public void messageCenterShowsTheEventsAndMarksThemRead() throws Exception {
        ActivityController<MainActivity2> main = loginAs(USER_A, PASSWORD);
        Context ctx = main.get();
        int userId = Prefs.getInstance(ctx).getUserId();
        // Registered before any call is made, so no reply can be missed.
        Replies replies = new Replies();
        TJProtocol protocol = TJProtocol.getInstance(ctx);
        protocol.saveIhzAdvice(userId, "希望增加视频课程", "内容建议", "advice");
        replies.await("advice");
        protocol.saveAnswer(userId, 3, ANSWERS_MODULE_3, "exam");
        replies.await("exam");
        // The address is added and then listed again, because requestPassport needs the id the
        // server gave it.
        TJProtocolIHome.getInstance(ctx).addUserAddress(userId, "张三", USER_A, 111, 11, 1, "东长安街1号", true);
        replies.await(TJProtocolIHome.ADD_USER_ADDRESS);
        TJProtocolIHome.getInstance(ctx).getUserAddress("addresses");
        int addressId = ((ResponseInfo) replies.await("addresses")).getAddressInfos().get(0).getId();
        protocol.requestPassport(userId, addressId, 1, "apply");
        replies.await("apply");
        // Status 1 approves the application, which adds a second passport event.
        TestBackend.admin("apply?phone=" + USER_A + "&status=1");

        // Submitted, approved, exam passed; the feedback itself is read.
        main.pause().resume();
        TextView mainBadge = main.get().findViewById(R.id.number);
        // Three unread: submitted, approved and the exam result; the feedback was read when it was
        // stored.
        waitUntil(() -> mainBadge.getVisibility() == View.VISIBLE && "3".equals(mainBadge.getText().toString()));
        // The feedback, already seen and stored, is answered.
        JpushMessage advice = DbUtils.getMessges(ctx, userId).stream().filter(m -> m.getMessageType() == 1).findFirst().get();
        // The reply text is URL-encoded because it travels in the admin query string.
        TestBackend.admin("reply?id=" + advice.getId() + "&text=" + URLEncoder.encode("已在安排", "UTF-8"));

        click(main.get(), R.id.img_header_large);
        ActivityController<BasicInfoActivity> info = open(main.get(), BasicInfoActivity.class);
        TextView infoBadge = info.get().findViewById(R.id.number);
        // Four now: the three before plus the unread reply to the feedback.
        waitUntil(() -> infoBadge.getVisibility() == View.VISIBLE && "4".equals(infoBadge.getText().toString()));

        click(info.get(), R.id.msg);
        ActivityController<TitleMsgActivity> center = open(info.get(), TitleMsgActivity.class);
        ListView rows = center.get().findViewById(R.id.list);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        // One row per group. The passport group counts 2 unread (submitted and approved) and is
        // titled by its newest event; feedback and exam each count 1.
        String[] titles = {"护照申请已通过", "意见反馈", "合格"};
        String[] unread = {"2", "1", "1"};
        List<Class<? extends Activity>> screens = List.of(PassportMsgActivity.class, FeedBackMsgActivity.class, TestMsgActivity.class);
        int[] sizes = {2, 1, 1};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], text(row(rows, i), R.id.title));
            assertEquals(unread[i], badge(rows, i));
            row(rows, i).performClick();
            Activity group = next(center.get(), screens.get(i));
            ListView items = group.findViewById(R.id.list);
            assertEquals(sizes[i], items.getAdapter().getCount());
            assertEquals(titles[i], text(row(items, 0), R.id.title));
            // For the feedback row the reply text is shown as the item's content.
            if (i == 1) {
                assertEquals("已在安排", text(row(items, 0), R.id.content));
            }
        }

        center.pause().resume();
        // Opening each group marked its messages read. Each screen hides a zero count its own way:
        // an empty badge in the center, GONE on the personal center, INVISIBLE on the main screen.
        waitUntil(() -> badge(rows, 0).isEmpty() && badge(rows, 1).isEmpty() && badge(rows, 2).isEmpty());
        info.pause().resume();
        waitUntil(() -> infoBadge.getVisibility() == View.GONE);
        main.pause().resume();
        waitUntil(() -> mainBadge.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void eitherSidesReadStatusWinsAndReachesTheStandIn() throws Exception {
        ActivityController<MainActivity2> main = loginAs(USER_A, PASSWORD);
        Context ctx = main.get();
        int userId = Prefs.getInstance(ctx).getUserId();
        Replies replies = new Replies();
        TJProtocol.getInstance(ctx).saveIhzAdvice(userId, "字幕太小", "其它", "advice");
        replies.await("advice");
        TJProtocol.getInstance(ctx).saveAnswer(userId, 3, "[]", "exam");
        replies.await("exam");
        // Creating the center loads both messages from the server and stores them.
        ActivityController<TitleMsgActivity> center = Robolectric.buildActivity(TitleMsgActivity.class).setup();
        waitUntil(() -> DbUtils.getMessges(ctx, userId).size() == 2);

        // Stored: the feedback unread (read on the server), the result read here while its status
        // update was lost.
        for (JpushMessage m : DbUtils.getMessges(ctx, userId)) {
            // Type 2, the exam result, is set read only on the phone, and the feedback is set
            // unread.
            m.setMessageStatus(m.getMessageType() == 2 ? 1 : 0);
            DbUtils.updateMessge(ctx, m);
        }
        center.pause().resume();
        ListView rows = center.get().findViewById(R.id.list);
        replies.await("CMD_MSG_UPDATE");
        // Two status updates are sent to the server, one for each message, and afterwards both
        // rows show no count: a message read on either side counts as read.
        waitUntil(() -> replies.count("CMD_MSG_UPDATE") == 2);
        assertEquals("", badge(rows, 0));
        assertEquals("", badge(rows, 1));

        // Without the stored copies only the stand-in's status counts: both are read there now.
        ctx.getContentResolver().delete(InternalProvider.URI_MESSAGE, null, null);
        center.pause().resume();
        waitUntil(() -> DbUtils.getMessges(ctx, userId).size() == 2);
        assertEquals("", badge(rows, 0));
        assertEquals("", badge(rows, 1));
    }

    @Test
    public void unreachableStandInShowsTheStoredMessagesNewestFirst() throws Exception {
        ActivityController<MainActivity2> main = loginAs(USER_A, PASSWORD);
        Context ctx = main.get();
        int userId = Prefs.getInstance(ctx).getUserId();
        // The older one was read after the newer one arrived; another user's message is not shown.
        DbUtils.saveMessge(ctx, message(901, userId, "护照申请已提交", "2024-01-01 10:00:00", "2024-03-01 10:00:00", 1));
        DbUtils.saveMessge(ctx, message(902, userId, "护照申请已通过", "2024-02-01 10:00:00", "2024-02-01 10:00:00", 0));
        DbUtils.saveMessge(ctx, message(903, userId + 1, "别人的消息", "2024-04-01 10:00:00", "2024-04-01 10:00:00", 0));

        // The broadcast tells WatchDogReceiver that the server changed, and idle() lets it run.
        // The explicit component sends the broadcast straight to that receiver.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(Prefs.PREF_SERVER, "127.0.0.1:1").commit();
        ctx.sendBroadcast(new Intent(WatchDogReceiver.ACTION_CHANGE_SERVER)
                .setComponent(new ComponentName(ctx, WatchDogReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();

        TitleMsgActivity center = Robolectric.buildActivity(TitleMsgActivity.class).setup().get();
        ListView rows = center.findViewById(R.id.list);
        waitUntil(() -> rows.getAdapter() != null);
        // Both stored messages of this user form one group row; the other user's message is left
        // out.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("护照申请已通过", text(row(rows, 0), R.id.title));
        // The row's time is the newest event's creation time shown without seconds.
        assertEquals("2024-02-01 10:00", text(row(rows, 0), R.id.time));
        // Only the newer message is still unread, so the group counts 1.
        assertEquals("1", badge(rows, 0));
    }

    @Test
    public void noMessagesShowTheEmptyView() throws Exception {
        // The second account has no messages, so the list is hidden and the empty view shown.
        loginAs(USER_B, PASSWORD);
        TitleMsgActivity center = Robolectric.buildActivity(TitleMsgActivity.class).setup().get();
        View empty = center.findViewById(R.id.empty);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, center.findViewById(R.id.list).getVisibility());
    }

    /** Collects the protocol's replies, as the screens receive them, for calls the test makes itself. */
    public static class Replies {
        /**
         * One entry per reply received: its command, its code and the reply itself.
         */
        private final List<Object[]> got = new ArrayList<>();

        Replies() {
            EventBus.getDefault().register(this);
        }

        /**
         * Handlers run on the main thread as the main looper runs, like the screens' own handlers.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void on(ResponseInfo r) {
            got.add(new Object[]{r.getCmd(), r.getCode(), r});
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void on(ResponseInfoMessage r) {
            got.add(new Object[]{r.getCmd(), r.getCode(), r});
        }

        /**
         * Commands are matched by suffix, because the command strings carry a prefix before the
         * tag the caller gave.
         */
        int count(String cmd) {
            return (int) got.stream().filter(g -> ((String) g[0]).endsWith(cmd)).count();
        }

        /**
         * Returns the first matching reply ever received, after checking its code is 0; a tag used
         * twice would give back the earlier reply.
         */
        Object await(String cmd) {
            waitUntil(() -> count(cmd) > 0);
            Object[] reply = got.stream().filter(g -> ((String) g[0]).endsWith(cmd)).findFirst().get();
            assertEquals(0, reply[1]);
            return reply[2];
        }
    }

    /** A row's unread count, or "" when the count is hidden. */
    private static String badge(ListView list, int position) {
        TextView number = row(list, position).findViewById(R.id.number);
        return number.getVisibility() == View.VISIBLE ? number.getText().toString() : "";
    }

    /**
     * A stored message whose content repeats its title.
     */
    private static JpushMessage message(int id, int userId, String title, String created, String modified, int status) {
        JpushMessage m = new JpushMessage();
        m.setId(id);
        m.setUserId(userId);
        m.setMessageTitle(title);
        m.setMessageContent(title);
        m.setCreationTime(created);
        m.setLastModified(modified);
        m.setMessageStatus(status);
        return m;
    }
}
