/*
 * Shows one battery's details from the hosting activity's parsed record and lets the user mark the
 * battery repaired or scrapped. onCreateView inflates the layout once, binds the views in initView
 * and fills them from repairActivity.myLinkValue in setTextValue. Each button opens a confirmation
 * dialog. The dialog's callback sends one of two POST requests carrying the record's batteryId.
 * Whatever code comes back, the server's msg is shown as a toast.
 */
package com.nortazo.battery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nortazo.battery.R;
import com.nortazo.battery.activity.RepairBatteryActivity;
import com.nortazo.battery.dialog.CallBackInterface;
import com.nortazo.battery.dialog.SetBatteryDialog;
import com.nortazo.battery.utils.Network;
import com.nortazo.battery.utils.SentPost;
import com.nortazo.battery.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.callback.StringCallback;

import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class DetailsInfoFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private RepairBatteryActivity repairActivity;
    private Button btn_repair;
    private Button btn_getourt;
    private TextView batterycode;
    private TextView batterytyep;
    private TextView batteryfacto;
    private TextView datevaleu;
    private TextView bdcaowei;
    private TextView dczbtext;
    private TextView suoshustation;
    private TextView txt_dateupdate;
    private TextView txt_batterystate;
    private TextView batterydy;
    private TextView txt_cddliu;
    private TextView txt_fddliu;
    private TextView txt_fddliang;
    private TextView txt_yugudliang;
    private TextView txt_chixshic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and filled only on the first call. Later calls return the cached
        // rootView, so the displayed values, including the update time, stay as they were when
        // first built.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_detailsinfo, container, false);
            // The cast requires the fragment to be hosted by RepairBatteryActivity. setTextValue
            // and both requests read their data from that activity.
            repairActivity = (RepairBatteryActivity) getActivity();
            initView(rootView);
            setTextValue();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    private void initView(View view) {
        btn_repair = (Button) view.findViewById(R.id.btn_repair);
        btn_getourt = (Button) view.findViewById(R.id.btn_getourt);
        batterycode= (TextView) view.findViewById(R.id.batterycode);//电池编码
        batterytyep = (TextView) view.findViewById(R.id.batterytyep);//电池类型
        batteryfacto= (TextView) view.findViewById(R.id.batteryfacto);
        datevaleu= (TextView) view.findViewById(R.id.datevaleu);//时间
        bdcaowei= (TextView) view.findViewById(R.id.bdcaowei);//槽位
        dczbtext= (TextView) view.findViewById(R.id.dczbtext);//电池组编号
        suoshustation= (TextView) view.findViewById(R.id.suoshustation);//状态
        txt_dateupdate= (TextView) view.findViewById(R.id.txt_dateupdate);//最后更新时间
        txt_batterystate= (TextView) view.findViewById(R.id.txt_batterystate);//电池状态（所处门店）
        batterydy= (TextView) view.findViewById(R.id.batterydy);//电池电压
        txt_cddliu= (TextView) view.findViewById(R.id.txt_cddliu);//充电电流
        txt_fddliu= (TextView) view.findViewById(R.id.txt_fddliu);//放电电流
        txt_fddliang= (TextView) view.findViewById(R.id.txt_fddliang);//放电量
        txt_yugudliang= (TextView) view.findViewById(R.id.txt_yugudliang);//预估电量
        txt_chixshic= (TextView) view.findViewById(R.id.txt_chixshic);//持续时长


        btn_repair.setOnClickListener(this);
        btn_getourt.setOnClickListener(this);

    }

    /**
     * Requires repairActivity.myLinkValue to be non-null. Gson parses JSON numbers into Double, so
     * numeric fields print with a decimal part: a voltages value of 48 shows as "48.0".
     */
    private void setTextValue() {
        LinkedTreeMap<String, Object> linkedTreeMap = repairActivity.myLinkValue;
        // The explicit null check and String cast mean batteryCode must be a JSON string or
        // absent; a number under this key would make the cast throw.
        batterycode.setText(linkedTreeMap.get("batteryCode") == null ? ("") : (String) linkedTreeMap.get("batteryCode"));
        batterytyep.setText(linkedTreeMap.get("batteryTypeStr") == null ? ("") : (String) linkedTreeMap.get("batteryTypeStr"));
        // Appending "" turns a missing key into the text "null", which replace then removes. For
        // example, a value of 3.0 prints as "3.0" and a null value as an empty string. Unlike the
        // two lines above, this form accepts non-String values without a cast.
        batteryfacto.setText((linkedTreeMap.get("batteryFactoryStr") + "").replace("null", ""));
        datevaleu.setText((linkedTreeMap.get("productionDate")+"").replace("null", ""));
        bdcaowei.setText((linkedTreeMap.get("slot") + "").replace("null", ""));
        dczbtext.setText((linkedTreeMap.get("groupCode")+"").replace("null", ""));
        suoshustation.setText((linkedTreeMap.get("batteryStatusStr")+"").replace("null", ""));
        // The time shown is the device clock at the moment the view is first built, in
        // Date.toString format, not a value from the record.
        txt_dateupdate.setText(new Date().toString()+"");//最后更新时间

        txt_batterystate.setText((linkedTreeMap.get("stationName")+"").replace("null", ""));//所处门店
        batterydy.setText((linkedTreeMap.get("voltages")+"").replace("null", ""));//电池电压
        txt_cddliu.setText((linkedTreeMap.get("chargingCurrent")+"").replace("null", ""));//充电电流
        txt_fddliu.setText((linkedTreeMap.get("dischargingCurrent")+"").replace("null", ""));//放电电流
        txt_fddliang.setText((linkedTreeMap.get("lastDischargeCapacity")+"").replace("null", ""));//最近一次放电电量
        txt_yugudliang.setText((linkedTreeMap.get("groupEstimateCapacity")+"").replace("null", ""));//电池组预估电量
        txt_chixshic.setText((linkedTreeMap.get("continueDuration")+"").replace("null", ""));//电池组连续工作时长
    }

    @Override
    public void onClick(View v) {
        // Both buttons go through the same dialog. The number passed only selects the dialog
        // title; the request actually sent is chosen by the string the dialog hands to its
        // callback.
        switch (v.getId()) {
            case R.id.btn_repair:
                //修复电池
                showSetBatteryDialog(1);
                break;
            case R.id.btn_getourt:
                //报废电池
                showSetBatteryDialog(2);
                break;
        }
    }

    /**
     * 修复电池
     */
    private void repairBattery() {
        // batteryId arrives from Gson as a Double, so it is unboxed and narrowed, for example
        // 1024.0 becomes 1024. The key must be present and numeric, otherwise the cast or the
        // unboxing throws.
        int batteryId = (int) ((Double) repairActivity.myLinkValue.get("batteryId")).doubleValue();
        //修改传送的参数
        HashMap<String,Object> map = new HashMap<>();
        map.put("batteryId",batteryId);
        // status is sent here as the Integer 1, while scrapBattery sends it as the String "2".
        map.put("status",1);

        SentPost.sendPost(Network.GD126, map, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                //json字符串转hashmap格式
                Gson gson = new Gson();
                HashMap<String, Object> myMap = gson.fromJson(s,HashMap.class);
                int code= (int) ((Double) myMap.get("code")).doubleValue();
                // Both branches show the server's msg, so success and failure look alike to the
                // user. Because of the "" + msg, a reply without msg shows the text "null".
                switch (code){
                    case 0:
                        String msg = (String) myMap.get("msg");
                        ToastUtil.show(repairActivity, ""+msg);
                        break;
                    default:
                        String msg2 = (String) myMap.get("msg");
                        ToastUtil.show(repairActivity, ""+msg2);
                        break;
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // On a network or parse failure the exception message is shown as a toast.
                ToastUtil.show(repairActivity, ""+e.getMessage());
            }
        });
    }
    /**
     * 报废电池
     */
    private void scrapBattery() {
        // Same conversion as in repairBattery: the Double batteryId is truncated to an int before
        // it is sent.
        int batteryId = (int) ((Double) repairActivity.myLinkValue.get("batteryId")).doubleValue();
        //修改传送的参数
        HashMap<String,Object> map = new HashMap<>();
        map.put("batteryId",batteryId);
        map.put("status","2");
        // Posts to Network.GD127 and handles the reply exactly as repairBattery does.
        SentPost.sendPost(Network.GD127, map, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                //json字符串转hashmap格式
                Gson gson = new Gson();
                HashMap<String, Object> myMap = gson.fromJson(s,HashMap.class);
                int code= (int) ((Double) myMap.get("code")).doubleValue();
                switch (code){
                    case 0:
                        String msg = (String) myMap.get("msg");
                        ToastUtil.show(repairActivity, ""+msg);
                        break;
                    default:
                        String msg2 = (String) myMap.get("msg");
                        ToastUtil.show(repairActivity, ""+msg2);
                        break;
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(repairActivity, ""+e.getMessage());
            }
        });
    }
    private void showSetBatteryDialog(int type){
        // The callback runs the repair request when the choice equals the fixed literal and the
        // scrap request for any other value, whatever type was passed in.
        SetBatteryDialog replyDialog = new SetBatteryDialog(repairActivity, new CallBackInterface() {
            @Override
            public void callBackFunction(String choice) {
                if(choice.equals("循环")){
                    repairBattery();
                }else{
                    scrapBattery();
                }

            }
        });
        replyDialog.show();
        // The title is set after show(), on the dialog that is already displayed.
        replyDialog.setTitleName(type);
    }
}
