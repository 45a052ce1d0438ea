/*
 * Tests run against Robolectric's application context and check the utility and data code below
 * the screens. They cover exam answers saved in Prefs and read back, message rows saved, read and
 * updated through DbUtils, the newest-first message sort, the date and division helpers, an
 * adapter given a null list, and a photo upload through PutObject. The OSSClient built here copies
 * the file to oss/bucket/key under the external files dir instead of sending it, and reports
 * success from a thread of its own.
 */
package com.selvezo.ipassport.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.selvezo.ipassport.AppTest;
import com.selvezo.ipassport.activity.TitleMsgActivity;
import com.selvezo.ipassport.adapter.MedalAdapter;
import com.selvezo.ipassport.json.Answers;
import com.selvezo.ipassport.json.JpushMessage;
import com.selvezo.ipassport.oss.ProgressCallback;
import com.selvezo.ipassport.oss.PutObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The rules the jobs rest on, in the parts below the screens.
 */
public class RulesTest extends AppTest {
    /**
     * The one application context that Prefs, DbUtils, the adapter and the upload all receive.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void savedExamProgressComesBackFromThePreferences() {
        Answers answers = new Answers();
        answers.setId(3);
        answers.setStartTime(61000L);
        answers.setAnswerMaps(new HashMap<>());
        Prefs.getInstance(app).putObject(Prefs.KEY_SAVED_ANSWERS, answers);
        // getObject returns a plain Object, so the cast is needed; only id and start time are
        // compared, not the answer map.
        Answers back = (Answers) Prefs.getInstance(app).getObject(Prefs.KEY_SAVED_ANSWERS);
        assertEquals(3, back.getId());
        assertEquals(61000L, back.getStartTime());
        // A key that was never written reads back as null rather than throwing.
        assertNull(Prefs.getInstance(app).getObject("nothing saved"));
    }

    @Test
    public void messagesAreStoredFoundAndUpdatedThroughTheProvider() {
        JpushMessage m = new JpushMessage();
        m.setId(1001);
        m.setAppId(1);
        m.setUserId(7);
        m.setMessageType(2);
        m.setMessageTitle("合格");
        m.setCreationTime("2026-12-01 10:00:00");
        m.setLastModified("2026-12-01 10:00:00");
        DbUtils.saveMessge(app, m);
        assertEquals("合格", DbUtils.getMessgeById(app, 1001).getMessageTitle());
        assertEquals("2026-12-01 10:00:00", DbUtils.getMessgeById(app, 1001).getCreationTime());
        // The status was never set before saving, so it reads back as 0.
        assertEquals(0, DbUtils.getMessgeById(app, 1001).getMessageStatus());
        assertEquals(1, DbUtils.getMessgeById(app, 1001).getAppId());

        m.setMessageStatus(1);
        m.setLastModified("2026-12-02 08:00:00");
        // The whole object is passed in; only the status and lastModified changed, and appId must
        // survive the update.
        DbUtils.updateMessge(app, m);
        // The message is looked up by user id 7, the user set above, and the saved message is
        // expected at index 0.
        JpushMessage read = DbUtils.getMessges(app, 7).get(0);
        assertEquals(1, read.getMessageStatus());
        assertEquals("2026-12-02 08:00:00", read.getLastModified());
        assertEquals(1, read.getAppId());
        // An unknown user gives an empty list, not null.
        assertTrue(DbUtils.getMessges(app, 8).isEmpty());
        // An unknown message id gives null.
        assertNull(DbUtils.getMessgeById(app, 1002));

        // Newest first; a message without a time comes last.
        JpushMessage newer = new JpushMessage();
        newer.setCreationTime("2026-12-03 09:00:00");
        // The middle message has no creation time, so after sorting it must fall behind both dated
        // ones; only the first two places are checked.
        List<JpushMessage> list = new ArrayList<>(Arrays.asList(m, new JpushMessage(), newer));
        list.sort(new TitleMsgActivity.CreationTimeComparator());
        assertEquals(Arrays.asList(newer, m), list.subList(0, 2));
    }

    @Test
    public void datesConvertBetweenTextAndMilliseconds() {
        // The value is fed straight back through getDateFromSeconds with the same pattern, so the
        // text has to come back unchanged.
        long ms = DateFormatUtil.getSecondsFromDate("2024-05-20 10:30", "yyyy-MM-dd HH:mm");
        assertEquals("2024-05-20 10:30", DateFormatUtil.getDateFromSeconds(String.valueOf(ms), "yyyy-MM-dd HH:mm"));
        assertEquals("2024", DateFormatUtil.getDateFromSeconds(String.valueOf(ms), "yyyy"));
        // 2700000 ms is 2700 s, which is 45 min, giving "45:00"; 299999 ms is 299.999 s, which
        // shows as "04:59", so the fraction is cut off, not rounded up.
        assertEquals("45:00", DateFormatUtil.getMMSSFromSeconds(2700000L));
        assertEquals("04:59", DateFormatUtil.getMMSSFromSeconds(299999L));

        assertTrue(DataUtils.IsToday(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertFalse(DataUtils.IsToday("2020-01-01"));
        assertNotNull(DataUtils.toDate("2026-12-01 10:00:00"));
        // Text that cannot be parsed gives null.
        assertNull(DataUtils.toDate("not a date"));
    }

    @Test
    public void divisionRoundsHalfUpToTheScale() {
        // 2/3 = 0.666… becomes 0.67 at scale 2; 1/8 = 0.125 becomes 0.13, so an exact half rounds
        // up. The delta of 0 demands exact double equality.
        assertEquals(0.67, ArithTool.div(2, 3, 2), 0);
        assertEquals(0.5, ArithTool.div(1.0, 2, 1), 0);
        assertEquals(0.13, ArithTool.div(1, 8, 2), 0);
    }

    @Test
    public void anAdapterTakesANullList() {
        // null is passed both to the constructor and to notifyDataSetChanged, and the count must
        // still come out as 0.
        MedalAdapter adapter = new MedalAdapter(app, null);
        adapter.notifyDataSetChanged(null);
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void anExamPhotoUploadStoresTheFile() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        // Neither URL is contacted; the client only copies the file locally.
        OSSClient oss = new OSSClient(app, "https://oss.example", new OSSAuthCredentialsProvider("https://oss.example/"),
                new ClientConfiguration());
        // A one-element array lets the anonymous callback set the flag from the upload thread.
        boolean[] done = new boolean[1];
        // The object key holds folders, and the client creates the missing parent directories
        // under oss/bucket.
        new PutObject(oss, "bucket", "0/2026/photo.jpg", photo.getPath()).asyncPutObjectFromLocalFile(
                new ProgressCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    }

                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException e, ServiceException s) {
                    }
                });
        // onSuccess runs on another thread, so the copied file can only be read after the flag is
        // set.
        waitUntil(() -> done[0]);
        assertEquals("jpeg bytes", new String(Files.readAllBytes(
                new File(app.getExternalFilesDir(null), "oss/bucket/0/2026/photo.jpg").toPath()), StandardCharsets.UTF_8));
    }
}
