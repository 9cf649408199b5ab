/*
 * Tests of work order 101, the new-station order, from the order screen through the station form
 * to the battery slots and their submission. Each step's screen is reached by a helper chain:
 * order() opens the order, form(code) scans a station code and takes the form it starts, and
 * batteries() fills and saves that form and takes the slot screen. Every step waits for the
 * previous screen to finish before taking the activity it started. fill() enters the required
 * fields in screen order and can check each refusal first. The results are checked against the
 * views and against the stub server's State.
 */
package com.nortazo.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.github.angads25.picture.PhotoPickerActivity;
import com.google.zxing.activity.CaptureActivity;
import com.nortazo.battery.activity.HandwritingActivity;
import com.nortazo.battery.activity.LocationActivity;
import com.nortazo.battery.activity.NewBatteryActivity;
import com.nortazo.battery.activity.NewStationActivity;
import com.nortazo.battery.activity.NoticeActivity;
import com.nortazo.battery.activity.StationInfomationActivity;
import com.nortazo.battery.utils.Network;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubserver.BatteryServer;
import stubserver.State;

/** The new-station work order 101: scan the station, fill its form, add its batteries. */
public class NewStationTest extends AppTest {

    @Before
    public void signInAndPlaceTheDevice() {
        // Each test runs as the repair role, and the device needs a location before any form asks
        // for one.
        signIn("repair");
        // The fine-location permission is granted, the GPS provider is enabled, and a last-known
        // GPS fix is set. The coordinates filled in later for a new station (108.3665, 22.817)
        // come from this fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(108.3665);
        here.setLatitude(22.817);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void aScannedUnknownCodeOpensAnEmptyForm() {
        StationInfomationActivity form = form("NN-XN-009");
        assertEquals("NN-XN-009", text(form, R.id.txt_onetext));
        // An unknown code fills only the code field; the name stays empty and the date shows its
        // placeholder prompt.
        assertEquals("", text(form, R.id.txt_threetext));
        assertEquals("请选择出厂日期", text(form, R.id.txt_factorydate));
    }

    @Test
    public void aHandTypedKnownCodeOpensTheFilledForm() {
        NewStationActivity order = order();
        assertEquals("南宁兴宁服务网点", text(order, R.id.txt_ffwd));
        assertEquals("", text(order, R.id.txt_jzbh));
        click(order, R.id.button);
        // From the scanner the test switches to hand entry; the handwriting screen then returns
        // the typed code to the order screen as the result.
        forResult(order, CaptureActivity.class, c -> byText(c, "手写").performClick());
        forResult(order, HandwritingActivity.class, h -> {
            click(h, R.id.btn_save);
            // A save with the code field empty is refused with a message, and the screen stays
            // open.
            assertEquals("请输入基站条码", shown());
            assertFalse(h.isFinishing());
            type(h, R.id.edit_stationnumber, "NN-XN-001");
            click(h, R.id.btn_save);
        });
        // The order screen finishes once a code comes back, having started the station form.
        waitFor(order::isFinishing);
        StationInfomationActivity form = started(order, StationInfomationActivity.class);
        assertEquals("南宁兴宁朝阳广场基站", text(form, R.id.txt_threetext));
        // A known station shows its own stored coordinates, joined by three spaces, not the
        // device's fix.
        assertEquals("108.3275   22.8176", text(form, R.id.txt_getlocation));
        assertEquals("2017-05-01", text(form, R.id.txt_factorydate));
        assertEquals("4", text(form, R.id.edit_setsumall));
        waitFor(() -> text(form, R.id.txt_batterymanufactor).equals("双登集团"));
    }

    @Test
    public void theStationFormSavesTheNewStationAndOpensItsBatteries() {
        StationInfomationActivity form = form("NN-XN-009");
        // The three choice labels are filled asynchronously with their first choices, so the test
        // waits for all of them.
        waitFor(() -> text(form, R.id.txt_stationtype).equals("宏基站") && text(form, R.id.txt_batterytype).equals("磷酸铁锂电池")
                && text(form, R.id.txt_batterymanufactor).equals("双登集团"));
        int[] labels = {R.id.txt_stationtype, R.id.txt_batterytype, R.id.txt_batterymanufactor};
        String[] second = {"微基站", "阀控铅酸蓄电池", "南都电源"};
        for (int i = 0; i < 3; i++) {
            click(form, labels[i]);
            // For each label, the dialog's first list is tapped at position 1, the second choice.
            views(dialog(), ListView.class).get(0).performItemClick(null, 1, 1);
            assertEquals(second[i], text(form, labels[i]));
        }
        click(form, R.id.btn_remove);
        // The group counter reads 0 after one removal, 2 after two additions and 1 after the final
        // removal.
        assertEquals("0", text(form, R.id.edit_setsum));
        click(form, R.id.btn_add);
        click(form, R.id.btn_add);
        click(form, R.id.btn_remove);
        click(form, R.id.btn_addall);
        click(form, R.id.btn_addall);
        assertEquals("1", text(form, R.id.edit_setsum));
        assertEquals("2", text(form, R.id.edit_setsumall));
        click(form, R.id.txt_stationaddress);
        View picker = dialog();
        // In the address picker, the third list is tapped at position 1 before confirming.
        views(picker, ListView.class).get(2).performItemClick(null, 1, 1);
        byText(picker, "确定").performClick();
        assertEquals("广西壮族自治区南宁市青秀区", text(form, R.id.txt_stationaddress));
        fill(form, false);
        // The location was set from the device's fix, with three spaces between longitude and
        // latitude.
        assertEquals("108.3665   22.817", text(form, R.id.txt_getlocation));
        assertEquals("2019-06-15", text(form, R.id.txt_factorydate));
        click(form, R.id.buttonnext);
        waitFor(form::isFinishing);
        NewBatteryActivity batteries = started(form, NewBatteryActivity.class);
        State.Station s = BatteryServer.state().station("NN-XN-009");
        // The slot screen gets the new station's server id and order 101's id.
        assertEquals(s.stationId, batteries.getIntent().getIntExtra("stationId", 0));
        assertEquals(101, batteries.getIntent().getIntExtra("workorderId", 0));
        assertEquals("450103", s.district);
        assertEquals("108.3665", s.eastLongitude);
        // The picked date is stored with a midnight time.
        assertEquals("2019-06-15 00:00:00", s.productionDate);
        assertEquals(Arrays.asList(2, 2, 2, 1, 2), Arrays.asList(s.stationType, s.batteryType, s.batteryFactory, s.batteryGroup, s.batteryNum));
    }

    @Test
    public void eachEmptyRequiredFieldStopsTheSave() {
        StationInfomationActivity form = form("NN-XN-009");
        // With check on, every required field's refusal is seen in turn. fill never presses next
        // after the last field, so the station must still be absent from the server.
        fill(form, true);
        assertNull(BatteryServer.state().station("NN-XN-009"));
    }

    @Test
    public void editingAKnownStationSendsItsId() {
        StationInfomationActivity form = form("NN-XN-001");
        type(form, R.id.txt_threetext, "南宁兴宁朝阳广场二号基站");
        click(form, R.id.buttonnext);
        waitFor(form::isFinishing);
        // Saving an existing station keeps its id 1 and renames it in place. The station count
        // stays 3, and order 101 points to station 1.
        assertEquals(1, started(form, NewBatteryActivity.class).getIntent().getIntExtra("stationId", 0));
        assertEquals("南宁兴宁朝阳广场二号基站", BatteryServer.state().stationById(1).stationName);
        assertEquals(3, BatteryServer.state().stations.size());
        assertEquals(Integer.valueOf(1), BatteryServer.state().order(101).stationId);
    }

    @Test
    public void newBatteriesAreScannedPhotographedAndSubmitted() throws Exception {
        NewBatteryActivity nb = batteries();
        // The counter reads records taken out of the slots; a new station of one group of two
        // starts at 0 of 2.
        assertEquals("记录数0/2", text(nb, R.id.txt_sum));
        click(nb, R.id.btn_sao);
        scan(nb, "BT0010", false);
        waitFor(() -> text(nb, R.id.txt_sum).equals("记录数1/2"));
        assertEquals("BT0010", text(row(nb, 1), R.id.txt_beidy));
        assertEquals("2019-06-15", text(row(nb, 1), R.id.txt_zhudl));
        click(nb, R.id.btn_sao);
        scan(nb, "BT0010", false);
        // A second scan of BT0010 is refused as a duplicate code, and the count stays at 1.
        assertEquals("电池中有相同条码!", shown());
        click(nb, R.id.btn_sao);
        scan(nb, "BT9001", true);
        waitFor(() -> text(nb, R.id.txt_sum).equals("记录数2/2"));
        assertEquals("BT9001", text(row(nb, 2), R.id.txt_beidy));
        row(nb, 2).findViewById(R.id.rel_outdate).performClick();
        // The second row's date dialog has five wheels, so the date and time of day are both set.
        pickDate(dialog(), 2024, 3, 8, 10, 30);
        assertEquals("2024-03-08", text(row(nb, 2), R.id.txt_zhudl));

        // Three seed images are copied into the public Pictures directory so that the photo picker
        // lists exactly three files.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (String name : new String[]{"banner1.png", "curing1.png", "curing2.png"}) {
            Files.copy(Paths.get("stubs/server/files", name), new File(pictures, name).toPath());
        }
        View footer = row(nb, 3);
        click(footer, R.id.img_selectpic);
        forResult(nb, PhotoPickerActivity.class, p -> {
            GridView grid = views(p.getWindow().getDecorView(), GridView.class).get(0);
            waitFor(() -> grid.getCount() == 3);
            for (int i = 0; i < 3; i++) {
                grid.performItemClick(null, i, i);
            }
            // The confirm button's label carries the count of selected pictures out of the
            // maximum.
            byText(p, "完成(3/3)").performClick();
        });
        for (int id : new int[]{R.id.img_one, R.id.img_two, R.id.img_three}) {
            assertNotNull(((ImageView) footer.findViewById(id)).getDrawable());
        }
        click(footer, R.id.img_two);
        // Tapping a chosen thumbnail opens the full-screen image viewer.
        assertEquals(ImagePagerActivity.class.getName(), shadowOf(nb).getNextStartedActivity().getComponent().getClassName());

        assertEquals("提交成功，等待审核", submit(nb));
        waitFor(nb::isFinishing);
        assertEquals(Network.H5041, started(nb, NoticeActivity.class).getIntent().getStringExtra("myUrl"));
        State st = BatteryServer.state();
        int stationId = st.station("NN-XN-009").stationId;
        assertEquals(Integer.valueOf(stationId), st.battery("BT0010").stationId);
        // BT9001 was scanned into the second slot, and its picked date and time are stored with
        // seconds.
        assertEquals(Integer.valueOf(2), st.battery("BT9001").slot);
        assertEquals("2024-03-08 10:30:00", st.battery("BT9001").productionDate);
        assertEquals(3, st.order(101).status);
        // The order's image list matches the uploads' keys in the same order, so each uploaded
        // file is attached once.
        assertEquals(new ArrayList<>(st.uploads.keySet()), st.order(101).images);
        HashSet<String> contents = new HashSet<>();
        st.uploads.values().forEach(b -> contents.add(Arrays.toString(b)));
        // Byte arrays compare by identity, so each array's content is turned into a string and the
        // set counts three distinct uploads.
        assertEquals(3, contents.size());
    }

