/*
 * Drives sign-in, the Me tab, sign-out and the update check through real screens under
 * Robolectric, against BatteryServer as AppTest resets it before each test. Results are read from
 * the server's state, the app's shared preferences, the latest toast and the intents each screen
 * starts.
 */
package com.nortazo.battery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.nortazo.battery.activity.LoginActivity;
import com.nortazo.battery.activity.MainActivity;
import com.nortazo.battery.activity.NoticeActivity;
import com.nortazo.battery.application.MyApplication;
import com.nortazo.battery.dialog.DownDialog;
import com.nortazo.battery.dialog.ExitDialog;
import com.nortazo.battery.utils.Network;
import com.nortazo.battery.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.BatteryServer;

/** Sign-in, the Me tab, sign-out and the update check. */
public class AccountTest extends AppTest {

    /**
     * The application's preferences, where roleSign, userName and token are kept.
     */
    private static SharedPreferences prefs() {
        return MyApplication.getInstance().sharedPreferences;
    }

    /** Signs in as the user, opens the main screen and its Me tab, and waits for user/myinfo. */
    private static MainActivity meTab(String user) {
        signIn(user);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.txt_tabme);
        // The login name appears only once the user/myinfo answer has arrived, so waiting for it
        // leaves the Me tab ready before callers tap its rows.
        waitFor(() -> text(main, R.id.txt_loginname).equals(user));
        return main;
    }

    @Test
    public void withoutTokenTheMainScreenOpensSignInAndTheSeededUsersSignIn() {
        // Preferences start empty in each Robolectric test, so with no token the main screen
        // finishes itself and starts LoginActivity.
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        assertTrue(first.isFinishing());
        LoginActivity login = started(first, LoginActivity.class);
        assertEquals("登录", text(login, R.id.txt_center));
        // Each seeded user signs in with name + 123. A fresh LoginActivity is set up at the end of
        // each pass for the next user.
        for (String user : new String[]{"repair", "operator", "admin"}) {
            type(login, R.id.edit_username, user);
            type(login, R.id.edit_password, user + "123");
            click(login, R.id.btn_login);
            waitFor(login::isFinishing);
            String token = token();
            // The stored token must be a live server session owned by this user's id. For these
            // three seeded accounts, roleSign equals the user name.
            assertEquals(BatteryServer.state().user(user).userId, (int) BatteryServer.state().sessions.get(token));
            assertEquals(user, prefs().getString("roleSign", ""));
            assertEquals(user, prefs().getString("userName", ""));
            MainActivity main = started(login, MainActivity.class);
            assertFalse(main.isFinishing());
            login = Robolectric.setupActivity(LoginActivity.class);
        }
    }

    @Test
    public void signInRefusesAnEmptyFieldAndAWrongPassword() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Checks happen in order: empty name, then empty password, and only a filled pair goes to
        // the server. The first two use shown() because their toast is already there after the
        // click. The server's refusal needs toast() to wait for it.
        click(login, R.id.btn_login);
        assertEquals("请输入用户名", shown());
        type(login, R.id.edit_username, "repair");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", shown());
        type(login, R.id.edit_password, "wrong");
        click(login, R.id.btn_login);
        assertEquals("用户名或密码错误", toast());
        assertEquals("", token());
        assertFalse(login.isFinishing());
    }

    @Test
    public void meTabShowsTheUserAndItsRowsOpenTheirPages() {
        MainActivity main = meTab("operator");
        assertEquals("状态：正常", text(main, R.id.txt_state));
        // Each row opens NoticeActivity with a myUrl extra. Only the work-order row depends on the
        // role: operator, repair and admin each get a different constant.
        assertEquals(Network.H5016, opened(main, R.id.txt_gerenziliao));
        assertEquals(Network.H5018, opened(main, R.id.txt_mimaxiugai));
        assertEquals(Network.H5017, opened(main, R.id.txt_banbenxinxi));
        assertEquals(Network.H5039, opened(main, R.id.txt_wodegongdan));
        assertEquals(Network.H5041, opened(meTab("repair"), R.id.txt_wodegongdan));
        assertEquals(Network.h5042, opened(meTab("admin"), R.id.txt_wodegongdan));
    }

    @Test
    public void signOutConfirmedClosesTheScreensAndComesBackToSignInCancelChangesNothing() throws Exception {
        MainActivity main = meTab("repair");
        click(main, R.id.txt_gerenziliao);
        NoticeActivity profile = started(main, NoticeActivity.class);
        // A file placed under battery/teamLogo lets the test see whether sign-out deletes that
        // folder.
        File photo = new File(Environment.getExternalStorageDirectory(), "battery/teamLogo/logo.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        String token = token();

        click(main, R.id.txt_exit);
        ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
        click(dialog.getWindow().getDecorView(), R.id.btn_cancel);
        assertFalse(dialog.isShowing());
        assertEquals(token, token());
        assertTrue(photo.exists());
        assertFalse(main.isFinishing() || profile.isFinishing());

        click(main, R.id.txt_exit);
        dialog = (ExitDialog) ShadowDialog.getLatestDialog();
        // Confirming clears the token, deletes the teamLogo folder and finishes both screens,
        // including the profile page opened from Main.
        click(dialog.getWindow().getDecorView(), R.id.btn_sure);
        assertEquals("", token());
        assertFalse(photo.getParentFile().exists());
        assertTrue(main.isFinishing() && profile.isFinishing());
        // The screen main started last is a new MainActivity, and with the token now empty it in
        // turn starts LoginActivity.
        started(started(main, MainActivity.class), LoginActivity.class);
    }

    @Test
    public void updateCheckDownloadsAndInstallsADifferentVersionAndToastsTheSameOne() throws Exception {
        MainActivity main = meTab("admin");
        click(main, R.id.txt_checkupdate);
        // The server's seeded version differs from the app's, so the check opens a DownDialog. The
        // test waits for it to appear, then for it to close when the download ends.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownDialog);
        DownDialog down = (DownDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !down.isShowing());
        assertEquals("100.0%", text(down.getWindow().getDecorView(), R.id.tvProgress));
        File apk = new File(Environment.getExternalStorageDirectory(), "download/智慧电池云平台app.apk");
        // The saved apk must match the server's file byte for byte. The next started intent is the
        // installer view, whose data uses the FileProvider authority.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/battery.apk")), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.nortazo.battery.fileprovider", install.getData().getAuthority());

        // Once the server reports the app's own version, the same check gives a toast and no
        // download.
        BatteryServer.state().version = Utils.getVersion();
        click(main, R.id.txt_checkupdate);
        assertEquals("暂无最新版本!", toast());
    }
}
