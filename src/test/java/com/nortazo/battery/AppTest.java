package com.nortazo.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.activity.CaptureActivity;
import com.nortazo.battery.activity.HandwritingActivity;
import com.nortazo.battery.activity.LoginActivity;
import com.nortazo.battery.activity.NoticeActivity;
import com.nortazo.battery.application.MyApplication;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.BatteryServer;

/** Shared by the tests: the stand-in server (once per JVM, reset to its seed per test) and the few helpers that drive screens. */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

    /** Robolectric's runner, leaving the stand-in server to the JVM's own class loader: one server serves every sandbox. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("stubserver").build();
        }
    }

    static {
        // Before the app's Network class is first used; the address stays for the whole run.
        System.setProperty("battery.server", BatteryServer.start());
    }

    @Before
    public void resetServer() {
        BatteryServer.reset();
    }

    /** Runs the main looper until the condition holds: server answers arrive on it. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for a toast shown since the last click and returns its text. */
    public static String toast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return shown();
    }

    /** The toast shown last. */
    public static String shown() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clears the last toast, then clicks: toast() and shown() see only what the click leads to. */
    public static void click(View root, int id) {
        ShadowToast.reset();
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The screen that the given one started last, created and shown as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T started(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Runs the screen that `from` started for a result, lets the user act on it, and hands its result back. */
    public static <T extends Activity> void forResult(Activity from, Class<T> type, Consumer<T> user) {
        T screen = started(from, type);
        user.accept(screen);
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scanner that `from` opened reads the code, or with byHand its 手写 button leads to the code typed in by hand. */
    public static void scan(Activity from, String code, boolean byHand) {
        forResult(from, CaptureActivity.class, c -> {
            if (!byHand) {
                views(c.getWindow().getDecorView(), EditText.class).get(0).setText(code);
            }
            byText(c, byHand ? "手写" : "确定").performClick();
        });
        if (byHand) {
            forResult(from, HandwritingActivity.class, h -> {
                type(h, R.id.edit_stationnumber, code);
                click(h, R.id.btn_save);
            });
        }
    }

    /** Taps the view and returns the address of the page it opened in NoticeActivity. */
    public static String opened(Activity from, int id) {
        click(from, id);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("myUrl");
    }

    /** The views of the dialog now showing. */
    public static View dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Submits the work order through SubmitDialog; returns the message it leads to. */
    public static String submit(Activity screen) {
        click(screen, R.id.btn_submit);
        click(dialog(), R.id.btn_sure);
        return toast();
    }

    /** A row of the screen's battery list (its headers count) as the list would show it. */
    public static View row(Activity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.listbattery);
        return list.getAdapter().getView(position, null, list);
    }

    public static View byText(Activity activity, String text) {
        return byText(activity.getWindow().getDecorView(), text);
    }

    /** The first TextView (or button) under root showing exactly this text. */
    public static View byText(View root, String text) {
        for (TextView v : views(root, TextView.class)) {
            if (v.getText().toString().equals(text)) {
                return v;
            }
        }
        return null;
    }

    /** The views of the type under root, root included, in tree order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    public static String token() {
        return MyApplication.getInstance().sharedPreferences.getString("token", "");
    }

    /** Signs in through the sign-in screen as a seeded user (password: name + "123"). */
    public static void signIn(String user) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.edit_username, user);
        type(login, R.id.edit_password, user + "123");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
    }
}
