package com.selvezo.ipassport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selvezo.ipassport.AppTest;
import com.selvezo.ipassport.R;
import com.selvezo.ipassport.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTest {

    @Test
    public void loginOpensTheMainScreen() {
        MainActivity2 main = login(USER_A, PASSWORD);
        assertNotNull(main);
        Prefs prefs = Prefs.getInstance(main);
        assertTrue(prefs.getUserId() > 0);
        assertTrue(prefs.getAuthorization().startsWith("Bearer "));
        assertEquals(USER_A, prefs.getUserName());
    }

    @Test
    public void emptyPasswordShowsTheToast() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_text_user, USER_A);
        click(login, R.id.btn_login_confirm);
        waitForToast(login.getString(R.string.input_pwd));
    }
}
