package com.selvezo.ipassport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvezo.ipassport.AppTest;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.TestBackend;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.ws.TJProtocol;
import com.selvezo.ipassport.ws.WebService;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Retrofit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ExamTest extends AppTest {

    @Test
    public void anExamAnsweredRightIsPassedAndBecomesAMedal() {
        // The medal count is read first as 1, so the pass below should raise it to exactly 2.
        MainActivity2 main = login(USER_A, PASSWORD);
        waitUntil(() -> "1枚勋章".equals(text(main, R.id.user_description)));
        click(main, R.id.img_header_left);
        CourseListActivity list = next(main, CourseListActivity.class);
        // Row 0 is the five-question course whose rules the start dialog shows.
        Dialog start = startDialog(list, 0);
        assertEquals("护理基础", text(start, R.id.title));
        assertEquals("20分钟", text(start, R.id.time));
        assertEquals("5题", text(start, R.id.question_num));
        assertEquals("60.0分(满分100.0分)", text(start, R.id.pass_standerd));
        start.findViewById(R.id.start_test).performClick();
        ExaminationActivity exam = next(list, ExaminationActivity.class);

        assertEquals("单选题", text(exam, R.id.question_type));
        // The answers A, B, ABCD, A, B are the ones that score 100.0 with 0 wrong further down, so
        // they match the key of every question.
        answer(exam, "A");
        answer(exam, "B");
        assertEquals("多选题", text(exam, R.id.question_type));
        answer(exam, "A", "B", "C", "D");
        answer(exam, "A");
        answer(exam, "B");
        // Five answer calls press questionNext five times, yet progress stays at 5/5, so the last
        // press does not go past the final question.
        assertEquals("5/5", text(exam, R.id.question_progress));
        click(exam, R.id.questionPre);
        assertEquals("4/5", text(exam, R.id.question_progress));
        // Tapping the progress label opens a grid dialog that counts the answered questions;
        // tapping its row 0 jumps straight back to question 1.
        click(exam, R.id.question_progress);
        Dialog grid = ShadowDialog.getLatestDialog();
        assertEquals("已做5道", text(grid, R.id.question_have));
        tapRow(grid.findViewById(R.id.recyclerView), 0);
        assertEquals("1/5", text(exam, R.id.question_progress));

        submit(exam);
        ExaminationPassActivity pass = next(exam, ExaminationPassActivity.class);
        assertEquals("100.0", text(pass, R.id.score));
        assertEquals("满分", text(pass, R.id.result));
        assertEquals("错了0道题", text(pass, R.id.error_num));

        // The medal: counted on the main screen, and shown in the personal center with its score.
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // A fresh main screen loads the count again, so the test polls until it reads one more
        // medal than at the start.
        waitUntil(() -> "2枚勋章".equals(text(home, R.id.user_description)));
        BasicInfoActivity center = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
        RecyclerView medals = center.findViewById(R.id.recyclerView);
        // Medals arrive asynchronously, so the list is tapped only once its adapter exists and
        // holds a row.
        waitUntil(() -> medals.getAdapter() != null && medals.getAdapter().getItemCount() > 0);
        tapRow(medals, 0);
        assertEquals("护理基础", text(ShadowDialog.getLatestDialog(), R.id.message));
        assertEquals("100.0", text(ShadowDialog.getLatestDialog(), R.id.score));
    }

    @Test
    public void aFailedExamShowsItsWrongAnswersAndCanBeRetaken() {
        CourseListActivity list = courseList(USER_A);
        startDialog(list, 0).findViewById(R.id.start_test).performClick();
        ExaminationActivity exam = next(list, ExaminationActivity.class);
        // Measured against the key from the first test, only question 2 (B) and question 4 (A) are
        // right and question 5 is left unanswered: 2 of 5 gives 40.0 of 100, with 3 wrong.
        answer(exam, "B");
        answer(exam, "B");
        answer(exam, "A", "B", "E");
        answer(exam, "A");
        submit(exam);

        ExaminationNoPassActivity noPass = next(exam, ExaminationNoPassActivity.class);
        assertEquals("40.0分", text(noPass, R.id.score));
        assertEquals("不合格", text(noPass, R.id.result));
        assertEquals("错了3道题", text(noPass, R.id.error_num));
        click(noPass, R.id.look_error_layout);
        ExaminationReviewActivity review = next(noPass, ExaminationReviewActivity.class);
        // The review walks the three wrong questions only, so it starts at 1/3.
        assertEquals("1/3", text(review, R.id.question_progress));
        RecyclerView options = review.findViewById(R.id.recyclerView);
        // On question 1 the key A (row 0) shows the right icon, and the chosen B (row 1) shows the
        // wrong icon.
        assertEquals(R.mipmap.btn_right, icon(options, 0));
        assertEquals(R.mipmap.btn_wrong, icon(options, 1));
        click(review, R.id.questionNext);
        click(review, R.id.questionNext);
        assertEquals("3/3", text(review, R.id.question_progress));
        // Review item 3 is question 5, which had no answer: its key B (row 1) is marked right, and
        // row 0 keeps the plain choice icon.
        assertEquals(R.mipmap.btn_right, icon(options, 1));
        assertEquals(R.mipmap.btn_choose, icon(options, 0));

        assertEquals(View.VISIBLE, noPass.findViewById(R.id.examination_retry).getVisibility());
        click(noPass, R.id.examination_retry);
        // Retry starts a new exam screen and finishes the failure screen, and the retake begins
        // again at question 1.
        ActivityController<ExaminationActivity> retry = open(noPass, ExaminationActivity.class);
        assertTrue(noPass.isFinishing());
        assertEquals("1/5", text(retry.get(), R.id.question_progress));
        // The retaken exam is kept like the first when the system takes the screen away: the
        // course list opens it again at once, with no start dialog.
        answer(retry.get(), "A");
        // This lifecycle sequence stands for the system destroying the screen with its state
        // saved, unlike finish(), which would leave the exam on purpose.
        retry.pause().stop().saveInstanceState(new Bundle()).destroy();
        // The course list from the start of the test is still the one tapped, and it now opens the
        // exam directly; next fails if nothing is started.
        tapRow(list.findViewById(R.id.recyclerView), 0);
        next(list, ExaminationActivity.class);
    }

    @Test
    public void aSavedExamResumesFromTheCourseListAndLeavingItAsksFirst() {
        CourseListActivity list = courseList(USER_A);
        startDialog(list, 0).findViewById(R.id.start_test).performClick();
        // open returns the controller, so the test can drive the exam's lifecycle itself.
        ActivityController<ExaminationActivity> exam = open(list, ExaminationActivity.class);
        // Turned before any answer, the screen is made again with its questions.
        exam.recreate();
        answer(exam.get(), "A");
        answer(exam.get(), "B");
        // Another app comes to the front and the system ends the exam screen.
        exam.pause().stop().saveInstanceState(new Bundle()).destroy();

        // Tapping the same course resumes the saved exam without a start dialog.
        tapRow(list.findViewById(R.id.recyclerView), 0);
        ExaminationActivity resumed = next(list, ExaminationActivity.class);
        click(resumed, R.id.question_progress);
        // Both answers given before the screen was destroyed survive into the resumed exam.
        assertEquals("已做2道", text(ShadowDialog.getLatestDialog(), R.id.question_have));
        click(resumed, R.id.back_layout);
        Dialog leave = ShadowDialog.getLatestDialog();
        // The 3 remaining questions are the 5 in the exam minus the 2 already answered.
        assertEquals("您还剩3题未做,确认要离开吗?", text(leave, R.id.message));
        // The left button confirms leaving, so the screen finishes and the saved exam is
        // discarded.
        leave.findViewById(R.id.left_button).performClick();
        assertTrue(resumed.isFinishing());
        // Left on purpose, the exam is dropped: the next tap fetches the questions again.
        startDialog(list, 0);
    }

    @Test
    public void writtenAndPhotoAnswersAreSubmittedAndUnansweredOnesLeftOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so no permission request stands between the photo dialog's taps and
        // the intents they start.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CourseListActivity list = courseList(USER_A);
        // Row 1 is the course with choice, written and practical questions, ids 201 to 205.
        startDialog(list, 1).findViewById(R.id.start_test).performClick();
        ExaminationActivity exam = next(list, ExaminationActivity.class);
        answer(exam, "A");
        // Tapping A twice ticks it and then unticks it, so question 202 ends up with no answer.
        answer(exam, "A", "A");
        // With no keys, question 203 is skipped untouched.
        answer(exam);
        assertEquals("简答题", text(exam, R.id.question_type));
        type(exam, R.id.input_content, "定时翻身");
        // The counter shows the 4 characters typed against a limit of 300.
        assertEquals("4/300", text(exam, R.id.input_length));
        // A written question has no option rows, so the test moves on with questionNext directly.
        click(exam, R.id.questionNext);
        assertEquals("实操题", text(exam, R.id.question_type));

        // A photo from the gallery, then one from the camera.
        RecyclerView photos = exam.findViewById(R.id.recyclerViewImg);
        // Each tap on the photo list opens the dialog that offers the gallery and the camera.
        tapRow(photos, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.gallary).performClick();
        File picked = new File(app.getCacheDir(), "picked.jpg");
        // The file's content is a marker, so the uploaded copy can be matched to it later.
        Files.write(picked.toPath(), "gallery photo".getBytes(StandardCharsets.UTF_8));
        // The gallery choice starts an activity for a result, and the picked file's uri is handed
        // back as that result's data.
        Intent pick = shadowOf(exam).getNextStartedActivityForResult().intent;
        shadowOf(exam).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        tapRow(photos, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
        Intent shoot = shadowOf(exam).getNextStartedActivityForResult().intent;
        // The camera writes its picture to the file behind the app's FileProvider uri.
        Uri output = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The FileProvider uri path begins with /cache/; what follows it is mapped onto the
        // external cache dir, so /cache/x.jpg becomes externalCacheDir/x.jpg.
        File shot = new File(app.getExternalCacheDir(), output.getPath().substring("/cache/".length()));
        Files.write(shot.toPath(), "camera photo".getBytes(StandardCharsets.UTF_8));
        // The camera's result carries no data, because the picture is read from the output file.
        shadowOf(exam).receiveResult(shoot, Activity.RESULT_OK, null);
        // Two photos yield three rows in the list.
        assertEquals(3, photos.getAdapter().getItemCount());

        // Installed before submitting, so the logger captures the submission's body.
        List<String> bodies = bodiesSent();
        submit(exam);
        ExaminationNoPassActivity waiting = next(exam, ExaminationNoPassActivity.class);
        // With written and photo answers, the retry button reads 等待阅卷 instead of offering a
        // retake.
        assertEquals("等待阅卷", text(waiting, R.id.examination_retry));
        // Sent: the answered questions only (202 ticked and unticked, 203 untouched are left out),
        // the text, and the two photos as the URLs of their uploads.
        Map<Integer, JsonObject> sent = lastAnswersSent(bodies);
        assertEquals(List.of(201, 204, 205), List.copyOf(sent.keySet()));
        assertEquals("定时翻身", sent.get(204).get("answerContent").getAsString());
        // The photo answer is one comma-joined string of upload URLs, gallery photo first.
        String[] urls = sent.get(205).get("answerContent").getAsString().split(",");
        assertEquals(2, urls.length);
        // Uploads are read back from files under the app's external files dir, at the object key
        // taken from each URL.
        File bucket = new File(app.getExternalFilesDir(null), "oss/your-bucket");
        assertEquals("gallery photo", new String(Files.readAllBytes(new File(bucket, key(urls[0])).toPath()), StandardCharsets.UTF_8));
        assertEquals("camera photo", new String(Files.readAllBytes(new File(bucket, key(urls[1])).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void whenTheTimeRunsOutTheAnswersGivenAreSubmitted() {
        CourseListActivity list = courseList(USER_A);
        startDialog(list, 2).findViewById(R.id.start_test).performClick();
        // The exam's last five seconds: the start intent's duration is cut short.
        Intent start = shadowOf(list).getNextStartedActivity();
        // 5000 ms makes the clock start at 00:05.
        start.getBundleExtra(Prefs.KEY_COURSE_QUESTIONS).putLong(Prefs.KEY_COURSE_DURATION, 5000);
        ExaminationActivity exam = Robolectric.buildActivity(ExaminationActivity.class, start).setup().get();
        // The countdown is the first child of the title bar's centre container.
        TextView clock = (TextView) ((ViewGroup) exam.findViewById(R.id.center_container)).getChildAt(0);
        assertEquals("00:05", clock.getText().toString());
        answer(exam, "B");
        // No submit call follows: next waits for the exam screen to submit by itself when the five
        // seconds run out.
        answer(exam, "A");
        ExaminationPassActivity pass = next(exam, ExaminationPassActivity.class);
        // Within the last five minutes the clock turned red and the warning showed.
        assertEquals(ContextCompat.getColor(exam, R.color.text_color_red_2), clock.getCurrentTextColor());
        // All dialogs shown are searched, because the time warning need not be the latest dialog.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.message) != null
                && ((TextView) d.findViewById(R.id.message)).getText().toString().startsWith("马上到交卷时间啦")));
        assertEquals("合格", text(pass, R.id.result));
        assertEquals("错了1道题", text(pass, R.id.error_num));
    }

    @Test
    public void anUncertifiedUserIsToldToCertifyFirst() {
        // 李四 is not certified (nor enrolled, so the main screen keeps the list closed to her):
        // the course list is opened directly.
        login(USER_B, PASSWORD);
        // Built directly, because the main screen would not open the list for this user.
        CourseListActivity list = Robolectric.buildActivity(CourseListActivity.class).setup().get();
        startDialog(list, 0).findViewById(R.id.start_test).performClick();
        waitForToast("请先去实名认证");
        // The refusal starts no exam screen.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aQuestionBankClosedDuringTheExamStopsTheSubmission() throws Exception {
        CourseListActivity list = courseList(USER_A);
        startDialog(list, 2).findViewById(R.id.start_test).performClick();
        ExaminationActivity exam = next(list, ExaminationActivity.class);
        answer(exam, "B");
        // The bank behind course row 2 is closed after the exam began and before it is submitted.
        TestBackend.admin("module?id=3&openQuestionFlag=0");
        submit(exam);
        // The refusal comes as a dialog, and the exam stays open, so the answers are not lost.
        waitUntil(() -> showing(R.id.message, "题库已关闭"));
        assertFalse(exam.isFinishing());
        // Starting the same course again is now refused with a toast before any dialog opens.
        tapRow(list.findViewById(R.id.recyclerView), 2);
        waitForToast("题库已关闭");
    }

    // ---- helpers: the user's taps on lists, dialogs and the exam screen ----

    private static CourseListActivity courseList(String phone) {
        // The header's left image on the main screen opens the course list.
        MainActivity2 main = login(phone, PASSWORD);
        click(main, R.id.img_header_left);
        return next(main, CourseListActivity.class);
    }

    /** Taps the course at row and returns the start dialog that the questions' arrival opens. */
    private static Dialog startDialog(CourseListActivity list, int row) {
        // Courses load asynchronously, so the row is tapped only after the adapter holds rows.
        RecyclerView courses = list.findViewById(R.id.recyclerView);
        waitUntil(() -> courses.getAdapter() != null && courses.getAdapter().getItemCount() > 0);
        tapRow(courses, row);
        // The start dialog appears only once the course's questions have arrived from the backend.
        waitUntil(() -> showing(R.id.start_test, "开始考试"));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Checks the latest dialog's presence, visibility and view id before text() casts and reads
     * it, so a missing dialog or view yields false instead of an exception.
     */
    private static boolean showing(int id, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(id) != null && text.equals(text(d, id));
    }

    /** Ticks the options with these keys on the question shown, then goes to the next one. */
    private static void answer(ExaminationActivity exam, String... keys) {
        RecyclerView options = exam.findViewById(R.id.recyclerView);
        for (String key : keys) {
            // A key letter becomes its row index: 'A' is 0 and 'C' is 2.
            tapRow(options, key.charAt(0) - 'A');
        }
        click(exam, R.id.questionNext);
    }

    /** 交卷 in the title bar, then 现在交卷 in the dialog that asks. */
    private static void submit(ExaminationActivity exam) {
        ((ViewGroup) exam.findViewById(R.id.right_container)).getChildAt(0).performClick();
        // The right button of the confirmation dialog submits the paper.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        // Idling runs the work posted by the submission before the caller looks for the next
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapRow(RecyclerView list, int position) {
        // The row's root view holds the click handler; idling then lets posted work, such as a
        // dialog being shown, settle.
        row(list, position).findViewById(R.id.root).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(RecyclerView options, int position) {
        ImageView img = row(options, position).findViewById(R.id.img);
        // Returns the resource id the icon was made from, so tests compare it with R.mipmap ids.
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    /** Keeps what the app sends from now on: its own client, with a logger of whole bodies added. */
    private static List<String> bodiesSent() {
        List<String> bodies = new ArrayList<>();
        TJProtocol protocol = TJProtocol.getInstance(RuntimeEnvironment.getApplication());
        // Rebuilding the protocol's own client and Retrofit with newBuilder keeps their settings
        // and adds only the logger.
        OkHttpClient client = ((OkHttpClient) field(protocol, "client")).newBuilder()
                .addInterceptor(new HttpLoggingInterceptor(bodies::add).setLevel(HttpLoggingInterceptor.Level.BODY)).build();
        // Replacing apiService sends later requests through the logging client; at BODY level each
        // logged line, headers included, is appended to the list returned.
        protocol.apiService = ((Retrofit) field(protocol, "retrofit")).newBuilder().client(client).build().create(WebService.class);
        return bodies;
    }

    /** The answers the app last sent to saveQuestionAnswer (the JSON array body). */
    private static Map<Integer, JsonObject> lastAnswersSent(List<String> bodies) {
        // Walks back from the newest logged line to the newest line that starts a JSON array; if
        // there is none, get(-1) throws and the test fails.
        for (int i = bodies.size() - 1; ; i--) {
            String body = bodies.get(i);
            if (body.startsWith("[")) {
                return byQuestion(new JsonParser().parse(body).getAsJsonArray());
            }
        }
    }

    private static Map<Integer, JsonObject> byQuestion(JsonArray answers) {
        Map<Integer, JsonObject> map = new TreeMap<>();
        // The TreeMap keeps question ids in ascending order, so keySet lists them as 201, 204,
        // 205; a repeated id keeps the later answer.
        answers.forEach(e -> map.put(e.getAsJsonObject().get("questionTypeId").getAsInt(), e.getAsJsonObject()));
        return map;
    }

    /** The object key of an uploaded photo's URL: what follows the bucket's host. */
    private static String key(String url) {
        // The 5 skips the five characters of ".com/", so a URL ending ".com/exam/a.jpg" gives
        // "exam/a.jpg".
        return url.substring(url.indexOf(".com/") + 5);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
