/*
 * Lets the user pick an area, an operator and then a station, and opens a web page for the picked
 * station. onCreate wires the clicks and starts the operator request. The area picker sets
 * areaCode and the operator picker sets curOperator; both are sent to the station search, whose
 * results fill the station picker that sets curStationId. The next button passes that id to
 * NoticeActivity in the "myUrl" extra and closes this screen. The operator and station pickers
 * only open after a successful response that has entries.
 */
package com.nortazo.battery.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.example.liangmutian.mypicker.DataPickerDialog;
import com.nortazo.battery.R;
import com.nortazo.battery.utils.AppManager;
import com.nortazo.battery.utils.Network;
import com.nortazo.battery.utils.SentPost;
import com.nortazo.battery.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/*
* 搜索电池
* */
public class SearchBatteryActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout frameback;
    private Button buttonnext;
    /**
     * operatorNames and operators are parallel lists: the dialog position picked in operatorNames
     * indexes the same entry in operators, so both must always be cleared and filled together.
     */
    ArrayList<String> operatorNames = new ArrayList<>();
    ArrayList<LinkedTreeMap<String, Object>> operators = new ArrayList<>();
    private Dialog chooseDialog;
    private TextView txt_address;
    private TextView txt_center;
    private TextView txt_station; //运营商
    private TextView txt_all; //基站
    /**
     * curOperator and curStationId hold ids as whole-number strings taken from the picked entries;
     * they start empty and are only sent once the matching label is no longer the placeholder.
     */
    private String curOperator = "";
    private String curStationId = "";
    /**
     * One area pick fills all six name and code fields; of them, only areaCode is sent to the
     * station search.
     */
    private String provinceName = "";
    private String provinceCode = "";
    private String cityName = "";
    private String cityCode = "";
    private String areaName = "";
    private String areaCode = "";
    public OptionsPickerView<HashMap<String, Object>> mOpv;
    /**
     * The operator request runs asynchronously, so the screen can be tapped before operatorNames
     * is filled; the operator click handler covers that case with a toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchbattery);
        AppManager.getAppManager().addActivity(SearchBatteryActivity.this);
        initView();
        getYys();
    }

    private void initView(){
        txt_center = (TextView)findViewById(R.id.txt_center);
        txt_center.setText("搜索电池");
        buttonnext = (Button)findViewById(R.id.buttonnext);
        buttonnext.setOnClickListener(this);
        txt_address = (TextView)findViewById(R.id.txt_address);
        txt_address.setOnClickListener(this);
        txt_station = (TextView)findViewById(R.id.txt_station);
        txt_station.setOnClickListener(this);
        txt_all = (TextView)findViewById(R.id.txt_all);
        txt_all.setOnClickListener(this);
        frameback = (FrameLayout)findViewById(R.id.frameback);
        frameback.setOnClickListener(this);
    }

    /**
     * 获取运营商
     */
    private void getYys(){
        // sendPostNull posts to GD134 with no parameters, and the callback writes the operator
        // lists.
        SentPost.sendPostNull(Network.GD134, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Gson gson = new Gson();
                // Parsing into a raw HashMap makes Gson turn JSON numbers into Double and nested
                // objects into LinkedTreeMap, which is why ids are later cast from Double.
                Map<String,Object> map = gson.fromJson(s,HashMap.class);
                // 获取data相关数据，这边的data为[],由于gson解析字段的特殊性，用List接收
                List<LinkedTreeMap<String, Object>> mapTwoList = (List<LinkedTreeMap<String, Object>>) map.get("data");
                // A missing "data" field leaves any earlier operator list in place, while an empty
                // array clears it, after which the operator picker refuses to open.
                if (mapTwoList != null){
                    operatorNames.clear();
                    operators.clear();
                    for (LinkedTreeMap<String, Object> linkedTreeMap : mapTwoList){
                        String text = (String) linkedTreeMap.get("operatorName");
                        operatorNames.add(text);
                        operators.add(linkedTreeMap);
                    }
                }
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Concatenating with "" turns a null exception message into the text "null" rather
                // than passing null to the toast.
                ToastUtil.show(SearchBatteryActivity.this,""+ e.getMessage());
            }
        });
    }

    /**
     * These are parallel lists filled from the station search response: stationNames holds the
     * names shown and stations holds the matching raw entries.
     */
    ArrayList<String> stationNames = new ArrayList<>();
    ArrayList<LinkedTreeMap<String, Object>> stations = new ArrayList<>();
    /**
     * mlist must be the name list that matches listType: operatorNames for 1 and stationNames for 2.
     * The selected position is used directly as an index into operators or stations.
     */
    private void showChooseDialog(List mlist, final int listType){
        // Each call builds a new dialog that starts at position 0 and replaces chooseDialog.
        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(this);
        chooseDialog = builder.setData(mlist).setSelection(0).setTitle("取消").
                setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue, int position) {
                        String label = (String) mlist.get(position);
                     switch (listType){
                         case 1: //运营商
                             // Gson gives operatorId as a Double, so 7.0 becomes the int 7 and
                             // then "7"; a fractional id would be truncated by the cast.
                             curOperator = String.valueOf((int)((Double)operators.get(position).get("operatorId")).doubleValue());
                             txt_station.setText(""+label);
                             break;
                         case 2: //基站
                             // nextSearch sends the picked stationId on.
                             curStationId = String.valueOf((int)((Double)stations.get(position).get("stationId")).doubleValue());
                             txt_all.setText(""+label);
                             break;
                     }
                    }
                    @Override
                    public void onCancel() {

                    }
                }).create();
        chooseDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.frameback:
                finish();
                break;
            case R.id.txt_address:
                setAddress();
                break;
            case R.id.txt_station:
                // operatorNames is only filled after getYys succeeds. Until then, or on an empty
                // response, the picker is not opened.
                if (operatorNames != null && operatorNames.size()>0){
                    showChooseDialog(operatorNames,1);
                }else{
                    ToastUtil.show(SearchBatteryActivity.this,"运营商不能为空");
                }
                break;
            case R.id.txt_all:
                // Station choices are not cached between taps: each tap repeats the search with
                // the current area and operator, and the picker opens only when results come back.
                stationSearch();
                break;
            case R.id.buttonnext:
                nextSearch();
                break;
        }
    }

    /**
     * 选择地址
     */
    public void setAddress() {
        // A new picker is created on every tap, so addRess must attach the select listener to this
        // new instance before it is shown.
        mOpv = new OptionsPickerView<>(this);
        mOpv.setTitle("选择城市");
        // The three lists are nested, with cities per province and areas per city per province, so
        // the indexes from one pick line up across them.
        mOpv.setPicker(myApplication.mListProvince, myApplication.mListCity, myApplication.mListArea, true);
        mOpv.setCyclic(false, false, false);
        // Opens with province position 19 and its first city and area selected.
        mOpv.setSelectOptions(19, 0, 0);
        addRess();
    }

    public void addRess(){
        mOpv.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 picks the province, option2 the city within it and options3 the area
                // within that city, and the same indexes walk the nested lists.
                provinceName = (String) myApplication.mListProvince.get(options1).get("name");
                provinceCode = (String) myApplication.mListProvince.get(options1).get("code");

                cityName = (String) myApplication.mListCity.get(options1).get(option2).get("name");
                cityCode = (String) myApplication.mListCity.get(options1).get(option2).get("code");

                areaName = (String) myApplication.mListArea.get(options1).get(option2).get(options3).get("name");
                areaCode = (String) myApplication.mListArea.get(options1).get(option2).get(options3).get("code");
                // The label joins the three names with no separator, so province "A", city "B" and
                // area "C" give "ABC"; stationSearch only checks that this label is set.
                txt_address.setText(provinceName+cityName+areaName);
            }
        });
        mOpv.show();
    }

    /**
     * 根据具体区域和运营商搜索基站
     * */
    private void stationSearch(){
        String district = txt_address.getText().toString();
        // An empty label or the placeholder "请选择" both count as no area chosen.
        if (TextUtils.isEmpty(district) || district.equals("请选择")){
            ToastUtil.show(SearchBatteryActivity.this,"请选择地区");
            return;
        }
        String operator = txt_station.getText().toString();
        // The operator label, not curOperator, is checked. The two are always set together in
        // showChooseDialog.
        if (TextUtils.isEmpty(operator) || operator.equals("请选择")){
            ToastUtil.show(SearchBatteryActivity.this,"请选择运营商");
            return;
        }
        HashMap<String,Object> map = new HashMap<>();
        // The request sends the area code and the operator id, not the displayed names.
        map.put("district",areaCode);
        map.put("operator",curOperator);
        SentPost.sendPost(Network.GD139, map, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Gson gson = new Gson();
                HashMap<String,Object> myMap = gson.fromJson(s,HashMap.class);
                // The "code" field arrives as a Double, so 0.0 becomes 0; any other code leaves
                // the station lists and the picker untouched and shows no message.
                int code = (int) ((Double)myMap.get("code")).doubleValue();
                if (code == 0){
                    List<LinkedTreeMap<String, Object>> mapTwoList = (List<LinkedTreeMap<String, Object>>) myMap.get("data");
                    if (mapTwoList != null){
                        stationNames.clear();
                        stations.clear();
                        for (LinkedTreeMap<String, Object> linkedTreeMap : mapTwoList) {
                            String text = (String) linkedTreeMap.get("stationName");
                            stationNames.add(text);
                            stations.add(linkedTreeMap);
                        }
                        // stationNames is never null here, so this only tells apart an empty data
                        // array, which clears both lists and shows a toast instead of the picker.
                        if (stationNames != null && stationNames.size()>0){
                            showChooseDialog(stationNames,2);
                        }else{
                            ToastUtil.show(SearchBatteryActivity.this,"没有基站信息");
                        }
                    }
                }
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(SearchBatteryActivity.this,""+ e.getMessage());
            }
        });
    }

    /**
     * 根据所选基站打开对应页面
     * */
    private void nextSearch(){
        String stationName = txt_all.getText().toString();
        if (TextUtils.isEmpty(stationName) || stationName.equals("请选择")){
            ToastUtil.show(SearchBatteryActivity.this,"请选择基站");
            return;
        }
        // The station id is added with a leading "&" as an extra query parameter on the H5013
        // address.
        String endStr = "&stationId="+curStationId;
        Intent intent = new Intent(SearchBatteryActivity.this, NoticeActivity.class);
        intent.putExtra("myUrl", Network.H5013+endStr);
        startActivity(intent);
        // Finishing removes this screen, so going back from NoticeActivity does not return here.
        finish();
    }
}
