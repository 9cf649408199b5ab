/*
 * Checks MainActivity's battery and station tabs, the region database that MyApplication reads,
 * and the pickers of the station form and both search screens, against the data BatteryServer
 * answers with. The helpers at the end drive the dialogs. tab signs in as operator and switches
 * tab. pick taps a field again until its list has arrived, then taps an entry by its text.
 * pickArea taps rows in the area picker's columns and confirms. searched presses search and
 * returns the query. Changes to server state are made while holding the BatteryServer class lock.
 */
package com.nortazo.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.webkit.WebView;

import com.google.zxing.activity.CaptureActivity;
import com.nortazo.battery.activity.MainActivity;
import com.nortazo.battery.activity.NewStationActivity;
import com.nortazo.battery.activity.NoticeActivity;
import com.nortazo.battery.activity.SearchBatteryActivity;
import com.nortazo.battery.activity.SearchStationActivity;
import com.nortazo.battery.activity.StationInfomationActivity;
import com.nortazo.battery.application.MyApplication;
import com.nortazo.battery.utils.Network;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.BatteryServer;

public class TabSearchTest extends AppTest {

    @Test
    public void batteryTabShowsTheServersCountsAndOpensItsPages() {
        MainActivity main = tab(R.id.txt_tabbattery);
        // The counts come from the server after the tab opens, so the test waits for the total. 14
        // is the sum of 9, 2, 2 and 1.
        waitFor(() -> text(main, R.id.txt_total).equals("14"));
        assertEquals("9 2 2 1", text(main, R.id.txt_batteryone) + " " + text(main, R.id.txt_batterytwo) + " "
                + text(main, R.id.txt_batterythree) + " " + text(main, R.id.txt_batteryfour));
        click(main, R.id.lin_one);
        NoticeActivity page = started(main, NoticeActivity.class);
        // H5010 already holds a query, so the token follows "&".
        assertEquals(Network.H5010 + "&ptoken=" + token(), shadowOf((WebView) page.findViewById(R.id.activity_main_webview)).getLastLoadedUrl());
        assertEquals(Network.H5011, opened(main, R.id.lin_two));
        assertEquals(Network.H5012, opened(main, R.id.lin_three));
        assertEquals(Network.H5009, opened(main, R.id.lin_four));
        click(main, R.id.editno);
        started(main, SearchBatteryActivity.class);
    }

    @Test
    public void stationTabShowsTheServersCountsAndOpensItsPages() {
        synchronized (BatteryServer.class) {
            // Changed before the tab loads, so the counts read after it are 2, 1 and 0 out of 3.
            BatteryServer.state().stationById(2).runStatus = 1;
        }
        MainActivity main = tab(R.id.txt_tabstation);
        waitFor(() -> text(main, R.id.txt_stationtotal).equals("3"));
        assertEquals("2 1 0", text(main, R.id.txt_stationone) + " " + text(main, R.id.txt_stationtwo) + " " + text(main, R.id.txt_stationthree));
        assertEquals(Network.H5002, opened(main, R.id.linearLayoutOne));
        assertEquals(Network.H5004, opened(main, R.id.linearLayoutTwo));
        assertEquals(Network.H5003, opened(main, R.id.linearLayoutThree));
        click(main, R.id.editno);
        started(main, SearchStationActivity.class);
    }

    @Test
    public void regionListsAndNamesComeFromTheRegionDatabase() {
        MyApplication app = MyApplication.getInstance();
        assertTrue(app.getDatabasePath("systemRegion.db").exists());
        // One city list per province, in the same order.
        assertEquals(app.mListProvince.size(), app.mListCity.size());
        assertEquals("广西壮族自治区", app.mListProvince.get(19).get("name"));
        // mListArea is indexed by province, then city, then area. Row 19 is the same province as
        // mListProvince row 19.
        assertEquals("兴宁区", app.mListArea.get(19).get(0).get(0).get("name"));
        // getCityName joins the names from the province down to the code's level. getCityNameCode
        // joins the codes with "-", for example 450100 gives "450000-450100".
        assertEquals("广西壮族自治区南宁市", app.getCityName("450100"));
        assertEquals("450000-450100", app.getCityNameCode("450100"));
        assertEquals("广东省深圳市南山区", app.getCityName("440305"));
        assertEquals("440000-440300-440305", app.getCityNameCode("440305"));
    }

    @Test
    public void stationFormsAreaPickerSetsTheLabel() {
        signIn("repair");
        NewStationActivity order = Robolectric.buildActivity(NewStationActivity.class,
                new Intent().putExtra("workorderId", 101)).setup().get();
        // Waits for the server's work-order data to fill the form before scanning.
        waitFor(() -> !text(order, R.id.txt_ffwd).isEmpty());
        click(order, R.id.button);
        Intent scan = shadowOf(order).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Feeding the scanner's result finishes the order screen and opens the station form.
        shadowOf(order).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrcode_result", "NN-XN-009"));
        waitFor(order::isFinishing);
        StationInfomationActivity form = started(order, StationInfomationActivity.class);
        assertEquals("广西壮族自治区南宁市兴宁区", text(form, R.id.txt_stationaddress));
        // Rows 0, 0 and 1 pick the first province, its first city and its second area, which gives
        // 北京市市辖区西城区.
        pickArea(form, R.id.txt_stationaddress, 0, 0, 1);
        assertEquals("北京市市辖区西城区", text(form, R.id.txt_stationaddress));
    }