    @Test
    public void scanningWithNoRowSelectedIsRefused() {
        NewBatteryActivity nb = batteries();
        ListView list = (ListView) nb.findViewById(R.id.listbattery);
        // A tap on position 0 of the slot list comes before the scan button is pressed.
        list.performItemClick(null, 0, 0);
        // The next queued activity is kept here so that assertSame can show the refused scan
        // started nothing new.
        Intent before = shadowOf(nb).peekNextStartedActivity();
        click(nb, R.id.btn_sao);
        assertEquals("请先选择槽位!", shown());
        assertSame(before, shadowOf(nb).peekNextStartedActivity());
    }

    @Test
    public void aCancelledPickKeepsThePhotoAndFailedRequestsGiveBackTheControlsAndTheScans() throws Exception {
        NewBatteryActivity nb = batteries();
        for (String code : new String[]{"BT0010", "BT0011"}) {
            click(nb, R.id.btn_sao);
            scan(nb, code, false);
            // Each scan raises the count by one: BT0010 gives 1 of 2, and BT0011 gives 2 of 2.
            waitFor(() -> text(nb, R.id.txt_sum).equals("记录数" + (code.endsWith("0") ? 1 : 2) + "/2"));
        }
        // With both slots filled, the shared checks from BatteryOrdersTest run on this screen.
        BatteryOrdersTest.failedRequestsGiveBackTheControlsAndTheScans(nb);
        BatteryOrdersTest.submitted(nb, 101);
    }

