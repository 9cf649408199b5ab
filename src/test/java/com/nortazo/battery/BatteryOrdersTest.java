/*
 * Runs the seeded up, down, replace and curing work orders through their screens as the repair
 * user, then checks both the screen and BatteryServer's state. Each test opens an order with open,
 * fills its rows through the shared scan helper, adds a photo with pickPhoto, and submits with
 * submitted or submit. Failures come from changing the server's state: the size limit, the down
 * path or the uploads map. Two header rows come first, so the first slot is row 2, and the photo
 * thumbnails sit in the footer, the adapter's last item.
 */
package com.nortazo.battery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.github.angads25.picture.PhotoPickerActivity;
import com.nortazo.battery.activity.CuringBatteryActivity;
import com.nortazo.battery.activity.DownBatteryActivity;
import com.nortazo.battery.activity.NoticeActivity;
import com.nortazo.battery.activity.ReplaceBatteryActivity;
import com.nortazo.battery.activity.UpBatteryActivity;
import com.nortazo.battery.utils.Network;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;

import stubserver.BatteryServer;
import stubserver.State;

/** The up, down, replace and curing work orders of the seed, run through their screens against the server. */
public class BatteryOrdersTest extends AppTest {

    @Before
    public void signInAsRepair() {
        // JUnit runs AppTest's resetServer before this method, so the sign-in happens against a
        // fresh seed.
        signIn("repair");
    }

    @Test
    public void upOrderRefusesUnscannedAndUndatedRowsThenInstallsTheScannedBattery() throws Exception {
        // Order 104 on station 1 has one empty slot, group 1 slot 4. Submitting before any scan is
        // refused with that group and slot in the message.
        UpBatteryActivity up = open(UpBatteryActivity.class, 104, 1, "单电池上电");
        assertEquals("请扫描1 4的条码", submit(up));
        click(up, R.id.btn_sao);
        // BT9001 typed by hand counts as scanned but has no factory date, so the submit asks for
        // one, and BT9001 never reaches the server.
        scan(up, "BT9001", true);
        waitFor(() -> text(up, R.id.txt_sum).equals("记录数1/1"));
        assertEquals("请选择出厂时间", submit(up));
        click(up, R.id.btn_sao);
        // Scanning BT0011 replaces the row's code and brings its factory date, 2023-09-01, into
        // txt_zhudl.
        scan(up, "BT0011", false);
        waitFor(() -> text(row(up, 2), R.id.txt_beidy).equals("BT0011"));
        assertEquals("2023-09-01", text(row(up, 2), R.id.txt_zhudl));
        pickPhoto(up);
        submitted(up, 104);
        State.Battery b = BatteryServer.state().battery("BT0011");
        // After submission BT0011 sits in station 1, slot 4, and the hand-typed BT9001 was never
        // created.
        assertEquals(Integer.valueOf(1), b.stationId);
        assertEquals(Integer.valueOf(4), b.slot);
        assertNull(BatteryServer.state().battery("BT9001"));
    }

    @Test
    @Config(qualifiers = "h800dp") // tall enough to show the list's footer without scrolling
    public void aRefusedRowKeepsTheScansAndTheControlsAndATapBesideTheRowsSelectsNone() throws Exception {
        // With two empty slots and only the first filled, the submit is refused for slot 5, yet
        // the photo, the scan and the buttons stay. The tap on the footer must not count as a row
        // tap, so the next scan still lands in row 3, slot 5.
        UpBatteryActivity up = upOrderWithASecondSlot();
        click(up, R.id.btn_sao);
        scan(up, "BT0011", false);
        waitFor(() -> text(up, R.id.txt_sum).equals("记录数1/2"));
        pickPhoto(up);
        assertEquals("请扫描1 5的条码", submit(up));
        assertControlsBack(up);
        tapBesideTheThumbnails(up);
        secondSlotTakesBT0012AndTheOrderIsSubmitted(up);
    }

    @Test
    public void aSubmitTheServerRefusesKeepsTheRowsScannedSoOneCanBeScannedAgain() throws Exception {
        UpBatteryActivity up = upOrderWithASecondSlot();
        // Scanning BT0011 twice puts the same code in both rows. The screen accepts this, and the
        // server refuses it as a duplicate.
        for (int i = 0; i < 2; i++) {
            click(up, R.id.btn_sao);
            scan(up, "BT0011", false);
        }
        waitFor(() -> text(up, R.id.txt_sum).equals("记录数2/2"));
        assertEquals("电池BT0011重复", submit(up));
        // The refused submit leaves row 3 marked 已扫, and the later BT0012 scan replaces its
        // duplicate code.
        assertEquals("已扫", text(row(up, 3), R.id.txt_beidl));
        secondSlotTakesBT0012AndTheOrderIsSubmitted(up);
    }