    @Test
    public void searchBatteriesByAreaOperatorAndStation() {
        signIn("repair");
        SearchBatteryActivity search = Robolectric.setupActivity(SearchBatteryActivity.class);
        click(search, R.id.txt_all);
        // The checks run in order: area, then operator, then station, each with its own toast.
        assertEquals("请选择地区", shown());
        // With no rows given, the picker keeps its starting place, 南宁市兴宁区.
        pickArea(search, R.id.txt_address);
        assertEquals("广西壮族自治区南宁市兴宁区", text(search, R.id.txt_address));
        click(search, R.id.txt_all);
        assertEquals("请选择运营商", shown());
        click(search, R.id.buttonnext);
        assertEquals("请选择基站", shown());
        pick(search, R.id.txt_station, "中国移动");
        pick(search, R.id.txt_all, "南宁兴宁朝阳广场基站");
        click(search, R.id.buttonnext);
        NoticeActivity page = started(search, NoticeActivity.class);
        assertTrue(search.isFinishing());
        assertEquals(Network.H5013 + "&stationId=1&ptoken=" + token(),
                shadowOf((WebView) page.findViewById(R.id.activity_main_webview)).getLastLoadedUrl());

        SearchBatteryActivity other = Robolectric.setupActivity(SearchBatteryActivity.class);
        // Area row 2 of the same city is an area where the server lists no stations, so the
        // station field toasts instead.
        pickArea(other, R.id.txt_address, 19, 0, 2);
        pick(other, R.id.txt_station, "中国移动");
        click(other, R.id.txt_all);
        waitFor(() -> "没有基站信息".equals(shown()));
    }

    @Test
    public void searchStationsWithAnyMixOfAreaOperatorAndType() {
        signIn("admin");
        SearchStationActivity search = Robolectric.setupActivity(SearchStationActivity.class);
        pickArea(search, R.id.txt_address);
        pick(search, R.id.txt_station, "中国联通");
        pick(search, R.id.txt_all, "微基站");
        // Picked values become codes: 兴宁区 is 450102, 中国联通 is operator 2 and 微基站 is type 2.
        assertEquals("district=450102&operator=2&stationType=2", searched(search));

        // With nothing picked, all three keys are still sent, just empty.
        assertEquals("district=&operator=&stationType=", searched(Robolectric.setupActivity(SearchStationActivity.class)));

        SearchStationActivity some = Robolectric.setupActivity(SearchStationActivity.class);
        pick(some, R.id.txt_station, "中国电信");
        assertEquals("district=&operator=3&stationType=", searched(some));

        // an operator answer without a data array: no operators to pick, the rest still works
        synchronized (BatteryServer.class) {
            BatteryServer.state().operators = null;
        }
        SearchStationActivity none = Robolectric.setupActivity(SearchStationActivity.class);
        pick(none, R.id.txt_all, "微基站");
        click(none, R.id.txt_station);
        // Without operator data the field toasts and opens no dialog, while type and search still
        // work.
        assertEquals("运营商不能为空", shown());
        assertEquals("district=&operator=&stationType=2", searched(none));
    }

    private static MainActivity tab(int tabId) {
        // Both tabs are checked as the operator user.
        signIn("operator");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, tabId);
        return main;
    }

    /** Presses search and returns the query of the station list page it opened. */
    private static String searched(SearchStationActivity search) {
        click(search, R.id.buttonnext);
        // getNextStartedActivity consumes the start, so each call to searched reads its own.
        String url = shadowOf(search).getNextStartedActivity().getStringExtra("myUrl");
        assertTrue(search.isFinishing());
        assertTrue(url.startsWith(Network.H5001 + "?"));
        // Keeps everything after the first "?", the form's query.
        return url.substring(url.indexOf('?') + 1);
    }

    /** Taps the field again while it says its list has not come from the server yet; taps the entry with that text. */
    private static void pick(Activity activity, int id, String entry) {
        // Kept so the wait below can tell a newly opened dialog from one already open.
        Dialog before = ShadowDialog.getLatestDialog();
        waitFor(() -> {
            click(activity, id);
            // Each try clicks again. It stops once ShadowToast has counted no toast, which is when
            // the field had its list and did not complain.
            return ShadowToast.shownToastCount() == 0;
        });
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        ListView list = views(dialog(), ListView.class).get(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (entry.equals(list.getItemAtPosition(i))) {
                // Clicks by position with no row view; the position doubles as the id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // No row had exactly the given text.
        throw new AssertionError("no entry " + entry);
    }

    /** Opens the area picker; taps the given province, city and area rows (none: keeps where it starts) and confirms. */
    private static void pickArea(Activity activity, int id, int... rows) {
        click(activity, id);
        View picker = dialog();
        // The area picker's list columns in layout order: province, city, area.
        List<ListView> columns = views(picker, ListView.class);
        for (int i = 0; i < rows.length; i++) {
            columns.get(i).performItemClick(null, rows[i], rows[i]);
        }
        // Nothing is set until 确定 is pressed.
        byText(picker, "确定").performClick();
    }
}
