/*
 * Hosts the four tab fragments and the battery-repair lookup. onCreate sends a user without a
 * stored token to LoginActivity and returns before any view is set. When signed in, it shows the
 * first tab and asks for storage and location permissions. setTab keeps one instance of each
 * fragment and hides the others in a single transaction. A scan result under REQ_CODE, or a typed
 * code from HandwritingActivity under request 101, is looked up with getRepairBattery, which opens
 * RepairBatteryActivity on success.
 */
package com.nortazo.battery.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nortazo.battery.R;
import com.nortazo.battery.fragment.BaseStationFragment;
import com.nortazo.battery.fragment.BatteryFragment;
import com.nortazo.battery.fragment.MeFragment;
import com.nortazo.battery.fragment.ShowFragment;
import com.nortazo.battery.utils.AppManager;
import com.nortazo.battery.utils.Network;
import com.nortazo.battery.utils.SentPost;
import com.nortazo.battery.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Main screen: four tabs (首页, 电池, 基站, 我的) in a bottom bar. Without a stored token it opens
 * the sign-in screen instead.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private TextView txt_tabshow, txt_tabbattery, txt_tabstation, txt_tabme;
    private ShowFragment showFragment;
    private BatteryFragment batteryFragment;
    private BaseStationFragment baseStationFragment;
    private MeFragment meFragment;
    /**
     * Request code whose qrcode_result extra carries either a scanned battery code or the
     * handwriting marker.
     */
    private int REQ_CODE = 1028;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        String token = myApplication.sharedPreferences.getString("token", "");
        // finish and return keep the main layout from being built, so no tab is shown and no
        // permission is requested before sign-in.
        if (TextUtils.isEmpty(token)) {//未登录
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        initView();
        // Tab 0 is added fresh here, so setTab makes no refresh call for it on this first show.
        setTab(0);
        askPermissions();
    }

    private void initView() {
        txt_tabshow = (TextView) findViewById(R.id.txt_tabshow);
        txt_tabshow.setOnClickListener(this);
        txt_tabbattery = (TextView) findViewById(R.id.txt_tabbattery);
        txt_tabbattery.setOnClickListener(this);
        txt_tabstation = (TextView) findViewById(R.id.txt_tabstation);
        txt_tabstation.setOnClickListener(this);
        txt_tabme = (TextView) findViewById(R.id.txt_tabme);
        txt_tabme.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_tabshow:
                setTab(0);
                break;
            case R.id.txt_tabbattery:
                setTab(1);
                break;
            case R.id.txt_tabstation:
                setTab(2);
                break;
            case R.id.txt_tabme:
                setTab(3);
                break;
        }
    }

    /**
     * Adds a tab's fragment the first time; later it is shown again and refreshed.
     */
    private void setTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every fragment added so far is hidden first, so only the chosen one is visible after the
        // commit; fragments never added are still null and are skipped.
        if (showFragment != null) transaction.hide(showFragment);
        if (batteryFragment != null) transaction.hide(batteryFragment);
        if (baseStationFragment != null) transaction.hide(baseStationFragment);
        if (meFragment != null) transaction.hide(meFragment);
        switch (index) {
            case 0:
                if (showFragment == null) {
                    showFragment = new ShowFragment();
                    transaction.add(R.id.frame_content, showFragment);
                } else {
                    transaction.show(showFragment);
                    // Only a fragment that is shown again is refreshed; a newly added one gets no
                    // setOnRefresh call.
                    showFragment.setOnRefresh();
                }
                break;
            case 1:
                if (batteryFragment == null) {
                    batteryFragment = new BatteryFragment();
                    transaction.add(R.id.frame_content, batteryFragment);
                } else {
                    transaction.show(batteryFragment);
                    batteryFragment.setOnRefresh();
                }
                break;
            case 2:
                if (baseStationFragment == null) {
                    baseStationFragment = new BaseStationFragment();
                    transaction.add(R.id.frame_content, baseStationFragment);
                } else {
                    transaction.show(baseStationFragment);
                    baseStationFragment.setOnRefresh();
                }
                break;
            case 3:
                if (meFragment == null) {
                    meFragment = new MeFragment();
                    transaction.add(R.id.frame_content, meFragment);
                } else {
                    transaction.show(meFragment);
                    meFragment.setOnRefresh();
                }
                break;
        }
        transaction.commit();
        TextView[] tabs = {txt_tabshow, txt_tabbattery, txt_tabstation, txt_tabme};
        for (int i = 0; i < tabs.length; i++) {
            // The chosen tab's text is coloured #438eb9 and the other three are #666666; the index
            // follows the order of the tabs array.
            tabs[i].setTextColor(i == index ? Color.parseColor("#438eb9") : Color.parseColor("#666666"));
        }
    }

    /**
     * 存储和定位权限，缺哪个一起申请一次。
     */
    private void askPermissions() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        List<String> needList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needList.add(permission);
            }
        }
        if (needList.size() > 0) {
            // Uses request code 1; a user who has already granted all four permissions sees no
            // dialog because the list stays empty.
            ActivityCompat.requestPermissions(this, needList.toArray(new String[needList.size()]), 1);
        }
    }

    /**
     * Keeps the first row of each workorderId, in list order.
     */
    public ArrayList<LinkedTreeMap<String, Object>> removeDuplicate(ArrayList<LinkedTreeMap<String, Object>> list) {
        HashSet<Object> idSet = new HashSet<>();
        ArrayList<LinkedTreeMap<String, Object>> newList = new ArrayList<>();
        for (LinkedTreeMap<String, Object> map : list) {
            // HashSet.add returns false for an id already seen, so later rows with that id are
            // dropped. Rows without a workorderId all share the null key, so only the first of
            // them is kept. For example, ids A, B, A, missing, missing keep rows 1, 2 and 4.
            if (idSet.add(map.get("workorderId"))) {
                newList.add(map);
            }
        }
        return newList;
    }

    /**
     * 维修电池：扫码或手写的电池编码查询电池信息
     */
    private void getRepairBattery(final String batteryCode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("batteryCode", batteryCode);
        SentPost.sendPost(Network.GD125, map, new StringCallback() {
            @Override
            public void onSuccess(String xco, Call call, Response response) {
                Gson gson = new Gson();
                HashMap<String, Object> myMap = gson.fromJson(xco, HashMap.class);
                // Gson reads the JSON number code as a Double, and it is narrowed to int to
                // compare with 0.
                int code = (int) ((double) (Double) myMap.get("code"));
                if (code == 0) {
                    Intent intent = new Intent(MainActivity.this, RepairBatteryActivity.class);
                    // The whole response text is passed on together with the code that was looked
                    // up.
                    intent.putExtra("result", xco);
                    intent.putExtra("batteryCode", batteryCode);
                    startActivity(intent);
                } else {
                    String msg = (String) myMap.get("msg");
                    ToastUtil.show(MainActivity.this, "" + msg);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(MainActivity.this, "" + e.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE && data != null) {
            String result = data.getStringExtra("qrcode_result");
            // This exact text means the user chose to type the code, so HandwritingActivity is
            // opened under request 101 instead of running a query.
            if ("手写跳转".equals(result)) {
                Intent intent = new Intent(MainActivity.this, HandwritingActivity.class);
                startActivityForResult(intent, 101);
            } else if (!TextUtils.isEmpty(result)) {
                getRepairBattery(result);
            }
        }
        if (requestCode == 101 && data != null) {
            String result = data.getStringExtra("result");
            // The typed code comes back in the result extra and is queried the same way as a
            // scanned one.
            getRepairBattery(result);
        }
    }
}