    @Test
    public void downOrderTakesOnlyTheRowsBatteryThenRemovesIt() throws Exception {
        DownBatteryActivity down = open(DownBatteryActivity.class, 103, 1, "单电池下电");
        click(down, R.id.btn_sao);
        // BT0002 is in station 1 but is not this row's battery, so the scan is refused with a
        // toast and the count stays at 0/1. The hand-typed BT0003 is the row's battery.
        scan(down, "BT0002", false);
        assertEquals("未扫到此条码", shown());
        assertEquals("记录数0/1", text(down, R.id.txt_sum));
        click(down, R.id.btn_sao);
        scan(down, "BT0003", true);
        assertEquals("记录数1/1", text(down, R.id.txt_sum));
        pickPhoto(down);
        submitted(down, 103);
        assertNull(BatteryServer.state().battery("BT0003").stationId);
        assertEquals(Integer.valueOf(1), BatteryServer.state().battery("BT0002").stationId);
    }

    @Test
    public void replaceOrderPutsTheNewBatteryInTheOldOnesSlot() throws Exception {
        ReplaceBatteryActivity replace = open(ReplaceBatteryActivity.class, 105, 1, "更换电池");
        click(replace, R.id.btn_sao);
        // On a replace row, txt_beidy holds the old battery BT0001 and txt_beidl the newly scanned
        // one.
        scan(replace, "BT0012", false);
        waitFor(() -> text(replace, R.id.txt_sum).equals("记录数1/1"));
        assertEquals("BT0001", text(row(replace, 2), R.id.txt_beidy));
        assertEquals("BT0012", text(row(replace, 2), R.id.txt_beidl));
        pickPhoto(replace);
        submitted(replace, 105);
        State st = BatteryServer.state();
        // The old battery leaves the station with status 4, and the new one takes its slot 1.
        assertNull(st.battery("BT0001").stationId);
        assertEquals(4, st.battery("BT0001").status);
        assertEquals(Integer.valueOf(1), st.battery("BT0012").stationId);
        assertEquals(Integer.valueOf(1), st.battery("BT0012").slot);
    }

    @Test
    public void curingOrderShowsItsImagesAndCuresItsBatteries() throws Exception {
        CuringBatteryActivity curing = open(CuringBatteryActivity.class, 102, 2, "维护基站");
        ImageView img = (ImageView) footer(curing).findViewById(R.id.img_one);
        // the server's 32-px image cropped to the 80-dp view by Glide (its placeholder is 48 px)
        waitFor(() -> img.getDrawable() != null && img.getDrawable().getIntrinsicWidth() == 80);
        for (String code : new String[]{"BT0004", "BT0005", "BT0006", "BT0007"}) {
            click(curing, R.id.btn_sao);
            // Only BT0005 is typed by hand, so both scan paths are used. After the fourth code the
            // screen toasts that every code is scanned.
            scan(curing, code, code.endsWith("5"));
        }
        assertEquals("条码都已扫完！", shown());
        assertEquals("记录数4/4", text(curing, R.id.txt_sum));
        pickPhoto(curing);
        submitted(curing, 102);
        assertEquals(1, BatteryServer.state().battery("BT0005").status);
    }

    @Test
    public void curingOrderShowsItsOwnImagesFromTheServerAndIsSubmittedWithoutNewPhotos() throws Exception {
        CuringBatteryActivity curing = open(CuringBatteryActivity.class, 102, 2, "维护基站");
        click(footer(curing), R.id.img_two);
        ImageView shown = views(started(curing, ImagePagerActivity.class).getWindow().getDecorView(), ImageView.class).get(0);
        // the served 32-px image fitted to the 320-px screen, not the 48-px placeholder
        waitFor(() -> shown.getDrawable() != null && shown.getDrawable().getIntrinsicWidth() == 320);
        for (String code : new String[]{"BT0004", "BT0005", "BT0006", "BT0007"}) {
            click(curing, R.id.btn_sao);
            scan(curing, code, false);
        }
        // With no photo picked, the order reaches status 3 with exactly its two server images, and
        // nothing is uploaded.
        assertEquals("提交成功，等待审核", submit(curing));
        State.WorkOrder o = BatteryServer.state().order(102);
        assertEquals(3, o.status);
        assertEquals(Arrays.asList("/files/curing1.png", "/files/curing2.png"), o.images);
        assertTrue(BatteryServer.state().uploads.isEmpty());
    }