    /** Work order 101 (new station) as its screen shows it. */
    private static NewStationActivity order() {
        // The order screen loads order 101 from the workorderId extra.
        NewStationActivity order = Robolectric.buildActivity(NewStationActivity.class,
                new Intent().putExtra("workorderId", 101)).setup().get();
        // The type label is set only after the order arrives from the server, so the test waits
        // for it.
        waitFor(() -> text(order, R.id.txt_gdtype).equals("新建基站"));
        return order;
    }

    /** The station form after scanning the station's code on order 101. */
    private static StationInfomationActivity form(String code) {
        NewStationActivity order = order();
        click(order, R.id.button);
        // The code is sent back to the order screen as a scan result, not typed by hand.
        scan(order, code, false);
        waitFor(order::isFinishing);
        return started(order, StationInfomationActivity.class);
    }

    /** The battery slots of a new station of one group of two, saved through the form. */
    private static NewBatteryActivity batteries() {
        StationInfomationActivity form = form("NN-XN-009");
        // The form is filled, the counters are pressed, and the form is saved, so that the slot
        // screen opens for the station NN-XN-009.
        fill(form, false);
        click(form, R.id.btn_add);
        click(form, R.id.btn_addall);
        click(form, R.id.btn_addall);
        click(form, R.id.buttonnext);
        waitFor(form::isFinishing);
        NewBatteryActivity nb = started(form, NewBatteryActivity.class);
        // The slot screen loads its rows asynchronously, so the helper waits for the empty count.
        waitFor(() -> text(nb, R.id.txt_sum).equals("记录数0/2"));
        return nb;
    }

