/*
 * Collects a base station's details and posts them to the server before moving on to battery
 * entry. onCreate reads a mode flag from the intent: when it is 0, a JSON record is parsed into
 * mapTwo and copied into the fields; otherwise the station starts from a code passed in the
 * intent. Three server lists (station type, battery type, manufacturer) are then fetched. Taps on
 * pickers write the chosen values into the cur* fields and the region codes. setSaveStation later
 * reads those fields, together with the typed text and mapTwo, to build the request.
 */
package com.nortazo.battery.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.example.liangmutian.mypicker.DataPickerDialog;
import com.nortazo.battery.R;
import com.nortazo.battery.utils.AppManager;
import com.nortazo.battery.utils.DateUtil;
import com.nortazo.battery.utils.Network;
import com.nortazo.battery.utils.SentPost;
import com.nortazo.battery.utils.ToastUtil;
import com.nortazo.battery.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as its own click listener, and onClick routes each tap by view id.
 */
public class StationInfomationActivity extends BaseActivity implements View.OnClickListener {

    private TextView txt_onetext;
    private EditText txt_threetext;
    private EditText txt_fourtext;
    private EditText txt_detailsaddress;
    private EditText txt_batext;
    private EditText txt_jiutext;
    private EditText txt_shitext;
    private EditText txt_shiyitext;
    private EditText txt_shiertext;
    private EditText txt_shiertextminuter;
    private EditText txt_shisantext;
    private FrameLayout frameback;
    private Button buttonnext;

    /**
     * Coordinates are kept as text and sent unchanged. In edit mode they start from the record,
     * and afterwards only onActivityResult replaces them.
     */
    private String mCurrentLat = "";
    private String mCurrentLon = "";

    /**
     * Station code passed in for a new station. It is sent as stationCode only when mapTwo is
     * null.
     */
    private String result = "";
    /**
     * Mode flag read from the intent with a default of 0. The value 0 loads the record in the
     * "xco" extra for editing, and any other value starts a new station.
     */
    private int code = 0;
    /**
     * The names only build the address label. The codes are what setSaveStation sends; they start
     * from the intent and are replaced by setTextValue or by a picker selection.
     */
    private String provinceName = "";
    private String provinceCode = "";
    private String cityName = "";
    private String cityCode = "";
    private String areaName = "";
    private String areaCode = "";

    /**
     * Taken from the intent, defaulting to 0, and sent unchanged with the save request.
     */
    private int workorderId;

    /**
     * Record being edited. It stays null for a new station, and every null check on it is how the
     * code tells the two modes apart.
     */
    private LinkedTreeMap<String, Object> mapTwo;

    /**
     * A new picker is built on every tap of the address label, so this holds only the most recent
     * one.
     */
    public OptionsPickerView<HashMap<String, Object>> mOpv;

    /**
     * Shows the region label, and tapping it opens the three-level region picker.
     */
    private TextView txt_stationaddress;
    //基站类型
    private TextView txt_stationtype;

    //电池类型
    private TextView txt_batterytype;

    //电池厂家
    private TextView txt_batterymanufactor;

    //出厂日期
    private TextView txt_factorydate;

    /**
     * These are parallel pairs of display texts and source entries: stationTypeNames with
     * stationTypes for station type, batteryTypeNames with batteryTypes for battery type, and
     * factoryNames with factories for manufacturer. A picker position indexes both lists of a pair,
     * so they must stay the same length and order.
     */
    ArrayList<String> stationTypeNames = new ArrayList<String>();
    ArrayList<LinkedTreeMap<String, Object>> stationTypes = new ArrayList<LinkedTreeMap<String, Object>>();
    ArrayList<String> batteryTypeNames = new ArrayList<String>();
    ArrayList<LinkedTreeMap<String, Object>> batteryTypes = new ArrayList<LinkedTreeMap<String, Object>>();
    ArrayList<String> factoryNames = new ArrayList<String>();
    ArrayList<LinkedTreeMap<String, Object>> factories = new ArrayList<LinkedTreeMap<String, Object>>();

    /**
     * Scratch value for the counter buttons. It is reread from the field on each press, so no
     * count carries over between the group field and the battery field.
     */
    private int mysetSum = 0;
    /**
     * Values of the chosen list entries, as sent to the server. The default 1 stays in use when
     * there is no record and no pick has been made.
     */
    private int curstationType = 1;
    private int curbatteryType = 1;
    private int curbatteryFactory = 1;

