/*
 * Robolectric tests of the main screen as the repair, operator and admin roles see it, with a stub
 * server's State changed between steps. Each test starts from home(), which signs in, builds
 * MainActivity and waits for the first page of work orders. The tests then check pull-to-refresh
 * and paging, taps on rows and header tiles, the notice badge poll, the banner, and the
 * scan-to-repair flow. lastOpened takes the next recorded started activity from Robolectric's
 * queue, so each tap or click is read back by exactly one lastOpened call, in the same order.
 */
package com.nortazo.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.google.gson.internal.LinkedTreeMap;
import com.nortazo.battery.activity.MainActivity;
import com.nortazo.battery.activity.RepairBatteryActivity;
import com.nortazo.battery.utils.Network;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.BatteryServer;
import stubserver.State;

/**
 * Native graphics gives bitmaps real pixel data, which the banner test needs when it reads a pixel
 * colour from each loaded image.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTest {

    /** Signs in, opens the main screen and waits for the home tab's first page of orders. */
    private static MainActivity home(String role) {
        signIn(role);
        // setup() takes the activity through create, start, resume and visible, so its lists and
        // header tiles exist before the lookups below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listview);
        // Header rows count towards getCount(), so the count only passes the header count once
        // order rows from the server have been added.
        waitFor(() -> list.getCount() > list.getHeaderViewsCount());
        // done with what sign-in and start-up opened (this screen, the runtime-permission request)
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** The work-order ids the list shows, in order. */
    private static List<Integer> ids(MainActivity main) {
        ListView list = main.findViewById(R.id.listview);
        List<Integer> ids = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            // Gson reads untyped JSON numbers into LinkedTreeMap as Double, so the id is unboxed
            // to double before the cast to int; for example, 101.0 becomes 101.
            ids.add((int) (double) (Double) ((LinkedTreeMap<?, ?>) list.getItemAtPosition(i)).get("workorderId"));
        }
        return ids;
    }

    /** A finger drag over the view, as the touch screen delivers it, then two seconds pass. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // Every event shares the down time t, so the view treats the eleven later events as one
        // gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 20 ms apart step linearly towards the end point; a drag from y 50 to y 400
            // moves 35 px per step.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
        // The two idle seconds let delayed main-looper work that follows the gesture run, such as
        // a refresh or a load-more request and its callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** What was opened last: a page's address on the server, or a screen with its extras (and request code). */
    private static String lastOpened(Activity from) {
        // This removes the earliest started activity not yet read from the shadow's queue, so a
        // later call returns the next one.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        String url = started.intent.getStringExtra("myUrl");
        // A page is reported as its path without Network.baseStr, such as "/h5/message.html". A
        // screen is reported as its simple class name, then workorderId and stationId (0 when
        // absent). When it was started for a result, " for " and the request code follow, as in
        // "CaptureActivity 0 0 for 1028".
        return url != null ? url.replace(Network.baseStr, "") : started.intent.getComponent().getClassName().replaceAll(".*\\.", "")
                + " " + started.intent.getIntExtra("workorderId", 0) + " " + started.intent.getIntExtra("stationId", 0)
                + (started.requestCode >= 0 ? " for " + started.requestCode : "");
    }

    private static String tap(MainActivity main, int workorderId) {
        ListView list = main.findViewById(R.id.listview);
        // Adapter positions include the header rows, so the id's index in ids() is moved past
        // them.
        int position = list.getHeaderViewsCount() + ids(main).indexOf(workorderId);
        // performItemClick calls the list's item-click listener as a real tap would, with a row
        // view built by the adapter and the position also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return lastOpened(main);
    }

    @Test
    public void homeListsTheCallersOrdersAndPagesThroughThem() {
        MainActivity main = home("repair");
        // The five header counters are joined with spaces so that one assertion checks them all.
        assertEquals("9 2 2 14 3", text(main, R.id.txt_sum) + " " + text(main, R.id.txt_sumone) + " " + text(main, R.id.txt_sumtwo)
                + " " + text(main, R.id.txt_sumthree) + " " + text(main, R.id.txt_sumfour));
        // The first page holds ten orders, in the order the server returns them, not in id order.
        assertEquals(List.of(101, 102, 103, 104, 105, 110, 108, 106, 107, 112), ids(main));

        // a new order reaches the server and another leaves it; a pull down shows page one as it is now
        synchronized (BatteryServer.class) {
            // The change is made while holding BatteryServer.class's lock, so any code that locks
            // the same class sees the removal and the addition together.
            BatteryServer.state().workOrders.removeIf(o -> o.workorderId == 103);
            State.WorkOrder order = new State.WorkOrder();
            order.workorderId = 113;
            order.actType = 4;
            order.status = 2;
            order.stationId = 2;
            order.repairUserId = 1;
            order.createTime = "2024-05-21 08:00:00";
            BatteryServer.state().workOrders.add(order);
        }
        View refresh = main.findViewById(R.id.custom_view);
        // A 350 px downward drag from near the top of the refresh view is the pull that reloads
        // page one.
        drag(refresh, 100, 50, 100, 400);
        waitFor(() -> ids(main).get(0) == 113);
        // The page is still ten rows: 103 is gone and 113 leads.
        assertEquals(List.of(113, 101, 102, 104, 105, 110, 108, 106, 107, 112), ids(main));

        // a drag up to the list's end loads the next page, and once more finds nothing left
        int low = refresh.getHeight() - 20;
        // The drag starts 20 px above the refresh view's bottom and goes 3000 px up, far enough to
        // reach the list's end and ask for the next page.
        drag(refresh, 100, low, 100, low - 3000);
        // Twelve rows are the ten from page one plus the two left on the server, 109 and 111.
        waitFor(() -> ids(main).size() == 12);
        assertEquals(List.of(109, 111), ids(main).subList(10, 12));

        // Clearing earlier toasts means toast() can only report the one that this second load-more
        // drag shows.
        ShadowToast.reset();
        drag(refresh, 100, low, 100, low - 1000);
        assertEquals("已加载全部完成", toast());
        // The empty page adds no rows.
        assertEquals(12, ids(main).size());
    }

    @Test
    public void aTappedOrderOpensTheScreenOfItsTypeStatusAndRole() {
        MainActivity repair = home("repair");
        // For the repair role, each order type opens its own native screen, carrying the order's
        // workorderId and stationId.
        assertEquals("NewStationActivity 101 0", tap(repair, 101));
        assertEquals("CuringBatteryActivity 102 2", tap(repair, 102));
        assertEquals("DownBatteryActivity 103 1", tap(repair, 103));
        assertEquals("UpBatteryActivity 104 1", tap(repair, 104));
        assertEquals("ReplaceBatteryActivity 105 1", tap(repair, 105));

        MainActivity operator = home("operator");
        // The operator's list differs from the repair role's: eight orders, without 110 and 112.
        assertEquals(List.of(101, 102, 103, 104, 105, 108, 106, 107), ids(operator));
        // For these operator orders the tap opens a server page whose query names the order, not a
        // native screen.
        assertEquals("/h5/newbasestation_info.html?workorderId=106", tap(operator, 106));
        assertEquals("/h5/maintainbasestation_info2.html?workorderId=107", tap(operator, 107));
        assertEquals("UpBatteryActivity 104 1", tap(operator, 104));

        MainActivity admin = home("admin");
        assertEquals("/h5/singleonbattery_info2.html?workorderId=110", tap(admin, 110));
    }

    /** Taps the four tiles and the notice row of the role's header; returns what each opened. */
    private static List<String> tiles(MainActivity main) {
        List<String> pages = new ArrayList<>();
        // The four tiles and the notice row are clicked in header order; home() emptied the
        // started-activity queue, so each lastOpened reads what the click just before it opened.
        for (int id : new int[]{R.id.lin_treated, R.id.lin_complete, R.id.lin_recovery, R.id.abandoned, R.id.linnotice}) {
            click(main, id);
            pages.add(lastOpened(main));
        }
        return pages;
    }

    @Test
    public void eachRolesHeaderTilesOpenTheirPages() {
        MainActivity repair = home("repair");
        // The repair role's third and fourth tiles both open the scanner for a result with request
        // code 1028.
        assertEquals(List.of("/h5/myworknocomplete_list_wh.html?status=2", "/h5/myworkcomplete_list_wh.html?status=1",
                "CaptureActivity 0 0 for 1028", "CaptureActivity 0 0 for 1028", "/h5/message.html"), tiles(repair));

        MainActivity operator = home("operator");
        // The operator's header shows the same fourth counter as the repair role's header, 14.
        assertEquals("14", text(operator, R.id.txt_sumthree));
        assertEquals(List.of("/h5/myworknocomplete_list.html?status=2&role=2", "/h5/myworkcomplete_list.html?status=1&role=2",
                "/h5/work_assignment.html", "/h5/servicenetwork_list.html", "/h5/message.html"), tiles(operator));

        MainActivity admin = home("admin");
        assertEquals("14", text(admin, R.id.txt_sumthree));
        assertEquals(List.of("/h5/myauditing_list_xt.html", "/h5/myaudited_list_xt.html",
                "/h5/operator_list.html", "/h5/servicenetwork_list.html", "/h5/message.html"), tiles(admin));
    }

    @Test
    public void theNoticePollShowsTheUnreadCountOnTheBadge() {
        MainActivity main = home("repair");
        // After 119 seconds the first poll has not run yet, so the badge stays hidden; one more
        // second crosses the two-minute mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertEquals(View.GONE, main.findViewById(R.id.txt_noticetextview).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> main.findViewById(R.id.txt_noticetextview).getVisibility() == View.VISIBLE);
        assertEquals("2", text(main, R.id.txt_noticetextview));

        // a new notice for this user: the next poll, two minutes later, counts it
        synchronized (BatteryServer.class) {
            State.Notice notice = new State.Notice();
            notice.userId = 1;
            BatteryServer.state().notices.add(notice);
        }
        // Another 120 seconds brings the next poll, which counts the added notice for user 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        waitFor(() -> text(main, R.id.txt_noticetextview).equals("3"));
    }

    @Test
    public void theBannerShowsTheCarouselImagesAndATapOpensTheItem() {
        MainActivity main = home("operator");
        BGABanner banner = main.findViewById(R.id.banner);
        // The banner fills in once the carousel list arrives, with one page per image; the tips
        // are the full image addresses on the server.
        waitFor(() -> banner.getItemCount() == 3);
        assertEquals(List.of(Network.baseStr + "/files/banner1.png", Network.baseStr + "/files/banner2.png",
                Network.baseStr + "/files/banner3.png"), banner.getTips());
        // Glide loads each image from the server into its page (the seed's images are blue, green and orange)
        int[] colours = {0xff2196f3, 0xff4caf50, 0xffff9800};
        // Each page is checked on the pixel at (1, 1) of its loaded bitmap, against the colour at
        // the same index.
        for (int i = 0; i < 3; i++) {
            ImageView page = banner.getItemImageView(i);
            int colour = colours[i];
            waitFor(() -> page.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(1, 1) == colour);
        }
        // a tap on the page shown, the first
        assertEquals(0, banner.getCurrentItem());
        banner.getItemImageView(0).performClick();
        // The tapped item opens its own image address as a page, so lastOpened reports it with the
        // base address removed.
        assertEquals("/files/banner1.png", lastOpened(main));
    }

    @Test
    public void aScannedBatteryOpensItsRepairScreenWhoseDialogSetsItsStatus() {
        MainActivity main = home("repair");
        // The recovery tile opens the scanner; scan() then hands back the code BT0013 to the main
        // screen.
        click(main, R.id.lin_recovery);
        scan(main, "BT0013", false);
        // peekNextStartedActivity leaves the intent in the queue, so started() can still take it
        // on the next line.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        RepairBatteryActivity repair = started(main, RepairBatteryActivity.class);
        // The six detail fields of battery 13 are joined with "|" so that one assertion checks
        // them all.
        assertEquals("BT0013|磷酸铁锂电池|双登集团|2017-04-10 00:00:00|待维修|44.1", text(repair, R.id.batterycode) + "|"
                + text(repair, R.id.batterytyep) + "|" + text(repair, R.id.batteryfacto) + "|" + text(repair, R.id.datevaleu) + "|"
                + text(repair, R.id.suoshustation) + "|" + text(repair, R.id.batterydy));

        // the life-cycle tab, from the title row and by swiping
        ViewPager pager = repair.findViewById(R.id.viewPager);
        byText(repair, "生命周期").performClick();
        // Tapping the title row selects page 1 of the pager.
        assertEquals(1, pager.getCurrentItem());
        ListView events = repair.findViewById(R.id.listview);
        // The life-cycle list holds the battery's three events; position 0 is the newest.
        waitFor(() -> events.getAdapter().getCount() == 3);
        View newest = events.getAdapter().getView(0, null, events);
        assertEquals("2018-04-08 10:50:00 下电：从南宁青秀民族大道基站 1组1号槽位移除，待维修", text(newest, R.id.txt_date) + " " + text(newest, R.id.txt_event));
        // A drag to the right brings back page 0, and the drag to the left at 232 returns to page
        // 1.
        drag(pager, 20, 200, 300, 200);
        assertEquals(0, pager.getCurrentItem());
        drag(pager, 300, 200, 20, 200);
        assertEquals(1, pager.getCurrentItem());

        // 循环 puts the battery back in use, 报废 scraps it
        click(repair, R.id.btn_repair);
        View dialog = dialog();
        assertEquals("修复电池", text(dialog, R.id.txt_title));
        click(dialog, R.id.btn_cycle);
        assertEquals("电池已重新投入使用", toast());
        // The cycle choice changes battery 13's status on the server to 1; the scrap choice later
        // sets it to 2.
        assertEquals(1, BatteryServer.state().batteryById(13).status);
        click(repair, R.id.btn_getourt);
        dialog = dialog();
        assertEquals("报废电池", text(dialog, R.id.txt_title));
        click(dialog, R.id.btn_scrap);
        assertEquals("电池已报废", toast());
        assertEquals(2, BatteryServer.state().batteryById(13).status);
    }

    @Test
    public void aHandTypedUnknownCodeShowsTheServersMessage() {
        MainActivity main = home("repair");
        click(main, R.id.abandoned);
        // The abandoned tile's scanner is given the unknown code BT9999 with the flag set to true.
        scan(main, "BT9999", true);
        assertEquals("未找到该电池", toast());
        // No screen opens; the server's message is shown as a toast instead.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