    @Test
    public void aRefusedUploadShowsItsMessageAndGivesTheButtonsBack() throws Exception {
        // A 10-byte limit is smaller than any PNG file, so every upload is refused.
        BatteryServer.state().maxImageSize = 10;
        // All four screens are opened first; then each in turn gets a photo and is submitted.
        Activity[] screens = {open(UpBatteryActivity.class, 104, 1, "单电池上电"), open(DownBatteryActivity.class, 103, 1, "单电池下电"),
                open(ReplaceBatteryActivity.class, 105, 1, "更换电池"), open(CuringBatteryActivity.class, 102, 2, "维护基站")};
        for (Activity screen : screens) {
            pickPhoto(screen);
            assertEquals("图片大小超过限制", submit(screen));
            assertControlsBack(screen);
        }
        assertTrue(BatteryServer.state().uploads.isEmpty());
        // Orders 102 to 105 all stay at status 2, so none reaches status 3 after a refused upload.
        for (int order = 102; order <= 105; order++) {
            assertEquals(2, BatteryServer.state().order(order).status);
        }
    }

    @Test
    public void aCancelledPickKeepsThePhotoAndFailedRequestsGiveBackTheControlsAndTheScans() throws Exception {
        // Each entry holds the screen class, order id, station id and header text, then the codes
        // that fill every row of that order.
        Object[][] orders = {{UpBatteryActivity.class, 104, 1, "单电池上电", "BT0011"}, {DownBatteryActivity.class, 103, 1, "单电池下电", "BT0003"},
                {ReplaceBatteryActivity.class, 105, 1, "更换电池", "BT0012"}, {CuringBatteryActivity.class, 102, 2, "维护基站", "BT0004", "BT0005", "BT0006", "BT0007"}};
        for (Object[] o : orders) {
            Activity screen = open((Class<? extends Activity>) o[0], (Integer) o[1], (Integer) o[2], (String) o[3]);
            for (int i = 4; i < o.length; i++) {
                click(screen, R.id.btn_sao);
                scan(screen, (String) o[i], false);
            }
            // Every row is scanned before the failures, so the check after each failure can find a
            // row still marked 已扫.
            waitFor(() -> text(screen, R.id.txt_sum).equals("记录数" + (o.length - 4) + "/" + (o.length - 4)));
            failedRequestsGiveBackTheControlsAndTheScans(screen);
            // After the three failures, the same screen still submits normally.
            submitted(screen, (Integer) o[1]);
        }
    }

    /**
     * Picks a photo, and a second pick cancelled keeps it. Then the upload can't reach the server, the upload passes but
     * the submit can't, and the upload meets a server error: each time the controls come back and the rows stay scanned.
     */
    static void failedRequestsGiveBackTheControlsAndTheScans(Activity screen) throws IOException {
        pickPhoto(screen);
        click(footer(screen), R.id.img_selectpic);
        // Finishing the picker without a result must keep the first photo, which the viewer's 1/1
        // count then shows.
        forResult(screen, PhotoPickerActivity.class, Activity::finish);
        click(footer(screen), R.id.img_one);
        assertNotNull(byText(started(screen, ImagePagerActivity.class), "1/1"));
        State st = BatteryServer.state();
        // st.down makes requests under that path answer 503: /apis/ stops the upload, and
        // /apis/workorder/ lets the upload through but stops the submit. Null clears it and also
        // nulls the uploads map, so the upload meets a server error.
        for (String down : new String[]{"/apis/", "/apis/workorder/", null}) {
            st.down = down;
            if (down == null) st.uploads = null;
            assertTrue(submit(screen).startsWith(down == null ? "服务器错误" : "服务器响应异常: 503"));
            assertControlsBack(screen);
            assertNotNull(byText(row(screen, ((ListView) screen.findViewById(R.id.listbattery)).getHeaderViewsCount()), "已扫"));
        }
        // A new map brings uploads back, so the following submitted call can find the stored
        // photo.
        st.uploads = new LinkedHashMap<>();
    }

    /** The order's screen as the home list opens it, once its header and rows are in; the first row is selected. */
    private static <T extends Activity> T open(Class<T> type, int order, int station, String actType) {
        // The order and station ids go in as the workorderId and stationId extras. The wait ends
        // when header row 0 shows the order's action type.
        T screen = Robolectric.buildActivity(type, new Intent().putExtra("workorderId", order).putExtra("stationId", station)).setup().get();
        waitFor(() -> text(row(screen, 0), R.id.txt_newstation).equals(actType));
        // Header row 0 shows the station code. txt_sum counts scanned rows over the order's slot
        // count. The first slot row, at position 2, starts selected with a red background.
        assertEquals(BatteryServer.state().stationById(station).stationCode, text(row(screen, 0), R.id.txt_bianh));
        int rows = BatteryServer.state().order(order).slots.size();
        assertEquals("记录数0/" + rows, text(screen, R.id.txt_sum));
        assertEquals(Color.RED, ((ColorDrawable) row(screen, 2).findViewById(R.id.tablelayout).getBackground()).getColor());
        return screen;
    }