    /**
     * This pair steps edit_setsum (battery groups); btn_removeall and btn_addall step
     * edit_setsumall (battery count).
     */
    private ImageView btn_remove;
    private ImageView btn_add;

    private ImageView btn_removeall;
    private ImageView btn_addall;

    private TextView txt_center;

    private EditText edit_setsum;

    private EditText edit_setsumall;

    /**
     * Holds the last dialog built by showChooseDialog and is replaced on each picker tap.
     */
    private Dialog chooseDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stationinfomation);
        AppManager.getAppManager().addActivity(this);
        // Views must be bound before either branch below, because both branches write to them.
        initView();

        // Region codes from the intent. In edit mode setTextValue overwrites all three from the
        // record.
        provinceCode = getIntent().getStringExtra("province");
        cityCode = getIntent().getStringExtra("city");
        areaCode = getIntent().getStringExtra("district");
        code = getIntent().getIntExtra("code", 0);
        if (code == 0) {
            workorderId = getIntent().getIntExtra("workorderId", 0);
            String json = getIntent().getStringExtra("xco");
            Gson gson = new Gson();
            // Gson turns every JSON number inside these maps into a Double. That is why numeric
            // fields read later are cast to Double before being narrowed to int.
            HashMap<String, Object> myMap = gson.fromJson(json, HashMap.class);
            mapTwo = (LinkedTreeMap<String, Object>) myMap.get("data");
            setTextValue();
        } else {
            result = getIntent().getStringExtra("result");
            workorderId = getIntent().getIntExtra("workorderId", 0);
            // New station: the passed code is shown as the station code, and the region label is
            // looked up from the district code alone.
            txt_onetext.setText("" + result);
            String cityMyName = myApplication.getCityName(areaCode);
            txt_stationaddress.setText("" + cityMyName);
        }

        // Passing 0 fills the lists and the labels without opening a dialog. mapTwo is already set
        // by this point, so the callbacks can read the stored selections from it.
        setStationType(0);
        setBatteryType(0);
        setBatteryFactor(0);
    }

    /**
     * Binds every view and makes this activity the click listener of the tappable ones. The two
     * count fields get no listener because they are typed into directly.
     */
    private void initView() {
        txt_onetext = (TextView) findViewById(R.id.txt_onetext);
        txt_threetext = (EditText) findViewById(R.id.txt_threetext);
        txt_fourtext = (EditText) findViewById(R.id.txt_fourtext);
        txt_detailsaddress = (EditText) findViewById(R.id.txt_detailsaddress);
        txt_batext = (EditText) findViewById(R.id.txt_batext);
        txt_jiutext = (EditText) findViewById(R.id.txt_jiutext);
        txt_shitext = (EditText) findViewById(R.id.txt_shitext);
        txt_shiyitext = (EditText) findViewById(R.id.txt_shiyitext);
        txt_shiertext = (EditText) findViewById(R.id.txt_shiertext);
        txt_shisantext = (EditText) findViewById(R.id.txt_shisantext);
        txt_shiertextminuter = (EditText) findViewById(R.id.txt_shiertextminuter);
        frameback = (FrameLayout) findViewById(R.id.frameback);
        frameback.setOnClickListener(this);
        buttonnext = (Button) findViewById(R.id.buttonnext);
        buttonnext.setOnClickListener(this);
        txt_getlocation = (TextView) findViewById(R.id.txt_getlocation);
        txt_getlocation.setOnClickListener(this);
        txt_stationtype = (TextView) findViewById(R.id.txt_stationtype);
        txt_stationtype.setOnClickListener(this);
        txt_stationaddress = (TextView) findViewById(R.id.txt_stationaddress);
        txt_stationaddress.setOnClickListener(this);
        txt_batterytype = (TextView) findViewById(R.id.txt_batterytype);
        txt_batterytype.setOnClickListener(this);
        txt_batterymanufactor = (TextView) findViewById(R.id.txt_batterymanufactor);
        txt_batterymanufactor.setOnClickListener(this);
        txt_factorydate = (TextView) findViewById(R.id.txt_factorydate);
        txt_factorydate.setOnClickListener(this);
        btn_remove = (ImageView) findViewById(R.id.btn_remove);
        btn_remove.setOnClickListener(this);
        edit_setsum = (EditText) findViewById(R.id.edit_setsum);
        btn_add = (ImageView) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);

        btn_removeall = (ImageView) findViewById(R.id.btn_removeall);
        btn_removeall.setOnClickListener(this);
        edit_setsumall = (EditText) findViewById(R.id.edit_setsumall);
        btn_addall = (ImageView) findViewById(R.id.btn_addall);
        btn_addall.setOnClickListener(this);
        txt_center = (TextView) findViewById(R.id.txt_center);
        txt_center.setText("基站信息");
    }

    /**
     * Copies the record into the fields. Prefixing "" turns a missing key into the text "null"
     * rather than failing.
     */
    private void setTextValue() {
        txt_onetext.setText("" + mapTwo.get("stationCode"));
        txt_threetext.setText("" + mapTwo.get("stationName"));
        txt_fourtext.setText("" + mapTwo.get("loadSize"));

        String districtCode = (String) mapTwo.get("district");
        String cityMyName = myApplication.getCityName(districtCode);

        // getCityNameCode yields a dash-joined string whose first two parts become the province
        // and city codes. For example, "P-C-A" gives provinceCode "P" and cityCode "C". The string
        // needs at least one dash for index 1 to exist.
        areaCode = districtCode;
        String[] codeList = myApplication.getCityNameCode(districtCode).split("-");
        provinceCode = codeList[0];
        cityCode = codeList[1];
        txt_stationaddress.setText("" + cityMyName);


        txt_detailsaddress.setText("" + mapTwo.get("address"));

        // The label shows longitude, three spaces, then latitude, the same format onActivityResult
        // uses. Saving checks only that this label is set and sends the separate fields.
        mCurrentLon = "" + mapTwo.get("eastLongitude");
        mCurrentLat = "" + mapTwo.get("northLatitude");
        txt_getlocation.setText(mCurrentLon + "   " + mCurrentLat);
        txt_batext.setText("" + mapTwo.get("voltageUh"));
        txt_jiutext.setText("" + mapTwo.get("voltageUl"));

        txt_shitext.setText("" + mapTwo.get("voltageU1"));
        txt_shiyitext.setText("" + mapTwo.get("voltageU2"));
        // Gson supplies these as Doubles, and the cast truncates them, so 2.0 becomes 2. Both keys
        // must be present, since a null cannot be unboxed.
        int hours = (int) ((Double) mapTwo.get("durationTlHour")).doubleValue();
        int minutes = (int) ((Double) mapTwo.get("durationTlMinute")).doubleValue();
        txt_shiertext.setText("" + hours);
        txt_shiertextminuter.setText("" + minutes);
        txt_shisantext.setText("" + mapTwo.get("capacityQl"));
        txt_factorydate.setText(getYYmmdd("" + mapTwo.get("productionDate")));

        //电池组数量
        String oneStr = ("" + mapTwo.get("batteryGroup")).replace("null", "");

        // A null value becomes "null", which the replace turns into "" and then 0. A number
        // arrives as text like "3.0", hence parseDouble followed by truncation to 3.
        int group = 0;
        if (TextUtils.isEmpty(oneStr)) {
            group = 0;
        } else {
            group = (int) Double.parseDouble(oneStr);
        }
        edit_setsum.setText("" + group);

        //电池数量
        String twoStr = ("" + mapTwo.get("batteryNum")).replace("null", "");
        // Same handling as the group count: "null" becomes 0 and "12.0" becomes 12.
        int number = 0;
        if (TextUtils.isEmpty(twoStr)) {
            number = 0;
        } else {
            number = (int) Double.parseDouble(twoStr);
        }
        edit_setsumall.setText("" + number);
    }

    @Override
    public void onClick(View view) {
        // Taps that open a dialog hide the soft keyboard first. The counters and the address
        // picker do not.
        switch (view.getId()) {
            case R.id.frameback:
                finish();
                break;
            case R.id.buttonnext:
                Utils.hideInput(myApplication, view);
                // Validation and the post both happen in setSaveStation; on success that method
                // opens the next screen and closes this one.
                setSaveStation();
                break;
            case R.id.txt_getlocation:
                Intent intent = new Intent(this, LocationActivity.class);
                // Request code 101 must match the check in onActivityResult, or the returned
                // coordinates are ignored.
                startActivityForResult(intent, 101);
                break;
            case R.id.txt_stationtype:
                Utils.hideInput(myApplication, view);
                // Passing 1 refetches the list on every tap. The dialog opens only after the
                // response arrives, and not at all if the request fails.
                setStationType(1);
                break;

            case R.id.txt_batterytype:
                Utils.hideInput(myApplication, view);
                setBatteryType(1);
                break;
            case R.id.txt_batterymanufactor:
                Utils.hideInput(myApplication, view);
                setBatteryFactor(1);
                break;
            case R.id.btn_remove:
                toSetSumNumberRemove(edit_setsum);
                break;
            case R.id.btn_add:
                toSetSumNumberAdd(edit_setsum);
                break;
            case R.id.btn_removeall:
                toSetSumNumberRemove(edit_setsumall);
                break;
            case R.id.btn_addall:
                toSetSumNumberAdd(edit_setsumall);
                break;
            case R.id.txt_factorydate:
                Utils.hideInput(myApplication, view);
                setStartMyDate();
                break;
            case R.id.txt_stationaddress:
                setAddress();
                break;
        }
    }

    /**
     * Builds a fresh picker over the application's province, city and area lists, with no wheel
     * wrapping around and a fixed starting position. addRess then attaches the listener and shows
     * it.
     */
    public void setAddress() {
        mOpv = new OptionsPickerView<HashMap<String, Object>>(this);
        mOpv.setTitle("选择城市");
        mOpv.setPicker(myApplication.mListProvince, myApplication.mListCity, myApplication.mListArea, true);
        mOpv.setCyclic(false, false, false);
        mOpv.setSelectOptions(19, 0, 0);
        addRess();
    }


    /**
     * Relies on mOpv having just been built by setAddress, since it both attaches the listener to
     * it and shows it.
     */
    public void addRess() {
        mOpv.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {

                // The three option indexes walk the nested lists in step. mListCity is indexed by
                // province then city, and mListArea by province, city and area, so the lists must
                // share order.
                provinceName = (String) myApplication.mListProvince.get(options1).get("name");
                provinceCode = (String) myApplication.mListProvince.get(options1).get("code");

                cityName = (String) myApplication.mListCity.get(options1).get(option2).get("name");
                cityCode = (String) myApplication.mListCity.get(options1).get(option2).get("code");

                areaName = (String) myApplication.mListArea.get(options1).get(option2).get(options3).get("name");
                areaCode = (String) myApplication.mListArea.get(options1).get(option2).get(options3).get("code");

                // The label joins the three names with no separator. Only the codes set above
                // reach the save request.
                txt_stationaddress.setText(provinceName + cityName + areaName);
            }
        });
        mOpv.show();
    }

    /**
     * Checks the fields in screen order and stops at the first empty one with a toast, so one tap
     * shows at most one message. The hour and minute fields share the same message.
     */
    private void setSaveStation() {
        String stationName = txt_threetext.getText().toString();
        if (TextUtils.isEmpty(stationName)) {
            ToastUtil.show(this, "基站名称不能为空！");
            return;
        }

        String loadSize = txt_fourtext.getText().toString();
        if (TextUtils.isEmpty(loadSize)) {
            ToastUtil.show(this, "基站负载不能为空！");
            return;
        }


        String address = txt_detailsaddress.getText().toString();
        if (TextUtils.isEmpty(address)) {
            ToastUtil.show(this, "详细地址不能为空！");
            return;
        }

        //地址经纬度
        String location = txt_getlocation.getText().toString();
        // The label text is checked rather than the coordinate fields. The text "点击获取" counts as
        // no location chosen.
        if (TextUtils.isEmpty(location) || location.equals("点击获取")) {
            ToastUtil.show(this, "经纬度不能为空！");
            return;
        }

        String voltageUh = txt_batext.getText().toString();
        if (TextUtils.isEmpty(voltageUh)) {
            ToastUtil.show(this, "单只电压上限不能为空！");
            return;
        }

        String voltageUl = txt_jiutext.getText().toString();
        if (TextUtils.isEmpty(voltageUl)) {
            ToastUtil.show(this, "单只电压下限不能为空！");
            return;
        }


        String voltageU1 = txt_shitext.getText().toString();
        if (TextUtils.isEmpty(voltageU1)) {
            ToastUtil.show(this, "一次下电电压不能为空！");
            return;
        }
        String voltageU2 = txt_shiyitext.getText().toString();
        if (TextUtils.isEmpty(voltageU2)) {
            ToastUtil.show(this, "二次下电电压不能为空！");
            return;
        }
        String durationTlHour = txt_shiertext.getText().toString();
        if (TextUtils.isEmpty(durationTlHour)) {
            ToastUtil.show(this, "放电时长不能为空！");
            return;
        }
        String durationTlMinute = txt_shiertextminuter.getText().toString();
        if (TextUtils.isEmpty(durationTlMinute)) {
            ToastUtil.show(this, "放电时长不能为空！");
            return;
        }
        String capacityQl = txt_shisantext.getText().toString();
        if (TextUtils.isEmpty(capacityQl)) {
            ToastUtil.show(this, "容量下限不能为空！");
            return;
        }
        String productionDate = txt_factorydate.getText().toString();
        // The label's placeholder text counts as no date chosen, just like empty text.
        if (TextUtils.isEmpty(productionDate) || productionDate.equals("请选择出厂日期")) {
            ToastUtil.show(this, "出厂日期不能为空！");
            return;
        }
        // Appends a midnight time, so the date is sent as "<date> 00:00:00".
        productionDate = productionDate + " 00:00:00";

        // Empty counts are sent as "0"; any other text is sent as typed, without parsing.
        String batteryGroup = edit_setsum.getText().toString();
        if (TextUtils.isEmpty(batteryGroup)) {
            batteryGroup = "0";
        }

        String batteryNum = edit_setsumall.getText().toString();
        if (TextUtils.isEmpty(batteryNum)) {
            batteryNum = "0";
        }

        // Typed values go out as strings, while workorderId and the three chosen list values go
        // out as ints.
        HashMap<String, Object> map = new HashMap<>();
        // Edit mode sends the stationId (a Gson Double narrowed to int) and the record's own code.
        // A new station sends only the code passed in and no stationId.
        if (mapTwo != null) {
            map.put("stationId", (int) ((Double) mapTwo.get("stationId")).doubleValue());
            map.put("stationCode", mapTwo.get("stationCode"));
        } else {
            map.put("stationCode", result);
        }
        map.put("workorderId", workorderId);
        map.put("stationType", curstationType);
        map.put("stationName", stationName);
        map.put("loadSize", loadSize);
        map.put("district", areaCode);
        map.put("province", provinceCode);
        map.put("city", cityCode);
        map.put("address", address);
        map.put("eastLongitude", mCurrentLon);
        map.put("northLatitude", mCurrentLat);
        map.put("voltageUh", voltageUh);
        map.put("voltageUl", voltageUl);
        map.put("voltageU1", voltageU1);
        map.put("voltageU2", voltageU2);
        map.put("durationTlHour", durationTlHour);
        map.put("durationTlMinute", durationTlMinute);
        map.put("capacityQl", capacityQl);
        map.put("batteryType", curbatteryType);
        map.put("batteryFactory", curbatteryFactory);
        map.put("productionDate", productionDate);
        map.put("batteryGroup", batteryGroup);
        map.put("batteryNum", batteryNum);


        SentPost.sendPost(Network.GD109, map, new StringCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {

                Gson gson = new Gson();
                HashMap<String, Object> myMap = gson.fromJson(json, HashMap.class);
                // The response code arrives as a Double and is narrowed before comparing. On 0
                // with data, the ids the server returned are passed on, not the local ones. This
                // screen is then finished, so Back skips it. A 0 with null data leaves the screen
                // unchanged.
                int code = (int) ((Double) myMap.get("code")).doubleValue();
                if (code == 0) {
                    LinkedTreeMap<String, Object> data = (LinkedTreeMap<String, Object>) myMap.get("data");
                    if (data != null) {
                        int workorderId = (int) ((Double) data.get("workorderId")).doubleValue();
                        int stationId = (int) ((Double) data.get("stationId")).doubleValue();
                        Intent intent = new Intent(StationInfomationActivity.this, NewBatteryActivity.class);
                        intent.putExtra("workorderId", workorderId);
                        intent.putExtra("stationId", stationId);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // A non-zero code shows the server's msg, and a missing msg shows as "null".
                    String msg = (String) myMap.get("msg");
                    ToastUtil.show(StationInfomationActivity.this, "" + msg);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // The exception message may be null, in which case the toast reads "null".
                ToastUtil.show(StationInfomationActivity.this, "" + e.getMessage());
            }
        });

    }

    //基站类型
    private void setStationType(final int temp) {
        // Both lists are cleared and then refilled in server order, which keeps each dialog
        // position aligned with its entry. When data is null, the old lists and label stay as they
        // were.
        SentPost.sendPostNull(Network.GD105, new StringCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                Gson gson = new Gson();
                HashMap<String, Object> myMap = gson.fromJson(json, HashMap.class);
                List<LinkedTreeMap<String, Object>> mapTwoList = (List<LinkedTreeMap<String, Object>>) myMap.get("data");
                if (mapTwoList != null) {
                    stationTypeNames.clear();
                    stationTypes.clear();
                    for (LinkedTreeMap<String, Object> linkedTreeMap : mapTwoList) {
                        String text = (String) linkedTreeMap.get("text");
                        stationTypeNames.add(text);
                        stationTypes.add(linkedTreeMap);
                    }

                    // Opens the picker before the label refresh below. The user's choice is
                    // applied later, through the dialog listener.
                    if (temp == 1) {
                        showChooseDialog(stationTypeNames, temp);
                    }

                    // In edit mode every load resets the current value to the record's, so after
                    // each fetch the label shows the stored type.
                    if (mapTwo != null) {
                        curstationType = (int) ((Double) mapTwo.get("stationType")).doubleValue();
                    }
                    // Labels the entry whose value matches. If none matches the label is left
                    // unchanged, and if several match the last one wins.
                    for (LinkedTreeMap<String, Object> linkedTreeMap : stationTypes) {
                        int value = (int) ((Double) linkedTreeMap.get("value")).doubleValue();
                        if (value == curstationType) {
                            txt_stationtype.setText("" + linkedTreeMap.get("text"));
                        }
                    }

                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(StationInfomationActivity.this, "" + e.getMessage());
            }
        });
    }

    //电池类型
    private void setBatteryType(final int temp) {
        // Same flow as the station-type loader over the battery-type list, with its own dialog
        // constant.
        SentPost.sendPostNull(Network.GD106, new StringCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                Gson gson = new Gson();
                HashMap<String, Object> myMap = gson.fromJson(json, HashMap.class);
                List<LinkedTreeMap<String, Object>> mapTwoList = (List<LinkedTreeMap<String, Object>>) myMap.get("data");
                if (mapTwoList != null) {
                    batteryTypeNames.clear();
                    batteryTypes.clear();
                    for (LinkedTreeMap<String, Object> linkedTreeMap : mapTwoList) {
                        String text = (String) linkedTreeMap.get("text");
                        batteryTypeNames.add(text);
                        batteryTypes.add(linkedTreeMap);
                    }
                    if (temp == 1) {
                        showChooseDialog(batteryTypeNames, 2);
                    }
                    // In edit mode each load resets the battery type to the record's value before
                    // the label is matched.
                    if (mapTwo != null) {
                        curbatteryType = (int) ((Double) mapTwo.get("batteryType")).doubleValue();
                    }
                    for (LinkedTreeMap<String, Object> linkedTreeMap : batteryTypes) {
                        int value = (int) ((Double) linkedTreeMap.get("value")).doubleValue();
                        if (value == curbatteryType) {
                            txt_batterytype.setText("" + linkedTreeMap.get("text"));
                        }
                    }

                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(StationInfomationActivity.this, "" + e.getMessage());
            }
        });
    }

    //电池厂家
    private void setBatteryFactor(final int temp) {
        // Same flow as the other two loaders, over the manufacturer list.
        SentPost.sendPostNull(Network.GD107, new StringCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                Gson gson = new Gson();
                HashMap<String, Object> myMap = gson.fromJson(json, HashMap.class);
                List<LinkedTreeMap<String, Object>> mapTwoList = (List<LinkedTreeMap<String, Object>>) myMap.get("data");

                if (mapTwoList != null) {
                    factoryNames.clear();
                    factories.clear();
                    for (LinkedTreeMap<String, Object> linkedTreeMap : mapTwoList) {
                        String text = (String) linkedTreeMap.get("text");
                        factoryNames.add(text);
                        factories.add(linkedTreeMap);
                    }
                    if (temp == 1) {
                        showChooseDialog(factoryNames, 3);
                    }
                    // In edit mode each load resets the manufacturer to the record's value before
                    // the label is matched.
                    if (mapTwo != null) {
                        curbatteryFactory = (int) ((Double) mapTwo.get("batteryFactory")).doubleValue();
                    }

                    for (LinkedTreeMap<String, Object> linkedTreeMap : factories) {
                        int value = (int) ((Double) linkedTreeMap.get("value")).doubleValue();
                        if (value == curbatteryFactory) {
                            txt_batterymanufactor.setText("" + linkedTreeMap.get("text"));
                        }
                    }

                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(StationInfomationActivity.this, "" + e.getMessage());
            }
        });
    }

    /**
     * Trace: "3" becomes 2, while "0" and "" stay at 0. A negative such as "-2" shows a toast and
     * leaves the field text unchanged. The text must parse as an int.
     */
    private void toSetSumNumberRemove(EditText edit_setsum) {
        String setSum = edit_setsum.getText().toString();
        if (TextUtils.isEmpty(setSum)) {
            mysetSum = 0;
        } else {
            mysetSum = Integer.parseInt(setSum);
        }
        if (mysetSum < 0) {
            mysetSum = 0;
            ToastUtil.show(this, "不能小于0");
        } else {
            if (mysetSum > 0) {
                mysetSum--;
            } else {
                mysetSum = 0;
            }
            edit_setsum.setText("" + mysetSum);
        }
    }

    /**
     * Trace: "" becomes 1 and "4" becomes 5. A negative shows a toast and leaves the field
     * unchanged. The inner check always holds inside its branch.
     */
    private void toSetSumNumberAdd(EditText edit_setsum) {
        String setSumAdd = edit_setsum.getText().toString();
        if (TextUtils.isEmpty(setSumAdd)) {
            mysetSum = 0;
        } else {
            mysetSum = Integer.parseInt(setSumAdd);
        }
        if (mysetSum < 0) {
            mysetSum = 0;
            ToastUtil.show(this, "不能小于0");
        } else {
            if (mysetSum >= 0) {
                mysetSum++;
            }
            edit_setsum.setText("" + mysetSum);
        }
    }

    /**
     * Builds a new dialog each time, starting at the first item. The selected position indexes
     * both mlist and the matching parallel list, so neither list may change between opening the
     * dialog and making a selection.
     */
    private void showChooseDialog( final List<String> mlist, final int listType) {
        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(StationInfomationActivity.this);

        chooseDialog = builder.setData(mlist)
                .setSelection(0).setTitle("取消")
                .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue, int position) {
                        String label = mlist.get(position);

                        // listType 1, 2 and 3 select station type, battery type and manufacturer.
                        // Each setX method passes its own constant to match these cases.
                        switch (listType) {

                            // Each case reads the chosen entry's value as a Double and narrows it,
                            // then shows the picked text.
                            case 1:
                                curstationType = (int) ((Double) stationTypes.get(position).get("value")).doubleValue();
                                txt_stationtype.setText("" + label);

                                break;

                            case 2:
                                curbatteryType = (int) ((Double) batteryTypes.get(position).get("value")).doubleValue();
                                txt_batterytype.setText("" + label);

                                break;

                            case 3:
                                curbatteryFactory = (int) ((Double) factories.get(position).get("value")).doubleValue();
                                txt_batterymanufactor.setText("" + label);
                                break;

                        }
                    }

                    // Cancelling keeps the current value and label.
                    @Override
                    public void onCancel() {

                    }
                })
                .create();

        chooseDialog.show();

    }


    //出厂日期
    private void setStartMyDate() {
        // Opens a year-month-day picker. The returned string passes through getYYmmdd before
        // display, and setSaveStation adds the time again later.
        DateUtil.alertTimerPicker(StationInfomationActivity.this, TimePickerView.Type.YEAR_MONTH_DAY, "yyyy-MM-dd HH:mm:ss", new DateUtil.TimerPickerCallBack() {
            @Override
            public void onTimeSelect(String date) {
                txt_factorydate.setText(getYYmmdd(date));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return carrying data updates the coordinates. A
        // missing extra yields null, and the label then shows "null".
        if (requestCode == 101 && data != null) {
            mCurrentLat = data.getStringExtra("mCurrentLat");
            mCurrentLon = data.getStringExtra("mCurrentLon");
            txt_getlocation.setText(mCurrentLon + "   " + mCurrentLat);
        }
    }

    /**
     * Declared here but bound in initView. setTextValue, setSaveStation and onActivityResult all
     * use it.
     */
    private TextView txt_getlocation;
}
