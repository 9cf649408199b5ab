/*
 * Shows one new-station work order and lets the user attach a station code to it by scanning or
 * handwriting. On creation the work order id from the launching intent is sent to GD103, and the
 * reply's data fills the labels and the province, city and district fields. The button opens the
 * QR scanner. The scanner's text, or the text from HandwritingActivity when the scanner returns
 * the handwriting marker, goes to GD104 with the work order id. Depending on the reply code,
 * StationInfomationActivity opens with the region fields and this screen closes, or the reply's
 * message is shown as a toast.
 */
package com.nortazo.battery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortazo.battery.R;
import com.nortazo.battery.utils.AppManager;
import com.nortazo.battery.utils.Network;
import com.nortazo.battery.utils.SentPost;
import com.nortazo.battery.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.zxing.activity.CaptureActivity;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class NewStationActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout frameback;
    private Button button;
    private TextView txt_center;
    private TextView txt_gdtype, txt_jzbh, txt_ffwd, txt_succdate, txt_bzshuomm;
    /**
     * Request code for the scanner; the handwriting screen uses the literal 101, so the two
     * results can be told apart in onActivityResult.
     */
    private int REQ_CODE = 1028;
    /**
     * Filled only by the GD103 reply and forwarded unchanged to StationInfomationActivity; any key
     * missing from that reply leaves its field null.
     */
    private String province, city, district;
    /**
     * Defaults to 0 when the launching intent carries no "workorderId" extra, and 0 is then sent
     * to both GD103 and GD104.
     */
    private int workorderId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newstation);
        AppManager.getAppManager().addActivity(this);
        workorderId = getIntent().getIntExtra("workorderId", 0);
        initView();
        getIndex();
    }

    private void initView() {
        txt_center = (TextView) findViewById(R.id.txt_center);
        txt_center.setText("新建基站");
        frameback = (FrameLayout) findViewById(R.id.frameback);
        frameback.setOnClickListener(this);

        txt_gdtype = (TextView) findViewById(R.id.txt_gdtype);
        txt_jzbh = (TextView) findViewById(R.id.txt_jzbh);
        txt_ffwd = (TextView) findViewById(R.id.txt_ffwd);
        txt_succdate = (TextView) findViewById(R.id.txt_succdate);
        txt_bzshuomm = (TextView) findViewById(R.id.txt_bzshuomm);

        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(this);
    }

    /**
     * Runs asynchronously, so the labels stay empty until the callback fills them; a later scan
     * may read the region fields before they are set.
     */
    private void getIndex() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("workorderId", workorderId);
        SentPost.sendPost(Network.GD103, map, new StringCallback() {
            @Override
            public void onSuccess(String xco, Call call, Response response) {
                Gson gson = new Gson();
                // Gson parses untyped JSON objects into LinkedTreeMap and numbers into Double,
                // which is why "data" is cast to LinkedTreeMap; a missing "data" key yields null
                // and nothing is shown.
                HashMap<String, Object> stringMap = gson.fromJson(xco, HashMap.class);
                LinkedTreeMap<String, Object> mapTwo = (LinkedTreeMap<String, Object>) stringMap.get("data");
                if (mapTwo != null) {
                    if (mapTwo.containsKey("province")) {
                        province = (String) mapTwo.get("province");
                    }
                    if (mapTwo.containsKey("city")) {
                        city = (String) mapTwo.get("city");
                    }
                    if (mapTwo.containsKey("district")) {
                        district = (String) mapTwo.get("district");
                    }
                    setTextValue(mapTwo);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // The leading "" turns a null exception message into the text "null" rather than
                // passing null to the toast.
                ToastUtil.show(NewStationActivity.this, "" + e.getMessage());
            }
        });

    }

    public void setTextValue(LinkedTreeMap<String, Object> mapTwo) {
        // Concatenating with "" makes a missing key or JSON null appear as the text "null" in
        // these labels.
        txt_gdtype.setText("" + mapTwo.get("actTypeStr"));
        // Only the station code is checked, so a missing key, an empty value or JSON null all give
        // an empty label instead of "null".
        if (mapTwo.containsKey("stationCode")) {
            String stationCode = "" + mapTwo.get("stationCode");
            if (TextUtils.isEmpty(stationCode) || stationCode.equals("null")) {
                txt_jzbh.setText("");
            } else {
                txt_jzbh.setText(stationCode);
            }
        } else {
            txt_jzbh.setText("");
        }
        txt_ffwd.setText("" + mapTwo.get("servingName"));
        txt_succdate.setText("" + mapTwo.get("requiredDate"));
        txt_bzshuomm.setText("" + mapTwo.get("remark"));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.button:
                intent = new Intent(NewStationActivity.this, CaptureActivity.class);
                startActivityForResult(intent, REQ_CODE);
                break;
            case R.id.frameback:
                finish();
                break;
        }
    }

    /**
     * The result is captured final because the callback later forwards it as the "result" extra.
     */
    private void setScan(final String result) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("stationCode", result);
        map.put("workorderId", workorderId);
        SentPost.sendPost(Network.GD104, map, new StringCallback() {
            @Override
            public void onSuccess(String xco, Call call, Response response) {
                Gson gson = new Gson();
                HashMap<String, Object> myMap = gson.fromJson(xco, HashMap.class);
                Intent intent;
                // Gson delivers numbers as Double, so the code is unboxed and narrowed; for
                // example 400.0 becomes 400.
                int code = (int) ((double) (Double) myMap.get("code"));
                // On 400 the scanned text itself is forwarded with code 400. On 0 the whole raw
                // reply is forwarded as "xco" instead. Both branches close this screen, so back
                // navigation skips it.
                if (code == 400) {
                    intent = new Intent(NewStationActivity.this, StationInfomationActivity.class);
                    intent.putExtra("result", result);
                    intent.putExtra("workorderId", workorderId);
                    intent.putExtra("code", 400);
                    intent.putExtra("province", province);
                    intent.putExtra("city", city);
                    intent.putExtra("district", district);
                    startActivity(intent);
                    finish();
                } else if (code == 0) {
                    intent = new Intent(NewStationActivity.this, StationInfomationActivity.class);
                    intent.putExtra("workorderId", workorderId);
                    intent.putExtra("xco", xco);
                    intent.putExtra("province", province);
                    intent.putExtra("city", city);
                    intent.putExtra("district", district);
                    startActivity(intent);
                    finish();
                } else {
                    // Any other code shows the server's "msg"; a missing msg is shown as "null".
                    String msg = (String) myMap.get("msg");
                    ToastUtil.show(NewStationActivity.this, "" + msg);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(NewStationActivity.this, "" + e.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that come back without an intent are ignored, so setScan is never called with no
        // scanner data.
        if (requestCode == REQ_CODE && data != null) {
            String result = data.getStringExtra("qrcode_result");

            // This exact marker text means the user chose to type the code, so the handwriting
            // screen is started with request 101 instead of posting the marker.
            if (result.equals("手写跳转")) {
                Intent intent = new Intent(NewStationActivity.this, HandwritingActivity.class);
                startActivityForResult(intent, 101);
            } else {
                setScan(result);
            }
        }

        // The handwriting screen's "result" extra is posted through the same GD104 path as a
        // scanned code.
        if (requestCode == 101 && data != null) {
            String result = data.getStringExtra("result");
            setScan(result);
        }
    }


}
