/*
 * Checks the launcher on the first run and on a later run. On the first run it finishes at once
 * and opens the guide, whose start button opens the main screen; on a later run it shows the
 * splash image and opens the main screen after a delay.
 */
package com.nortazo.battery;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nortazo.battery.activity.GuideActivity;
import com.nortazo.battery.activity.LauncherActivity;
import com.nortazo.battery.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class LaunchTest extends AppTest {

    @Test
    public void firstLaunchOpensTheGuideThenLaterLaunchesShowTheSplash() {
        LauncherActivity first = Robolectric.setupActivity(LauncherActivity.class);
        // On the first launch the launcher has already finished by the end of setup, having
        // started the guide.
        assertTrue(first.isFinishing());
        GuideActivity guide = started(first, GuideActivity.class);
        click(guide, R.id.btn_start);
        started(guide, MainActivity.class);

        LauncherActivity splash = Robolectric.setupActivity(LauncherActivity.class);
        assertNotNull(splash.findViewById(R.id.iv_launcher));
        // Three seconds of main-looper time let the splash's delayed step run, so it has started
        // MainActivity and is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        started(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }
}
