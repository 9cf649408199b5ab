package com.nortazo.battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The start command (README), not a test (its name is outside surefire's patterns): launches the
 * app as the launcher does, against the stand-in server that AppTest starts, lets it run until it
 * waits for the user, and saves (target/screens/) and prints each screen reached. It does the
 * launcher's and the user's part only: on a fresh install it presses the guide's button; with
 * -Drole=repair|operator|admin it signs in as that seeded user; then it launches the app again.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    private final Set<Activity> saved = new HashSet<>();
    private int shots;

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File[] old = new File("target/screens").listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = follow(launch);
        click(screen, R.id.btn_start);
        screen = follow(screen);
        String role = System.getProperty("role", "");
        if (!role.isEmpty()) {
            type(screen, R.id.edit_username, role);
            type(screen, R.id.edit_password, role + "123");
            click(screen, R.id.btn_login);
            follow(screen);
        }
        System.out.println("== launched again");
        follow(launch);
    }

    private Activity follow(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return follow(Robolectric.buildActivity(type, intent).setup().get());
    }

    /** Lets the app run until it starts another screen (followed) or waits for the user; saves what it showed. */
    private Activity follow(Activity screen) throws Exception {
        Intent next;
        while ((next = settle(screen)) != null && next.getComponent() == null) {
            String[] asked = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            System.out.println("== permission dialog: the user allows " + Arrays.toString(asked));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        if (!saved.contains(screen) && ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() > 0) {
            save(screen);
        }
        return next == null ? screen : follow(next);
    }

    /** Runs the app's clock (3.5 s at least: the splash) and its answers until it starts a screen or all is quiet for 0.5 s. */
    private static Intent settle(Activity screen) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long clock = 0, quiet = 0; shadowOf(screen).peekNextStartedActivity() == null && (clock < 3500 || quiet < 500); clock += 100) {
            looper.idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // busy: server calls in flight, answers posted to the main thread, Glide fetching or decoding images
            boolean busy = OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0 || !looper.isIdle()
                    || Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("glide-") && t.getState() == Thread.State.RUNNABLE);
            quiet = busy ? 0 : quiet + 20;
        }
        return shadowOf(screen).getNextStartedActivity();
    }

    private void save(Activity screen) throws Exception {
        saved.add(screen);
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d_%s.png", ++shots, screen.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + file);
        print(root);
    }

    /** The texts a user sees: shown TextViews (buttons, fields' hints while empty). */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView t = (TextView) view;
            CharSequence text = TextUtils.isEmpty(t.getText()) ? t.getHint() : t.getText();
            if (!TextUtils.isEmpty(text)) {
                System.out.println("   " + text.toString().replace("\n", " / "));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