    /** Fills the required fields in screen order; with check, a save before each one is refused with its message. */
    private static void fill(StationInfomationActivity form, boolean check) {
        // Each row holds a view id, the label used in that field's refusal message, and a typed
        // value. A null value means the field is set through another screen or a dialog rather
        // than by typing.
        Object[][] fields = {{R.id.txt_threetext, "基站名称", "南宁兴宁长堽基站"}, {R.id.txt_fourtext, "基站负载", "2.8"},
                {R.id.txt_detailsaddress, "详细地址", "长堽路二里9号楼顶"}, {R.id.txt_getlocation, "经纬度", null},
                {R.id.txt_batext, "单只电压上限", "3.65"}, {R.id.txt_jiutext, "单只电压下限", "2.50"},
                {R.id.txt_shitext, "一次下电电压", "46.0"}, {R.id.txt_shiyitext, "二次下电电压", "44.0"},
                {R.id.txt_shiertext, "放电时长", "4"}, {R.id.txt_shiertextminuter, "放电时长", "30"},
                {R.id.txt_shisantext, "容量下限", "80"}, {R.id.txt_factorydate, "出厂日期", null}};
        for (Object[] f : fields) {
            int id = (Integer) f[0];
            if (check) {
                // A save is tried before each field is filled, so the refusal names that field;
                // for the first row it is the station-name label followed by the not-empty suffix.
                click(form, R.id.buttonnext);
                assertEquals(f[1] + "不能为空！", shown());
            }
            if (id == R.id.txt_getlocation) {
                click(form, id);
                // The location screen is confirmed as it opens, so the form gets the fix set in
                // @Before.
                forResult(form, LocationActivity.class, l -> click(l, R.id.btn_confirm));
            } else if (id == R.id.txt_factorydate) {
                click(form, id);
                // The factory date is picked as 2019, 6, 15 and shows on the form as "2019-06-15".
                pickDate(dialog(), 2019, 6, 15);
            } else {
                type(form, id, (String) f[2]);
            }
        }
    }

    /** Sets the time picker's wheels (year, month, day[, hour, minute]) and confirms. */
    private static void pickDate(View picker, int... values) {
        List<NumberPicker> wheels = views(picker, NumberPicker.class);
        for (int i = 0; i < values.length; i++) {
            // Values are given to the wheels by index in dialog order: three values set only the
            // date, and five also set the hour and minute.
            wheels.get(i).setValue(values[i]);
        }
        byText(picker, "确定").performClick();
        // The queued main-looper work is run so that the confirm's result is on the form before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
