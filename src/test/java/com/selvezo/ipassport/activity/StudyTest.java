/*
 * Checks study tracking with Robolectric. The main screen lists the backend's modules, a module
 * opens the video screen, and watching a chapter reports its time, after which the chapter list is
 * fetched again. Playback is driven through the VideoView shadow by seeking and by firing its
 * completion listener, and each report is detected when waitForReload sees new list items. The
 * first test ends on the personal center, where the summed time is shown; the second changes a
 * module through the backend before login and checks the empty list.
 */
package com.selvezo.ipassport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selvezo.ipassport.AppTest;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.TestBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

public class StudyTest extends AppTest {

    /** The main screen once the stand-in's modules are listed. */
    static RecyclerView modules(MainActivity2 main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        // Three modules are expected, and callers index rows 0 and 2.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        return list;
    }

    /** Taps a content of the video screen and waits for the list fetched after its report. */
    static View tapContent(ListView list, int position) {
        View item = row(list, position);
        // The position doubles as the item id.
        list.performItemClick(item, position, position);
        return item;
    }

    static void waitForReload(ListView list, Object before) {
        // The first item is compared by identity, so only a newly fetched list ends the wait, not
        // a rebinding of the same data. The child views are then rebuilt from that list.
        waitUntil(() -> list.getAdapter().getItem(0) != before);
        shadowOf(list).populateItems();
    }

    @Test
    public void watchingVideosReportsTheStudyTime() {
        MainActivity2 main = login(USER_A, PASSWORD);
        RecyclerView modules = modules(main);
        // Two of the three chapters are seen at the start.
        assertEquals("2/共3章节", text(row(modules, 0), R.id.content));
        row(modules, 0).findViewById(R.id.root).performClick();
        VideoActivity video = next(main, VideoActivity.class);
        ListView list = (ListView) video.findViewById(R.id.content_list);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // populateItems lays out the ListView's children, so getChildAt returns rows.
        shadowOf(list).populateItems();
        assertEquals("第三章 卧床老人的日常照护", text(list.getChildAt(2), R.id.content_name));
        assertEquals(video.getString(R.string.video_content_unseen), text(list.getChildAt(2), R.id.content_status));

        // Chapter 3 is left at once for chapter 1: no whole second watched, nothing reported.
        VideoView player = (VideoView) video.findViewById(R.id.video_view);
        ShadowVideoView shadowPlayer = shadowOf(player);
        tapContent(list, 2);
        // The first item is taken after chapter 3 starts, so the later reload can only come from
        // chapter 1's report.
        Object before = list.getAdapter().getItem(0);
        tapContent(list, 0);
        assertTrue(shadowPlayer.getVideoURIString().endsWith("/video/11.mp4"));

        // Chapter 1 plays for 6 minutes, then chapter 3 is tapped: only chapter 1 is reported.
        player.seekTo(360000);
        tapContent(list, 2);
        waitForReload(list, before);
        assertEquals(video.getString(R.string.video_content_unseen), text(list.getChildAt(2), R.id.content_status));

        // Chapter 3 plays to its end: the host's player knows the video lasts 6 minutes.
        assertTrue(shadowPlayer.getVideoURIString().endsWith("/video/13.mp4"));
        before = list.getAdapter().getItem(0);
        // A duration of 360000 ms makes the finished chapter 3 count as 6 minutes.
        shadowPlayer.setDuration(360000);
        shadowPlayer.getOnCompletionListener().onCompletion(null);
        waitForReload(list, before);
        assertEquals(video.getString(R.string.video_content_seen), text(list.getChildAt(2), R.id.content_status));

        // The title bar's image shows the module's courses as stars.
        click(video, R.id.right_container);
        Activity detail = next(video, CourseDetailActivity.class);
        assertEquals("护理基础", text(detail.findViewById(R.id.toolbar), R.id.title));
        RecyclerView stars = (RecyclerView) detail.findViewById(R.id.recyclerView);
        assertEquals(3, stars.getAdapter().getItemCount());
        assertEquals("第二章 手卫生与感染预防", text(row(stars, 1), R.id.title));

        // Chapter 2 plays for 6 minutes, then the user leaves the screen.
        before = list.getAdapter().getItem(0);
        tapContent(list, 1);
        player.seekTo(360000);
        video.onBackPressed();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The pause is called by hand, and the reload it leads to is awaited before the screen is
        // destroyed, while the list still exists.
        instrumentation.callActivityOnPause(video);
        waitForReload(list, before);
        instrumentation.callActivityOnDestroy(video);

        // Back on the main screen: all three chapters seen; 1800 + 3 × 360 s studied.
        instrumentation.callActivityOnPause(main);
        // Pause and resume replay the main screen's lifecycle, and the wait lets the module row
        // catch up.
        instrumentation.callActivityOnResume(main);
        waitUntil(() -> "3/共3章节".equals(text(row(modules, 0), R.id.content)));
        click(main, R.id.img_header_large);
        BasicInfoActivity center = next(main, BasicInfoActivity.class);
        // 1800 + 1080 = 2880 s, and 2880 / 3600 = 0.8 h. The text is read from the center's decor
        // view.
        waitUntil(() -> "学习时长 0.8h".equals(text(center.getWindow().getDecorView(), R.id.learning_time)));
    }

    @Test
    public void moduleWithoutContentsShowsTheEmptyList() throws Exception {
        // The admin call on module 3 is made before login, so the main screen loads it already
        // changed; module 3 is the row at position 2.
        TestBackend.admin("module?id=3&openVideoFlag=1");
        MainActivity2 main = login(USER_A, PASSWORD);
        RecyclerView modules = modules(main);
        assertEquals("0/共0章节", text(row(modules, 2), R.id.content));
        row(modules, 2).findViewById(R.id.root).performClick();
        VideoActivity video = next(main, VideoActivity.class);
        View empty = video.findViewById(R.id.content_empty);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        // The empty view shows while the list's adapter holds no items.
        assertEquals(0, ((ListView) video.findViewById(R.id.content_list)).getAdapter().getCount());
    }
}
