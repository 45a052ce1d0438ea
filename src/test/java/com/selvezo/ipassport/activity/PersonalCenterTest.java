/*
 * Drives the personal center with Robolectric against the test backend: it logs in, opens the
 * center from the main screen's header image, and checks the profile, the medal dialog, the
 * unread-reply badge and the rows that open other screens. The passport request row is a gate that
 * toasts one missing condition at a time. The second test meets education, certification and the
 * ID photo in that order, and after each one checks that the toast moves on to the next condition.
 * The static helpers picture, uploadPhoto and opens are reused by other tests, and ProfileTest
 * imports picture.
 */
package com.selvezo.ipassport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selvezo.ipassport.AppTest;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.TestBackend;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The personal center and its passport gate, with authentication and the ID photo. */
public class PersonalCenterTest extends AppTest {

    /** The gallery's answer to the picker: a picture file of the given size, as a file Uri. */
    static Uri picture(int side) throws Exception {
        // The name carries the side, so each size gets its own file in the external cache, and a
        // second call with the same side overwrites it.
        File f = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "picked" + side + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // With a side of 0 or less nothing is written, which leaves a zero-byte file that
            // cannot be decoded as an image; anUnreadablePhotoShowsUploadFailed relies on this.
            if (side > 0) {
                Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return Uri.fromFile(f);
    }

    static UploadPhotoActivity uploadPhoto(Activity center, Uri picked) {
        UploadPhotoActivity upload = open(center, R.id.upload_photo_layout, UploadPhotoActivity.class).get();
        // Storage permissions are granted before the tap, because the next lines expect the tap to
        // have started the picker for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(upload, R.id.img);
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        // The picked Uri goes back as the picker's data with RESULT_OK, delivered against the same
        // intent the screen started.
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        return upload;
    }

    static void opens(Activity from, int row, Class<? extends Activity> screen) {
        click(from, row);
        // getNextStartedActivity takes the intent off the queue, so consecutive calls each check
        // the screen started by their own tap.
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the row until the toast shows (the screen's data arrives from the stand-in meanwhile). */
    static void tapUntilToast(Activity a, int row, String toast) {
        // Each round taps once and compares only the latest toast, so a toast left from an earlier
        // round does not end the wait.
        waitUntil(() -> {
            click(a, row);
            return toast.equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void personalCenterShowsTheUserMedalsAndBadge() throws Exception {
        MainActivity2 main = login(USER_A, PASSWORD);
        BasicInfoActivity center = open(main, R.id.img_header_large, BasicInfoActivity.class).get();
        // The fields fill in asynchronously, so the name is awaited before any other field is
        // read.
        waitUntil(() -> text(center, R.id.user_name).equals("张三"));
        assertEquals("学习时长 0.5h", text(center, R.id.learning_time));
        assertEquals("男", text(center, R.id.user_sex));
        // Empty text with a left compound drawable is how a certified user is shown; the
        // uncertified user in the next test gets the no_authentication string instead.
        assertEquals("", text(center, R.id.authentication));
        assertNotNull(((TextView) center.findViewById(R.id.authentication)).getCompoundDrawables()[0]);
        // A hidden badge means there is no unread reply yet.
        assertEquals(View.GONE, center.findViewById(R.id.number).getVisibility());

        // The medal of module 3 (passed with 100) opens its dialog.
        row((RecyclerView) center.findViewById(R.id.recyclerView), 2).findViewById(R.id.root).performClick();
        Dialog star = ShadowDialog.getLatestDialog();
        assertEquals("安全与急救", ((TextView) star.findViewById(R.id.message)).getText().toString());
        assertEquals("2024/05/20", ((TextView) star.findViewById(R.id.date)).getText().toString());

        // Feedback from its row, answered by the back office: the badge counts the unread reply.
        FeedBackActivity feedback = open(center, R.id.feedback_suggestion_layout, FeedBackActivity.class).get();
        type(feedback, R.id.edit, "视频太短");
        click(feedback, R.id.submit);
        next(feedback, FeedBackFinshActivity.class);
        TestBackend.admin("reply?id=1000&text=ok");
        // A fresh center is opened from the main screen, so the badge is read from a newly loaded
        // screen rather than from the one opened before the reply.
        BasicInfoActivity again = open(main, R.id.img_header_large, BasicInfoActivity.class).get();
        waitUntil(() -> again.findViewById(R.id.number).getVisibility() == View.VISIBLE);
        assertEquals("1", text(again, R.id.number));

        // These three rows open their screens with no precondition.
        opens(again, R.id.msg, TitleMsgActivity.class);
        opens(again, R.id.user_settings_layout, SettingsActivity.class);
        opens(again, R.id.upload_photo_layout, UploadPhotoActivity.class);
        // Every condition holds and nothing was applied for: the request screen opens.
        opens(again, R.id.request_passport_layout, PassportRequestActivity.class);
    }

    @Test
    public void passportGateToastsEachMissingConditionInOrder() throws Exception {
        MainActivity2 main = login(USER_B, PASSWORD);
        // The controller is kept so the center can be paused and resumed after each condition is
        // met on another screen.
        ActivityController<BasicInfoActivity> controller = open(main, R.id.img_header_large, BasicInfoActivity.class);
        BasicInfoActivity center = controller.get();
        waitUntil(() -> text(center, R.id.user_name).equals("李四"));
        assertEquals(center.getString(R.string.no_authentication), text(center, R.id.authentication));
        // Education is the first condition the gate reports for this user.
        tapUntilToast(center, R.id.request_passport_layout, center.getString(R.string.plaese_select_education));

        // The education dialog lists the stand-in's seven levels; 本科 is saved.
        UserInfoActivity info = open(center, R.id.user_portrait_layout, UserInfoActivity.class).get();
        click(info, R.id.user_education_layout);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView levels = dialog.findViewById(R.id.recyclerView);
        assertEquals(7, levels.getAdapter().getItemCount());
        // Position 4 is the fifth of the seven levels; the tap goes to its user_img_header_layout
        // child, as in ProfileTest's choose.
        row(levels, 4).findViewById(R.id.user_img_header_layout).performClick();
        dialog.findViewById(R.id.confirm).performClick();
        waitUntil(() -> text(info, R.id.education).equals("本科"));
        // Pausing and resuming the center replays its lifecycle so that the next taps meet the
        // saved education; the tap loop still waits for the new toast.
        controller.pause().resume();
        tapUntilToast(center, R.id.request_passport_layout, center.getString(R.string.plaese_authentication));

        // Real name and ID number certify the user; the center shows the mark.
        AuthenticationActivity auth = open(center, R.id.user_authentication_layout, AuthenticationActivity.class).get();
        type(auth, R.id.et_full_name, "李四");
        type(auth, R.id.et_id_number, "110101199202021236");
        click(auth, R.id.submit);
        waitForToast(auth.getString(R.string.auth_successful));
        controller.pause().resume();
        // Certification empties the authentication text and adds the mark drawable, the same
        // display the certified user shows in the first test.
        waitUntil(() -> text(center, R.id.authentication).isEmpty());
        assertNotNull(((TextView) center.findViewById(R.id.authentication)).getCompoundDrawables()[0]);
        tapUntilToast(center, R.id.request_passport_layout, center.getString(R.string.plaese_upload_photo));

        // The picked photo is uploaded as the ID photo; only a passed course is then missing.
        UploadPhotoActivity upload = uploadPhoto(center, picture(200));
        waitUntil(() -> text(upload, R.id.state).equals("上传成功"));
        controller.pause().resume();
        // The last toast is the course condition, which this user does not meet, so the request
        // screen never opens in this test.
        tapUntilToast(center, R.id.request_passport_layout, center.getString(R.string.pass_course_nothing));
    }

    @Test
    public void anUnreadablePhotoShowsUploadFailed() throws Exception {
        MainActivity2 main = login(USER_B, PASSWORD);
        BasicInfoActivity center = open(main, R.id.img_header_large, BasicInfoActivity.class).get();
        UploadPhotoActivity upload = uploadPhoto(center, picture(0));
        // picture(0) yields an empty file, and the upload ends in the failure state.
        waitUntil(() -> text(upload, R.id.state).equals("上传失败"));
    }
}
