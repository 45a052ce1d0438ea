package com.selvezo.ipassport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selvezo.ipassport.AppTest;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.TestBackend;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.ws.TJProtocol;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/**
 * Start, server setting, log-in, forced log-out.
 */
public class LoginTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theLauncherShowsTheLoginFormOrGoesOnWithASavedLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.edit_text_user));
        assertNotNull(login.findViewById(R.id.btn_login_confirm));

        // A saved ticket makes the login screen finish at once and start the main screen.
        Prefs.getInstance(app).setTicket(USER_A, "ihz", "ticket", "Bearer token");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity2.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eightTapsOnTheLogoOpenTheServerSettingAndTheNextRequestGoesThere() throws Exception {
        // Nothing answers at this address, so the first login attempt fails with the request error
        // toast.
        Prefs.getInstance(app).putString(Prefs.PREF_SERVER, "127.0.0.1:1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_text_user, USER_A);
        type(login, R.id.edit_text_pwd, PASSWORD);
        click(login, R.id.btn_login_confirm);
        waitForToast(login.getString(R.string.error_request_data));

        for (int i = 0; i < 8; i++) {
            click(login, R.id.icon_login);
        }
        SetActivity set = next(login, SetActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) set.getFragmentManager().findFragmentById(R.id.container);
        EditTextPreference server = (EditTextPreference) fragment.findPreference(Prefs.PREF_SERVER);
        shadowOf(fragment.getListView()).performItemClick(0);
        ((EditText) server.getEditText()).setText(TestBackend.address());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(set::isFinishing);
        // The stored host:port is read back wrapped as an https URL with a trailing slash.
        assertEquals("https://" + TestBackend.address() + "/", Prefs.getInstance(app).getServerUrl());

        // The same form now logs in through the new server.
        click(login, R.id.btn_login_confirm);
        next(login, MainActivity2.class);
    }

    @Test
    public void loginSavesTheTicketsSetsTheAliasAndOpensTheMainScreen() {
        MainActivity2 main = login(USER_A, PASSWORD);
        Prefs prefs = Prefs.getInstance(main);
        assertEquals(1, prefs.getUserId());
        assertTrue(prefs.getAuthorization().startsWith("Bearer "));
        assertNotNull(prefs.getIhzTicket());
        assertNotNull(prefs.getTicket());
        assertEquals(USER_A, prefs.getUserName());
        // The push alias is the user id, stored as the string "1".
        assertEquals("1", app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
        // The request log keeps no ticket.
        assertTrue(ShadowLog.getLogsForTag("RetrofitLog").stream().noneMatch(l -> l.msg.contains(prefs.getTicket())));
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordIsToldAndKeepsTheUserHere() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_text_user, USER_A);
        click(login, R.id.btn_login_confirm);
        // A user name with an empty password is refused before any request is made.
        waitForToast(login.getString(R.string.input_pwd));

        type(login, R.id.edit_text_pwd, "wrong");
        click(login, R.id.btn_login_confirm);
        waitForToast("用户名或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        // A userId of 0 means no login was saved.
        assertEquals(0, Prefs.getInstance(app).getUserId());
    }

    @Test
    public void anExpiredLoginOnTheMainScreenGoesBackToTheLoginScreen() throws Exception {
        MainActivity2 main = login(USER_A, PASSWORD);
        waitUntil(() -> ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        TestBackend.admin("reset");
        // Re-running onResume makes the main screen call the backend again; after the reset the
        // login screen is started, and the stored id and ticket end up cleared.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitUntil(() -> loginScreenStarted());
        assertEquals(0, Prefs.getInstance(app).getUserId());
        assertNull(Prefs.getInstance(app).getIhzTicket());
    }

    @Test
    public void aCallWithoutALoginLeavesTheHeaderOutAndGoesToTheLoginScreen() {
        // Without a login the params carry no header, and building them is enough to start the
        // login screen.
        Map<String, Object> params = TJProtocol.getInstance(app).createBasicParams();
        assertNull(params.get("header"));
        waitUntil(() -> loginScreenStarted());
    }

    /**
     * Consumes started intents until it finds the login screen's. It returns false once the queue
     * is empty, and waitUntil keeps calling it.
     */
    private boolean loginScreenStarted() {
        Intent i = shadowOf(app).getNextStartedActivity();
        while (i != null && !LoginActivity.class.getName().equals(i.getComponent().getClassName())) {
            i = shadowOf(app).getNextStartedActivity();
        }
        return i != null;
    }
}
