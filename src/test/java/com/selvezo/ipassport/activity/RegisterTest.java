/*
 * Runs the registration and forgot-password flows with Robolectric. Both go from a link on the
 * login screen through the phone, code and password screens, and back to a login screen filled
 * with the phone. They differ only in the link, the title, and whether the phone is already taken.
 * SMS codes read from the test backend let the flows finish, and two more tests check the refusals
 * of the phone and code screens.
 */
package com.selvezo.ipassport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selvezo.ipassport.AppTest;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.TestBackend;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterTest extends AppTest {
    /**
     * A phone not registered in the backend at the start, used for a new registration and for the
     * unregistered case.
     */
    private static final String NEW_PHONE = "15012345678";

    /** From the login screen's link through the phone, code and password screens, to the login screen. */
    private LoginActivity throughScreens(int link, int title, String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, link);
        RegisterPhoneActivity phoneScreen = next(login, RegisterPhoneActivity.class);
        // The same phone screen serves both flows, and its title tells which one the link opened.
        assertEquals(phoneScreen.getString(title), text(phoneScreen, R.id.title));
        type(phoneScreen, R.id.et_number, phone);
        click(phoneScreen, R.id.next);
        RegisterCodeActivity codeScreen = next(phoneScreen, RegisterCodeActivity.class);
        click(codeScreen, R.id.send);
        // The code is read from the backend once it has been sent.
        waitUntil(() -> TestBackend.smsCode(phone) != null);
        type(codeScreen, R.id.et_number, TestBackend.smsCode(phone));
        click(codeScreen, R.id.finish);
        RegisterPwdActivity pwdScreen = next(codeScreen, RegisterPwdActivity.class);
        type(pwdScreen, R.id.et_number, password);
        click(pwdScreen, R.id.next);
        waitUntil(() -> shadowOf(pwdScreen).peekNextStartedActivity() != null);
        // the old login screen and the register screens end beneath the new one
        int flags = shadowOf(pwdScreen).peekNextStartedActivity().getFlags();
        // Masking keeps the check true whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, flags & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return next(pwdScreen, LoginActivity.class);
    }

    @Test
    public void registerThenLogIn() {
        LoginActivity login = throughScreens(R.id.register, R.string.register2, NEW_PHONE, "abc123");
        assertEquals(NEW_PHONE, text(login, R.id.edit_text_user));
        // A non-null result from login shows that the new account got in.
        assertNotNull(login(NEW_PHONE, "abc123"));
    }

    @Test
    public void forgotPasswordReplacesTheOldOne() {
        LoginActivity login = throughScreens(R.id.forget_pwd, R.string.get_pwd, USER_B, "654321");
        assertEquals(USER_B, text(login, R.id.edit_text_user));
        type(login, R.id.edit_text_pwd, PASSWORD);
        click(login, R.id.btn_login_confirm);
        // After the reset the old password no longer works.
        waitForToast("用户名或密码错误");
        assertNotNull(login(USER_B, "654321"));
    }

    private static RegisterPhoneActivity phoneScreen(int type, String phone) {
        // The type extra picks the flow: type 0 refuses an already registered phone, and type 1
        // refuses one that is not registered.
        Intent intent = new Intent().putExtra(RegisterPhoneActivity.TYPE, type);
        RegisterPhoneActivity a = Robolectric.buildActivity(RegisterPhoneActivity.class, intent).setup().get();
        type(a, R.id.et_number, phone);
        click(a, R.id.next);
        return a;
    }

    @Test
    public void phoneScreenStopsBadWrongAndTakenPhones() {
        // This number is refused by the screen's format check.
        RegisterPhoneActivity a = phoneScreen(0, "12012345678");
        waitForToast(a.getString(R.string.phone_number_is_error));
        a = phoneScreen(0, USER_A);
        waitForToast("该手机号已注册");
        a = phoneScreen(1, NEW_PHONE);
        waitForToast("该手机号尚未注册");
        // None of the refused phones moved on to the code screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void codeScreenStopsEmptyAndWrongCodes() {
        Intent intent = new Intent().putExtra("UserName", NEW_PHONE).putExtra("TYPE", 0);
        RegisterCodeActivity a = Robolectric.buildActivity(RegisterCodeActivity.class, intent).setup().get();
        click(a, R.id.finish);
        waitForToast(a.getString(R.string.input_code));
        click(a, R.id.send);
        waitUntil(() -> TestBackend.smsCode(NEW_PHONE) != null);
        // The wrong code differs from the sent one in its first digit: 111111 when the real code
        // starts with 0, otherwise 000000.
        String wrong = TestBackend.smsCode(NEW_PHONE).startsWith("0") ? "111111" : "000000";
        type(a, R.id.et_number, wrong);
        click(a, R.id.finish);
        waitForToast("验证码错误或已过期");
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
