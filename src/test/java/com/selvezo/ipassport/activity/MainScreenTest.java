/*
 * Robolectric tests that log in through the shared AppTest helpers and then drive MainActivity2:
 * the course-module list and its header links, the unread-message badge, the app-update dialogs
 * with their download, and the MainService it starts. Most tests call settle() after each step, so
 * the protocol's replies reach the screen before any view is read. Some tests first set server
 * state through TestBackend.admin. The download tests replace the AsyncTask executor with a list,
 * so the test chooses when each download thread runs. pull() imitates a finger's swipe, because
 * the refresh only starts from a real gesture.
 */
package com.selvezo.ipassport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvezo.ipassport.AppTest;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.TestBackend;
import com.selvezo.ipassport.base.BaseRecyclerAdapter;
import com.selvezo.ipassport.json.IhzCourseModule;
import com.selvezo.ipassport.json.JpushMessage;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.task.MainService;
import com.selvezo.ipassport.utils.DbUtils;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.ws.TJProtocol;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The main screen, the app update and the background service. */
public class MainScreenTest extends AppTest {
    /**
     * The Robolectric application, used to reach the shadowed package manager, the broadcasts
     * sent, the activities started and the external files folder.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test; the cast to Map is what lets the cache be emptied through the
     * AppTest field helper.
     */
    @Before
    public void clearFileProviderRoots() throws Exception {
        // FileProvider keeps its roots from an earlier test's folders in a static cache.
        ((Map<?, ?>) field(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void mainScreenShowsTheModulesAndLeadsOn() throws Exception {
        // login returns the main screen already created; settle() lets the course-list reply
        // arrive before the header and rows are read.
        MainActivity2 main = login(USER_A, PASSWORD);
        settle();
        // The name and the medal count both come from the same course-list reply.
        assertEquals("张三", text(main, R.id.user_name));
        assertEquals("1枚勋章", text(main, R.id.user_description));
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Modules 1-3 are online; 4 is offline without a medal, so it is left out.
        assertEquals(3, list.getAdapter().getItemCount());
        // Each row reads watched/total chapters, so module 1 starts with 2 of its 3 chapters
        // watched; the third row has no count and shows the not-open label instead.
        assertEquals("2/共3章节", rowText(list, 0));
        assertEquals("0/共2章节", rowText(list, 1));
        assertEquals("暂未开放", rowText(list, 2));
        // INVISIBLE rather than GONE is how this screen hides the badge when nothing is unread; a
        // later test checks for the same value.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.number).getVisibility());
        // The stand-in has version 1, the manifest's versionCode: no update dialog.
        assertTrue(ShadowDialog.getShownDialogs().stream().allMatch(d -> d.findViewById(R.id.left_button) == null
                && d.findViewById(R.id.my_progress) == null));

        // The chapter not yet watched is watched elsewhere; a pull shows it.
        TJProtocol.getInstance(main).saveVedioDetail(Prefs.getInstance(main).getUserId(), 1, 13, 300, "T");
        // The save has to be answered before the pull, or the refresh could still read 2 of 3.
        settle();
        pull(main);
        settle();
        assertEquals("3/共3章节", rowText(list, 0));
        // pull() has already asserted that refreshing started, so this shows the reply ended it.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.smartRefreshLayout)).isRefreshing());

        // getNextStartedActivity removes what it returns, so the null shows that tapping the
        // not-open row started nothing, and each later check sees only the start that came right
        // before it.
        row(list, 2).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        row(list, 0).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The row's module object reaches VideoActivity as a serializable extra under
        // KEY_COURSE_MODULE.
        assertEquals(1, ((IhzCourseModule) video.getSerializableExtra(Prefs.KEY_COURSE_MODULE)).getId());
        // The three header images open, in this order, the personal center, the course list and
        // the passport.
        click(main, R.id.img_header_large);
        assertEquals(BasicInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.img_header_left);
        assertEquals(CourseListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.img_header_right);
        assertEquals(PassportActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserNotEnrolledIsTurnedAway() throws Exception {
        // The same three taps as in the first test, made by the second account.
        MainActivity2 main = login(USER_B, PASSWORD);
        settle();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        row(list, 0).performClick();
        click(main, R.id.img_header_left);
        click(main, R.id.img_header_right);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Three taps gave three toasts with the same not-enrolled text and started no screen.
        assertEquals(main.getString(R.string.you_are_not_inner), ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void offlineModulesShowOnlyWithTheirMedal() {
        MainActivity2 main = login(USER_A, PASSWORD);
        settle();
        // Trace of the filter: module 1 (online) and module 6 (online, medal) stay, module 4 is
        // offline but has a medal so it stays, module 5 (offline, no medal) is dropped, which
        // leaves 3 rows; the two modules with medalFlag 1 give the 2-medal header.
        ResponseInfo reply = new Gson().fromJson("{code:0,data:{user:{nickName:'',innerFlag:1},modules:["
                + "{id:1,invalidFlag:1,medalFlag:0},{id:4,invalidFlag:0,medalFlag:1},"
                + "{id:5,invalidFlag:0,medalFlag:0},{id:6,invalidFlag:1,medalFlag:1}]}}", ResponseInfo.class);
        // The command is set the way the screen's own course-list request sets it, so the posted
        // event is handled as that reply.
        reply.setCmd(MainActivity2.class.getName() + "CMD_GET_COURSE_LIST");
        EventBus.getDefault().post(reply);
        settle();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // Index 1 holding module 4 shows that the rows keep the reply's order once module 5 is
        // dropped.
        assertEquals(4, ((IhzCourseModule) ((BaseRecyclerAdapter<?>) list.getAdapter()).getItem(1)).getId());
        assertEquals("2枚勋章", text(main, R.id.user_description));
        // An empty nickName falls back to the app's display-name string.
        assertEquals(main.getString(R.string.displayName), text(main, R.id.user_name));
    }

    @Test
    public void unreachableServerCountsTheLocalMessages() throws Exception {
        // The host: a launcher that shows badges (one ShortcutBadger serves through a broadcast).
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Registering a HOME activity makes this component the launcher the badge library looks
        // for.
        ComponentName launcher = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.MainActivity");
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addActivityIfNotPresent(launcher);
        pm.addIntentFilterForActivity(launcher, home);
        ComponentName badges = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.BadgeReceiver");
        pm.addReceiverIfNotPresent(badges);
        // The receiver gives the badge-count broadcast a target in the package manager.
        pm.addIntentFilterForReceiver(badges, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        MainActivity2 main = login(USER_A, PASSWORD);
        settle();
        // Messages received earlier, still unread.
        for (int i = 1; i <= 100; i++) {
            JpushMessage m = new JpushMessage();
            m.setId(5000 + i);
            m.setUserId(Prefs.getInstance(main).getUserId());
            m.setMessageTitle("t" + i);
            DbUtils.saveMessge(main, m);
        }
        // The server preference is set to a port that refuses connections, so the pull's request
        // fails.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Prefs.PREF_SERVER, "127.0.0.1:1").commit();
        // The protocol instance is closed first, so the pull's request follows the new server
        // setting.
        TJProtocol.getInstance(main).onDestroy();
        pull(main);
        settle();
        // The failed request shows the error toast, yet the badge is still counted from the stored
        // messages.
        assertEquals(main.getString(R.string.error_request_data), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.number).getVisibility());
        // The badge text is capped: 100 unread shows as "99+", while the broadcast below still
        // carries the full 100.
        assertEquals("99+", text(main, R.id.number));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(100, sent.get(sent.size() - 1).getIntExtra("badge_count", -1));
    }

    @Test
    public void newerVersionOnMobileDataAsksThenDownloadsAndInstalls() throws Exception {
        // The server now reports version 2, which is above the app's version 1, so an update is
        // offered.
        TestBackend.admin("version?version=2");
        // The host: mobile data is active (Robolectric's default), the user lets the app install
        // packages, and download threads wait until the test lets them run.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        List<Runnable> threads = new ArrayList<>();
        // AsyncTask work is queued in the list instead of being run.
        ShadowPausedAsyncTask.overrideExecutor(threads::add);
        MainActivity2 main = login(USER_A, PASSWORD);
        // On mobile data a dialog asks first; its left button is what starts the download.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.left_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.left_button).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Retry drops the running download and starts another from zero.
        progress.findViewById(R.id.btn_download).performClick();
        // Two queued threads: the first download and the retry.
        assertEquals(2, threads.size());
        // Both run for real; the dropped first download must not lead to a second install, which
        // the null check below confirms.
        threads.forEach(r -> new Thread(r).start());
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI is the FileProvider authority, its "files" root over the external files folder,
        // and a file named after version 2.
        assertEquals("content://com.selvezo.ipassport.fileprovider/files/ipassport_2.apk", install.getDataString());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The progress dialog is dismissed once the install screen is started.
        assertFalse(progress.isShowing());
        // A file just over 256 × 1024 bytes is shown in the title as 0.25MB.
        assertEquals("更新版本:(共0.25MB)", ((TextView) progress.findViewById(R.id.upgrade_title)).getText().toString());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_progres)).getText().toString());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.my_progress)).getProgress());
        assertTrue(new File(app.getExternalFilesDir(null), "ipassport_2.apk").length() > 256 * 1024);
    }

    @Test
    public void onWifiTheDownloadStartsAtOnceAndCancelStopsIt() throws Exception {
        TestBackend.admin("version?version=2");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Wi-Fi is made the active network, so no question is asked before the download.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        List<Runnable> threads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(threads::add);
        MainActivity2 main = login(USER_A, PASSWORD);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_download_cancel) != null);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The task is read by reflection before the cancel, so its status can still be followed
        // after the dialog closes.
        AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field(main, "downloadTask");
        progress.findViewById(R.id.btn_download_cancel).performClick();
        assertFalse(progress.isShowing());
        // The threads only run after the cancel: the task must finish with no install screen, no
        // toast and no file left in the folder.
        threads.forEach(r -> new Thread(r).start());
        waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(new File(app.getExternalFilesDir(null), "ipassport_2.apk").exists());
    }

    @Test
    public void theServiceRunsInTheForegroundAndItsTickRefreshesTheMessages() throws Exception {
        MainActivity2 main = login(USER_A, PASSWORD);
        // The screen's login path starts MainService; Robolectric only records the intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), start.getComponent().getClassName());
        // The system runs the service the screen started.
        MainService service = Robolectric.buildService(MainService.class, start).create().startCommand(0, 1).get();
        // Starting the command puts the service in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        settle();
        // A reply to the user's feedback arrives (the stand-in numbers new records from 1000 after a reset).
        TJProtocol.getInstance(main).saveIhzAdvice(Prefs.getInstance(main).getUserId(), "视频无法播放", "1", "T");
        settle();
        // The reply is attached to record 1000, the feedback saved just above.
        TestBackend.admin("reply?id=1000&text=ok");
        // One minute of main-looper time lets the service's periodic tick run, fetch the reply and
        // update the badge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.number).getVisibility());
        assertEquals("1", text(main, R.id.number));
    }

    /**
     * A pull down on the main screen as a finger does it. The frame that ends the spinner's
     * animation (drawing, which Robolectric does not do) then hands the refresh to the listener.
     */
    private static void pull(MainActivity2 main) throws Exception {
        SwipeRefreshLayout layout = main.findViewById(R.id.smartRefreshLayout);
        // Down at y=100, then 16 moves from y=150 to y=900 in 50 px steps with times t+15 to t+90,
        // then up at t+100.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 900; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 900, 0));
        // Right after the release the layout is already in the refreshing state.
        assertTrue(layout.isRefreshing());
        // onAnimationEnd is declared on View, so it is looked up there and made accessible before
        // it is called on the spinner's circle view.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(field(layout, "mCircleView"));
    }

    /**
     * Reads the content text of the list row at index i.
     */
    private static String rowText(RecyclerView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.content)).getText().toString();
    }

}
