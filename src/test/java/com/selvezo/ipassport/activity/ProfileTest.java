/*
 * Exercises the profile screens with Robolectric against the test backend: personal info (avatar,
 * nickname, gender, education), phone and password changes, the settings screen's cache size and
 * logout, and the empty-field toasts of each form. Most tests log in first and then build the
 * screen directly with Robolectric.buildActivity instead of navigating to it;
 * eachFormToastsItsEmptyField builds its forms without logging in. Changes arrive asynchronously,
 * so checks wait through waitUntil or waitForToast rather than asserting at once. Bottom-sheet
 * choices go through choose, which always acts on the latest dialog, so a test must wait for a new
 * sheet before confirming it.
 */
package com.selvezo.ipassport.activity;

import static com.selvezo.ipassport.activity.PersonalCenterTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.selvezo.ipassport.AppTest;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.TestBackend;
import com.selvezo.ipassport.task.MainService;
import com.selvezo.ipassport.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;

/** Personal info, phone, password, settings, and the forms' branches. */
public class ProfileTest extends AppTest {

    private static UserInfoActivity userInfo(ActivityController<UserInfoActivity> c, String name) {
        // Waiting on the name shows that the user's data has loaded. After a resume, the same wait
        // holds until a changed name appears.
        waitUntil(() -> text(c.get(), R.id.name).equals(name));
        return c.get();
    }

    /** Taps a row of the bottom-sheet list dialog that opens, then its confirm button. */
    private static void choose(int position) {
        // A sheet counts as ready once its confirm button exists, so the row is tapped only after
        // the list inside has been inflated.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        row((RecyclerView) dialog.findViewById(R.id.recyclerView), position).findViewById(R.id.user_img_header_layout).performClick();
        dialog.findViewById(R.id.confirm).performClick();
    }

