package com.selvezo.ipassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvezo.ipassport.activity.LoginActivity;
import com.selvezo.ipassport.activity.MainActivity2;
import com.selvezo.ipassport.provider.InternalProvider;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.ws.TJProtocolIHome;
import com.selvezo.ipassport.ws.TJProtocol;

import androidx.test.platform.app.InstrumentationRegistry;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a fresh app against the reset backend stand-in, with the "server"
 * setting pointing at it, and helpers to drive screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String USER_A = "13800000001";
    public static final String USER_B = "13900000002";
    public static final String PASSWORD = "123456";

    private final Screens screens = new Screens();

    @Before
    public void resetAppAndBackend() throws Exception {
        // Singletons outlive a test in the sandbox: drop them, as a new process would.
        clearStatic(Prefs.class, "instance");
        clearStatic(TJProtocol.class, "instance");
        clearStatic(TJProtocolIHome.class, "instance");
        clearStatic(EventBus.class, "defaultInstance");
        TestBackend.admin("reset");
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(screens);
        // A device creates the app's content provider (and its database) when the app starts.
        Robolectric.setupContentProvider(InternalProvider.class, InternalProvider.AUTHORITY);
        // A device has an ANDROID_ID; Robolectric's has none until it is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Prefs.PREF_SERVER, TestBackend.address()).commit();
    }

    /**
     * As when the app's task ends: the calls still running finish, and every screen still open is
     * paused and destroyed, so no timer or reply of this test reaches the next one.
     */
    @After
    public void closeScreens() {
        settle();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity a : new ArrayList<>(screens.open)) {
            if (screens.resumed.contains(a)) {
                instrumentation.callActivityOnPause(a);
            }
            instrumentation.callActivityOnDestroy(a);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until neither protocol client has a call running and the main looper is idle. */
    public static void settle() {
        waitUntil(() -> calls(field(TJProtocol.getInstance(RuntimeEnvironment.getApplication()), "client")) == 0
                && calls(field(TJProtocolIHome.class, "client")) == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static int calls(Object client) {
        return ((OkHttpClient) client).dispatcher().runningCallsCount() + ((OkHttpClient) client).dispatcher().queuedCallsCount();
    }

    /** A private field of an object, or a static one of a class. */
    public static Object field(Object owner, String name) {
        try {
            Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            while (Arrays.stream(c.getDeclaredFields()).noneMatch(f -> f.getName().equals(name))) {
                c = c.getSuperclass();
            }
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The screens of a test that are not destroyed yet, and which of them are resumed. */
    private static final class Screens implements Application.ActivityLifecycleCallbacks {
        final Set<Activity> open = new LinkedHashSet<>();
        final Set<Activity> resumed = new HashSet<>();

        @Override
        public void onActivityCreated(Activity a, Bundle state) {
            open.add(a);
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
            resumed.add(a);
        }

        @Override
        public void onActivityPaused(Activity a) {
            resumed.remove(a);
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            open.remove(a);
            resumed.remove(a);
        }
    }

    private static void clearStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds (the stand-in answers on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start the given screen and starts it with that intent. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        return open(from, screen).get();
    }

    /** Like next(), but keeps the controller, so the test can take the screen away and back. */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        waitUntil(() -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName());
        });
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup();
    }

    /** Taps a view of the activity and opens the screen it starts, keeping its controller. */
    public static <T extends Activity> ActivityController<T> open(Activity from, int id, Class<T> screen) {
        click(from, id);
        return open(from, screen);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** An item view of a RecyclerView, after a layout pass that holds every item. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** An item view of a ListView. */
    public static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    public static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Logs in through the login screen, as a user does, and returns the main screen it opens. */
    public static MainActivity2 login(String phone, String password) {
        return loginAs(phone, password).get();
    }

    /** Like login(), but keeps the main screen's controller. */
    public static ActivityController<MainActivity2> loginAs(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_text_user, phone);
        type(login, R.id.edit_text_pwd, password);
        click(login, R.id.btn_login_confirm);
        return open(login, MainActivity2.class);
    }
}