    /** Up order 104 with an empty slot 5 added beside its slot 4. */
    private static UpBatteryActivity upOrderWithASecondSlot() {
        State.Slot second = new State.Slot();
        second.groupCode = "1";
        second.slot = 5;
        // The change goes straight into the server's state before the screen opens, so the screen
        // loads a two-slot order. Station 1's battery count is raised to 5 to match the new slot.
        BatteryServer.state().order(104).slots.add(second);
        BatteryServer.state().stationById(1).batteryNum = 5;
        return open(UpBatteryActivity.class, 104, 1, "单电池上电");
    }

    /** Scans BT0012 into the selected second slot and submits; the server holds BT0011 in slot 4 and BT0012 in slot 5. */
    private static void secondSlotTakesBT0012AndTheOrderIsSubmitted(UpBatteryActivity up) {
        click(up, R.id.btn_sao);
        scan(up, "BT0012", false);
        // Row 3 is the second slot, after the two headers and slot 4.
        waitFor(() -> text(row(up, 3), R.id.txt_beidy).equals("BT0012"));
        assertEquals("记录数2/2", text(up, R.id.txt_sum));
        assertEquals("提交成功，等待审核", submit(up));
        waitFor(up::isFinishing);
        assertEquals(Integer.valueOf(4), BatteryServer.state().battery("BT0011").slot);
        assertEquals(Integer.valueOf(5), BatteryServer.state().battery("BT0012").slot);
    }

    /** Picks one photo from the device's Pictures folder through the picker, then views it. */
    static void pickPhoto(Activity screen) throws IOException {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // The picker lists the Pictures folder, so exactly one image, a 32-px-wide PNG from the
        // server's files, is put there. REPLACE_EXISTING lets repeated calls in one test reuse it.
        Files.copy(Paths.get("stubs/server/files/curing2.png"), new File(pictures, "site.png").toPath(), REPLACE_EXISTING);
        View footer = footer(screen);
        click(footer, R.id.img_selectpic);
        forResult(screen, PhotoPickerActivity.class, picker -> {
            GridView grid = views(picker.getWindow().getDecorView(), GridView.class).get(0);
            waitFor(() -> grid.getCount() == 1);
            // Item 0 is the single copied image.
            grid.performItemClick(null, 0, 0);
            byText(picker, "完成(1/3)").performClick();
        });
        // The thumbnail shows the picked 32-px image itself, not a placeholder.
        assertEquals(32, ((ImageView) footer.findViewById(R.id.img_one)).getDrawable().getIntrinsicWidth());
        click(footer, R.id.img_one);
        assertNotNull(byText(started(screen, ImagePagerActivity.class), "1/1"));
    }

    /** Submits; the server's message shows, the my-work-orders page opens, and the order carries the served photo. */
    static void submitted(Activity screen, int order) throws Exception {
        assertEquals("提交成功，等待审核", submit(screen));
        waitFor(screen::isFinishing);
        assertEquals(Network.H5041, started(screen, NoticeActivity.class).getIntent().getStringExtra("myUrl"));
        State.WorkOrder o = BatteryServer.state().order(order);
        assertEquals(3, o.status);
        // The order's last image is the newly uploaded photo, and it is the only upload recorded.
        // Fetching it back over HTTP must give the same bytes and a 32-px width.
        String path = o.images.get(o.images.size() - 1);
        assertEquals(new ArrayList<>(BatteryServer.state().uploads.keySet()), Collections.singletonList(path));
        // battery.server holds the address AppTest set from BatteryServer.start().
        try (InputStream in = new URL(System.getProperty("battery.server") + path).openStream()) {
            byte[] served = in.readAllBytes();
            assertArrayEquals(BatteryServer.state().uploads.get(path), served);
            assertEquals(32, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
        }
    }

    /** Submit and scan can be pressed again, and the progress bar is gone. */
    private static void assertControlsBack(Activity screen) {
        assertTrue(screen.findViewById(R.id.btn_submit).isEnabled());
        assertTrue(screen.findViewById(R.id.btn_sao).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.progressbar).getVisibility());
    }

    /** A finger's tap on the list's footer, right of the thumbnails, where no row is. */
    private static void tapBesideTheThumbnails(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listbattery);
        View footer = list.getChildAt(list.getChildCount() - 1);
        assertSame(footer(screen), footer);
        // The bottom-right corner, 2 px inside, so the point falls within the footer and away from
        // the thumbnails.
        float x = footer.getRight() - 2, y = footer.getBottom() - 2;
        long now = SystemClock.uptimeMillis();
        // Down, then up 50 ms later at the same point, forms a tap. Idling the looper for a second
        // lets any delayed click or long-press handling run before the next step.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View footer(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listbattery);
        // The footer is the adapter's last item, after the headers and every slot row.
        return row(screen, list.getAdapter().getCount() - 1);
    }
}