    @Test
    public void personalInfoChangesAvatarNicknameAndGender() throws Exception {
        login(USER_B, PASSWORD);
        // The controller is kept so the screen can be paused and resumed after the nickname screen
        // finishes.
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity info = userInfo(controller, "李四");
        assertEquals("女", text(info, R.id.sex));
        assertEquals("暂无", text(info, R.id.education));
        assertEquals(USER_B, text(info, R.id.phone));

        // Avatar: the gallery answers the picker, CropActivity cuts the square, it is uploaded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(info, R.id.user_img_header_layout);
        Intent picker = shadowOf(info).getNextStartedActivityForResult().intent;
        // A 300-pixel square picture answers the picker, and the screen then starts CropActivity
        // for a result.
        shadowOf(info).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture(300)));
        // peek leaves the crop intent queued so next can start CropActivity from it. The kept copy
        // is used to deliver the crop's result against the request it came from.
        Intent cropIntent = shadowOf(info).peekNextStartedActivityForResult().intent;
        CropActivity crop = next(info, CropActivity.class);
        click(crop, R.id.crop_confirm);
        // Confirming the crop finishes it with a result. Its code and intent are then delivered to
        // the info screen by hand.
        assertTrue(crop.isFinishing());
        shadowOf(info).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitForToast(info.getString(R.string.upload_img_successful));
        // The avatar counts as shown once Glide has set its drawable.
        waitUntil(() -> ((ImageView) info.findViewById(R.id.img)).getDrawable() instanceof GlideDrawable);

        // Nickname
        UpdateNiknameActivity nikname = open(info, R.id.user_name_layout, UpdateNiknameActivity.class).get();
        type(nikname, R.id.et_nikname, "小李");
        click(nikname, R.id.save);
        waitUntil(nikname::isFinishing);
        // The resume makes the info screen show the new nickname, which userInfo then waits for.
        controller.pause().resume();
        userInfo(controller, "小李");

        // Gender, while not certified
        click(info, R.id.user_sex_layout);
        choose(0);
        waitUntil(() -> text(info, R.id.sex).equals("男"));

        // Education, confirmed with no row chosen: the gender sheet's choice is not carried over.
        Dialog genderSheet = ShadowDialog.getLatestDialog();
        click(info, R.id.user_education_layout);
        waitUntil(() -> ShadowDialog.getLatestDialog() != genderSheet && ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitForToast("请选择您的学历");
        assertEquals("暂无", text(info, R.id.education));

        // And the other way: after 高中 is chosen, the gender sheet confirmed with no row changes nothing.
        choose(1);
        waitUntil(() -> text(info, R.id.education).equals("高中"));
        Dialog educationSheet = ShadowDialog.getLatestDialog();
        click(info, R.id.user_sex_layout);
        // The same identity check as above, now made against the education sheet.
        waitUntil(() -> ShadowDialog.getLatestDialog() != educationSheet && ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitForToast("请选择性别");
        assertEquals("男", text(info, R.id.sex));
    }

    @Test
    public void aCertifiedUserCannotChangeTheGender() {
        // USER_A is the certified user, so the gender row answers with the sex_is_finish toast
        // instead of a sheet.
        login(USER_A, PASSWORD);
        UserInfoActivity info = userInfo(Robolectric.buildActivity(UserInfoActivity.class).setup(), "张三");
        click(info, R.id.user_sex_layout);
        waitForToast(info.getString(R.string.sex_is_finish));
    }

    @Test
    public void phoneChangeLogsOutAndTheNewPhoneLogsIn() throws Exception {
        login(USER_A, PASSWORD);
        UserInfoActivity info = userInfo(Robolectric.buildActivity(UserInfoActivity.class).setup(), "张三");
        click(info, R.id.user_phone_layout);
        UserInfoPhoneActivity phone = next(info, UserInfoPhoneActivity.class);
        type(phone, R.id.et_pwd, PASSWORD);
        type(phone, R.id.et_phone, "13700000003");
        click(phone, R.id.send);
        // The backend records the code it sends, and the code is read back once the send request
        // has gone through.
        waitUntil(() -> TestBackend.smsCode("13700000003") != null);
        type(phone, R.id.et_code, TestBackend.smsCode("13700000003"));
        click(phone, R.id.finish);
        waitForToast("手机号修改成功");
        // A changed phone logs the user out: the login screen is started and the stored user id is
        // back to 0.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, Prefs.getInstance(phone).getUserId());
        // The new phone then logs in with the unchanged password.
        login("13700000003", PASSWORD);
    }

    @Test
    public void aWrongCodeDoesNotChangeThePhone() {
        login(USER_A, PASSWORD);
        UserInfoPhoneActivity phone = Robolectric.buildActivity(UserInfoPhoneActivity.class).setup().get();
        type(phone, R.id.et_pwd, PASSWORD);
        type(phone, R.id.et_phone, "13700000003");
        // No code was sent to this phone, so the typed code is refused with the wrong-or-expired
        // toast.
        type(phone, R.id.et_code, "000000");
        click(phone, R.id.finish);
        waitForToast("验证码错误或已过期");
    }

    @Test
    public void passwordChangeLetsOnlyTheNewPasswordLogIn() {
        login(USER_A, PASSWORD);
        UserInfoActivity info = userInfo(Robolectric.buildActivity(UserInfoActivity.class).setup(), "张三");
        click(info, R.id.user_edit_pwd_layout);
        UserInfoPwdActivity pwd = next(info, UserInfoPwdActivity.class);
        type(pwd, R.id.et_old_pwd, PASSWORD);
        type(pwd, R.id.et_new_pwd, "654321");
        click(pwd, R.id.submit);
        waitForToast(pwd.getString(R.string.user_pwd_successful));
        // Logging out from a fresh settings screen ends the session, so the old password can be
        // tried on a login form.
        click(Robolectric.buildActivity(SettingsActivity.class).setup().get(), R.id.logout);

        LoginActivity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(old, R.id.edit_text_user, USER_A);
        type(old, R.id.edit_text_pwd, PASSWORD);
        click(old, R.id.btn_login_confirm);
        // The old password is refused, and only the new one then logs in.
        waitForToast("用户名或密码错误");
        login(USER_A, "654321");
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        login(USER_A, PASSWORD);
        UserInfoPwdActivity pwd = Robolectric.buildActivity(UserInfoPwdActivity.class).setup().get();
        type(pwd, R.id.et_old_pwd, "111111");
        type(pwd, R.id.et_new_pwd, "654321");
        click(pwd, R.id.submit);
        // An old password other than the account's own is refused with this toast.
        waitForToast("原密码错误");
    }

    @Test
    public void settingsShowTheCacheSizeAndLogOut() throws Exception {
        login(USER_A, PASSWORD);
        try (RandomAccessFile f = new RandomAccessFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "video.tmp"), "rw")) {
            // 3 × 1024 × 1024 = 3,145,728 bytes, which the screen is expected to report as about 3
            // M.
            f.setLength(3 * 1024 * 1024);
        }
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The pattern accepts 3M, 3.0M, or 3.0 followed by one more digit, which leaves room for
        // other small cache files. The text itself serves as the failure message.
        assertTrue(text(settings, R.id.cache_size), text(settings, R.id.cache_size).matches("3(\\.0\\d?)?M"));
        click(settings, R.id.logout);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Logout resets the stored user id to 0 and stops MainService.
        assertEquals(0, Prefs.getInstance(settings).getUserId());
        assertEquals(MainService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void eachFormToastsItsEmptyField() {
        UpdateNiknameActivity nikname = Robolectric.buildActivity(UpdateNiknameActivity.class).setup().get();
        click(nikname, R.id.save);
        waitForToast(nikname.getString(R.string.nikname_hint));

        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        type(auth, R.id.et_id_number, "110101199202021236");
        click(auth, R.id.submit);
        waitForToast(auth.getString(R.string.auth_full_name_hint));
        type(auth, R.id.et_full_name, "李四");
        // The ID field is cleared again, so it is the only empty field on the second submit.
        type(auth, R.id.et_id_number, "");
        click(auth, R.id.submit);
        waitForToast(auth.getString(R.string.auth_id_number_hint));

        UserInfoPwdActivity pwd = Robolectric.buildActivity(UserInfoPwdActivity.class).setup().get();
        type(pwd, R.id.et_old_pwd, PASSWORD);
        // Only the new password is empty here, and the toast asks for it with input_pwd.
        click(pwd, R.id.submit);
        waitForToast(pwd.getString(R.string.input_pwd));

        UserInfoPhoneActivity phone = Robolectric.buildActivity(UserInfoPhoneActivity.class).setup().get();
        type(phone, R.id.et_phone, "13700000003");
        // The phone form checks the password before the code: with only a phone it asks for the
        // password, and with phone and password it asks for the code.
        click(phone, R.id.finish);
        waitForToast(phone.getString(R.string.input_pwd));
        type(phone, R.id.et_pwd, PASSWORD);
        click(phone, R.id.finish);
        waitForToast(phone.getString(R.string.input_code));
    }

}
