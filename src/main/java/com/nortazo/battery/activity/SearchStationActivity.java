/*
 * Lets the user set optional area, operator and station type filters, then opens a web results
 * page with those filters as a query string. onCreate starts the operator request, and its success
 * callback then starts the station type request, so the two lists load one after the other. The
 * pickers write areaCode, curOperator and curStationType. submitSearch reads each label to decide
 * whether its filter is set and builds the URL passed to NoticeActivity as "myUrl". A field left
 * at its placeholder is still sent, with an empty value.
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
* 搜索基站的activity
* */
public class SearchStationActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout frameback;
    private Button buttonnext;
    /**
     * operatorNames and operators are parallel: operator names for the picker, and the raw entries
     * at the same index.
     */
    ArrayList<String> operatorNames = new ArrayList<>();
    ArrayList<LinkedTreeMap<String, Object>> operators = new ArrayList<>();
    private Dialog chooseDialog;
    private TextView txt_address;
    private TextView txt_center;
    private TextView txt_station; //运营商
    private TextView txt_all; //基站类型
    /**
     * mOpv is replaced by a new picker on each address tap.
     */
    public OptionsPickerView<HashMap<String, Object>> mOpv;
    /**
     * Operators load first, and station types are requested only from inside the operator success
     * callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchstation);
        AppManager.getAppManager().addActivity(SearchStationActivity.this);
        initView();
        getYys();
    }

    private void initView(){
        txt_center = (TextView)findViewById(R.id.txt_center);
        txt_center.setText("搜索基站");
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
        SentPost.sendPostNull(Network.GD134, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Gson gson = new Gson();
                // Parsing into a raw HashMap makes Gson give numbers as Double and nested objects
                // as LinkedTreeMap.
                Map<String,Object> map = gson.fromJson(s,HashMap.class);
                // 获取data相关数据，这边的data为[],由于gson解析字段的特殊性，用List接收
                List<LinkedTreeMap<String, Object>> mapTwoList = (List<LinkedTreeMap<String, Object>>) map.get("data");
                // As with the station types, a missing data array keeps any previously loaded
                // operators.
                if (mapTwoList != null){
                    operatorNames.clear();
                    operators.clear();
                    for (LinkedTreeMap<String, Object> linkedTreeMap : mapTwoList){
                        String text = (String) linkedTreeMap.get("operatorName");
                        operatorNames.add(text);
                        operators.add(linkedTreeMap);
                    }
                }
                // Station types are only requested once the operator request succeeds. If it
                // fails, stationTypeNames stays empty and the type picker shows a toast instead of
                // opening.
                getStationType();//获取站型
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(SearchStationActivity.this,""+ e.getMessage());
            }
        });
    }

    //获取站型
    private void getStationType(){
        // Posts to GD136 with no parameters, and the results fill the station type lists.
        SentPost.sendPostNull(Network.GD136, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Gson gson = new Gson();
                Map<String,Object> map = gson.fromJson(s,HashMap.class);
                // 获取data相关数据，这边的data为[],由于gson解析字段的特殊性，用List接收
                List<LinkedTreeMap<String, Object>> mapTwoList = (List<LinkedTreeMap<String, Object>>) map.get("data");
                // A missing "data" field keeps any earlier station types, while an empty array
                // clears them, so the type picker then shows a toast.
                if (mapTwoList != null){
                    stationTypeNames.clear();
                    stationTypes.clear();
                    for (LinkedTreeMap<String, Object> linkedTreeMap : mapTwoList){
                        // Each type entry keeps its label under "text", whereas operators use
                        // "operatorName".
                        String text = (String) linkedTreeMap.get("text");
                        stationTypeNames.add(text);
                        stationTypes.add(linkedTreeMap);
                    }
                }
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A failure only toasts, and stationTypeNames stays as it was, which is empty on
                // first load.
                ToastUtil.show(SearchStationActivity.this,""+ e.getMessage());
            }
        });
    }

    /**
     * stationTypeNames holds the station type labels ("text") and stationTypes holds the entries at
     * the same index, whose "value" is sent as stationType.
     */
    ArrayList<String> stationTypeNames = new ArrayList<>();
    ArrayList<LinkedTreeMap<String, Object>> stationTypes = new ArrayList<>();
    /**
     * mlist must match listType: operatorNames with 1 and stationTypeNames with 2. The chosen
     * position indexes the paired raw list.
     */
    private void showChooseDialog(List mlist, final int listType){
        // Each call creates a fresh dialog that starts at position 0 and replaces chooseDialog.
        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(this);
        chooseDialog = builder.setData(mlist).setSelection(0).setTitle("取消").
                setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue, int position) {
                        String label = (String) mlist.get(position);
                     switch (listType){
                         case 1: //运营商
                             // operatorId arrives as a Double, so 4.0 becomes the int 4 and then
                             // "4".
                             curOperator = String.valueOf((int)((Double)operators.get(position).get("operatorId")).doubleValue());
                             txt_station.setText(""+label);
                             break;
                         case 2: //基站类型
                             // The type's "value" is converted the same way, so 2.0 becomes "2"
                             // and a fraction would be truncated.
                             curStationType = String.valueOf((int)((Double)stationTypes.get(position).get("value")).doubleValue());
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


    /**
     * These fields are declared after the methods, which Java allows. They hold the chosen ids and
     * the area names and codes, and stay empty until a pick is made.
     */
    private String curOperator = "";
    private String curStationType = "";
    private String provinceName = "";
    private String provinceCode = "";
    private String cityName = "";
    private String cityCode = "";
    private String areaName = "";
    private String areaCode = "";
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
                if (operatorNames != null && operatorNames.size() > 0){
                    showChooseDialog(operatorNames,1);
                }else{
                    ToastUtil.show(SearchStationActivity.this,"运营商不能为空");
                }
                break;
            case R.id.txt_all:
                // The type picker opens only once getStationType has stored at least one entry.
                if (stationTypeNames != null && stationTypeNames.size()>0){
                    showChooseDialog(stationTypeNames,2);
                }else{
                    ToastUtil.show(SearchStationActivity.this,"基站类型不能为空");
                }
                break;
            case R.id.buttonnext:
                submitSearch();
                break;
        }
    }

    /**
     * 选择地址
     */
    public void setAddress() {
        mOpv = new OptionsPickerView<>(this);
        mOpv.setTitle("选择城市");
        // Because the lists are nested, the picked province index selects a city list, and the
        // city index then selects an area list.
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
                // The three indexes walk the nested lists from province to city to area; of the
                // stored codes, only areaCode reaches the search.
                provinceName = (String) myApplication.mListProvince.get(options1).get("name");
                provinceCode = (String) myApplication.mListProvince.get(options1).get("code");

                cityName = (String) myApplication.mListCity.get(options1).get(option2).get("name");
                cityCode = (String) myApplication.mListCity.get(options1).get(option2).get("code");

                areaName = (String) myApplication.mListArea.get(options1).get(option2).get(options3).get("name");
                areaCode = (String) myApplication.mListArea.get(options1).get(option2).get(options3).get("code");
                txt_address.setText(provinceName+cityName+areaName);
            }
        });
        mOpv.show();
    }

    /**
     * 搜索
     * */
    private void submitSearch(){
        // Each of the three filters appends "name=value&". For example, area code "110101", no
        // operator and type "2" give "district=110101&operator=&stationType=2&" before the
        // trailing "&" is cut.
        String endStr = "";
        String district = txt_address.getText().toString();
        if (TextUtils.isEmpty(district) || district.equals("请选择")){
            // An unset filter still sends its key with an empty value.
            endStr += "district=&";
        }else{
            endStr += "district="+areaCode+"&";
        }
        String operator = txt_station.getText().toString();
        if (TextUtils.isEmpty(operator) || operator.equals("请选择")){
            endStr += "operator=&";
        }else{
            endStr += "operator="+curOperator+"&";
        }
        String stationType = txt_all.getText().toString();
        if (TextUtils.isEmpty(stationType) || stationType.equals("请选择")){
            endStr += "stationType=&";
        }else{
            endStr += "stationType="+curStationType+"&";
        }
        // Every branch above appends "&", so endStr always ends with one here, and dropping the
        // last character removes only that separator.
        endStr = endStr.substring(0,endStr.length()-1);
        Intent intent = new Intent(SearchStationActivity.this, NoticeActivity.class);
        // The query is joined to H5001 with "?", so H5001 is used as the base address with no
        // query of its own.
        intent.putExtra("myUrl", Network.H5001+"?"+endStr);
        startActivity(intent);
        // Finishing removes this screen, so going back from the results skips it.
        finish();
    }

}
