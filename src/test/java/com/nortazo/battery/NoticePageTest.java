/*
 * Drives NoticeActivity, the screen that shows a server page in a WebView, under Robolectric after
 * signing in as the repair user. The tests check that the loaded URL carries the token, and how
 * the AndroidJS bridge hands out the token, shows toasts and routes work orders. They also check
 * how the back key and setBack walk the page history, and that links to other hosts open outside
 * the app. open() passes the page as the myUrl extra and runs the full lifecycle. web() and
 * bridge() reach the WebView's shadow and the object registered under AndroidJS. pageShown()
 * mimics a page finishing its load, since back handling reads the shadow history.
 */
package com.nortazo.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortazo.battery.activity.CuringBatteryActivity;
import com.nortazo.battery.activity.DownBatteryActivity;
import com.nortazo.battery.activity.NewStationActivity;
import com.nortazo.battery.activity.NoticeActivity;
import com.nortazo.battery.activity.ReplaceBatteryActivity;
import com.nortazo.battery.activity.UpBatteryActivity;
import com.nortazo.battery.utils.Network;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

public class NoticePageTest extends AppTest {

    @Before
    public void signInAsRepair() {
        signIn("repair");
    }

    @Test
    public void pageLoadsWithTheTokenJavaScriptAndTheBridge() {
        NoticeActivity page = open(Network.H5016).get();
        ShadowWebView web = web(page);
        // H5016 takes the token after "?", while the work-order detail URLs further down already
        // hold workorderId and take "&ptoken=".
        assertEquals(Network.H5016 + "?ptoken=" + token(), web.getLastLoadedUrl());
        assertTrue(((WebView) page.findViewById(R.id.activity_main_webview)).getSettings().getJavaScriptEnabled());
        assertTrue(web.getJavascriptInterface("AndroidJS") instanceof NoticeActivity.JSService);
    }

    @Test
    public void bridgeGivesTheTokenToastsAndOpensWorkOrders() {
        NoticeActivity page = open(Network.H5041).get();
        NoticeActivity.JSService js = bridge(page);
        assertEquals(token(), js.getToken());
        js.setToastSuccess("提交成功");
        assertEquals("提交成功", shown());
        js.setToastError("提交失败");
        assertEquals("提交失败", shown());

        // Indexed by type - 1: type 1 opens NewStationActivity, 2 Curing, 3 Down, 4 Up and 5
        // Replace.
        Class<?>[] screens = {NewStationActivity.class, CuringBatteryActivity.class, DownBatteryActivity.class,
                UpBatteryActivity.class, ReplaceBatteryActivity.class};
        // The detail pages are not in number order: type 3 maps to h5033 and type 4 to h5032.
        String[] details = {Network.h5030, Network.h5031, Network.h5033, Network.h5032, Network.h5034};
        for (int t = 1; t <= 5; t++) {
            // Each pass sends two orders of type t. Status 2 or 4 opens a work screen, and status
            // 3 or 5 opens a detail page. For example, t=2 sends ("102","7","2","2"), then
            // ("112","7","2","3").
            js.toWorkorder("10" + t, "7", "" + t, t % 2 == 0 ? "2" : "4");
            Intent screen = shadowOf(page).getNextStartedActivity();
            assertEquals(screens[t - 1].getName(), screen.getComponent().getClassName());
            assertEquals(100 + t, screen.getIntExtra("workorderId", 0));
            // Type 1 (new station) gets stationId 0 even though "7" is passed; every other type
            // carries 7.
            assertEquals(t == 1 ? 0 : 7, screen.getIntExtra("stationId", 0));
            js.toWorkorder("11" + t, "7", "" + t, t % 2 == 0 ? "3" : "5");
            Intent detail = shadowOf(page).getNextStartedActivity();
            // The detail URL goes in myUrl without the token, for example t=3 gives h5033 +
            // "workorderId=113".
            assertEquals(details[t - 1] + "workorderId=11" + t, detail.getStringExtra("myUrl"));
        }
        js.toWorkorder("108", "7", "3", "3");
        // started() takes the detail NoticeActivity, so its own load shows the token being added
        // with "&" after the query.
        NoticeActivity detail = started(page, NoticeActivity.class);
        assertEquals(Network.h5033 + "workorderId=108&ptoken=" + token(), web(detail).getLastLoadedUrl());

        js.toWorkorder("103", "", "3", "2");
        Intent down = shadowOf(page).getNextStartedActivity();
        assertEquals(DownBatteryActivity.class.getName(), down.getComponent().getClassName());
        // The default -1 proves that an empty station id is really put as 0, not left out.
        assertEquals(0, down.getIntExtra("stationId", -1));
        // Clearing here means the final null check sees only starts caused by the two empty-field
        // calls.
        shadowOf(page).clearNextStartedActivities();
        js.toWorkorder("", "1", "3", "2");
        assertEquals("工单编号为空!", shown());
        js.toWorkorder("103", "1", "", "2");
        assertEquals("工单类型为空!", shown());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void backGoesToTheFirstPageThenCloses() {
        ActivityController<NoticeActivity> controller = open(Network.H5036);
        NoticeActivity page = controller.get();
        WebView view = (WebView) page.findViewById(R.id.activity_main_webview);
        String first = shadowOf(view).getLastLoadedUrl();
        // left, and back pressed, before the first page shows: the screen stays
        controller.pause().resume();
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(page.isFinishing());
        pageShown(view);
        controller.pause().resume();
        // A resume after the page is shown must not move the history away from the first page.
        assertEquals(first, view.copyBackForwardList().getCurrentItem().getUrl());

        view.loadUrl(Network.h5032 + "workorderId=110&ptoken=" + token());
        pageShown(view);
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back on a later page loads the first URL again rather than closing the screen.
        assertEquals(first, shadowOf(view).getLastLoadedUrl());
        assertFalse(page.isFinishing());

        pageShown(view);
        // Once the page is back on its first URL, setBack from JavaScript closes the screen.
        // waitFor polls because the test does not expect the finish at once.
        bridge(page).setBack();
        waitFor(page::isFinishing);
    }

    @Test
    public void aLinkOffTheServerOpensOutsideTheApp() {
        NoticeActivity page = open(Network.H5016).get();
        WebView view = (WebView) page.findViewById(R.id.activity_main_webview);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Drops any starts left from setup, so the next start read is the one the link caused.
        shadowOf(page).clearNextStartedActivities();
        // A host other than the server is taken over (true) and handed to an ACTION_VIEW intent,
        // while the WebView keeps its page.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.com/a.html"));
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.com/a.html", outside.getDataString());
        assertEquals(Network.H5016 + "?ptoken=" + token(), web(page).getLastLoadedUrl());
        // A server URL returns false, so the WebView loads it itself and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(view, Network.H5019));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** The WebView has shown the page last loaded: a phone puts it in the history. */
    private static void pageShown(WebView view) {
        shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());
    }

    private static ActivityController<NoticeActivity> open(String url) {
        // setup() runs the whole create, start and resume sequence, so the WebView has loaded
        // before the test reads it.
        return Robolectric.buildActivity(NoticeActivity.class, new Intent().putExtra("myUrl", url)).setup();
    }

    private static ShadowWebView web(NoticeActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.activity_main_webview));
    }

    /** The object the page reaches as window.AndroidJS. */
    private static NoticeActivity.JSService bridge(NoticeActivity page) {
        return (NoticeActivity.JSService) web(page).getJavascriptInterface("AndroidJS");
    }
}
