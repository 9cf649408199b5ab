/*
 * Loads and lists the life-cycle records of the battery selected in the hosting
 * RepairBatteryActivity. onCreateView builds the view once, and initView attaches a
 * LifeCycleAdapter to an initially empty list. getLifeCycle then posts the batteryId and, on
 * success, hands the server's data list to the adapter.
 */
package com.nortazo.battery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nortazo.battery.R;
import com.nortazo.battery.activity.RepairBatteryActivity;
import com.nortazo.battery.adapter.LifeCycleAdapter;
import com.nortazo.battery.utils.Network;
import com.nortazo.battery.utils.SentPost;
import com.nortazo.battery.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class LifeCycleFragment extends BaseFragment {

    private View rootView;
    private RepairBatteryActivity repairActivity;
    private ArrayList<LinkedTreeMap<String, Object>> linkedTreeMapList;
    private ListView listview;
    private LifeCycleAdapter lifeCycleAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and the request happen only on the first call; later calls reuse rootView
        // without reloading.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lifecycle, container, false);
            repairActivity = (RepairBatteryActivity) getActivity();
            initView(rootView);
            getLifeCycle();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    private void initView(View view) {
        listview= (ListView) view.findViewById(R.id.listview);
        // The adapter starts with this empty list so the ListView has an adapter before the reply
        // arrives.
        linkedTreeMapList=new ArrayList<>();
        lifeCycleAdapter=new LifeCycleAdapter(repairActivity,linkedTreeMapList);
        listview.setAdapter(lifeCycleAdapter);

    }
    private void getLifeCycle() {
        // Clearing empties the list the adapter currently holds before the new request is sent.
        linkedTreeMapList.clear();
        //修改传送的参数
        HashMap<String,Object> map = new HashMap<>();
        // repairActivity.batteryId must already be set when the fragment view is first created.
        map.put("batteryId",repairActivity.batteryId);

        SentPost.sendPost(Network.GD140, map, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                //json字符串转hashmap格式
                Gson gson = new Gson();
                HashMap<String, Object> myMap = gson.fromJson(s,HashMap.class);
                // The code is a JSON number, so Gson yields a Double, which is narrowed to int
                // before the switch. A reply without a code makes the cast or unboxing throw.
                int code= (int) ((Double) myMap.get("code")).doubleValue();
                switch (code){
                    case 0:
                        // The field is replaced by the list parsed from the reply rather than
                        // filled in place. setList is therefore needed to point the adapter at the
                        // new list before the refresh.
                        linkedTreeMapList = (ArrayList<LinkedTreeMap<String, Object>>) myMap.get("data");
                        lifeCycleAdapter.setList(linkedTreeMapList);
                        lifeCycleAdapter.notifyDataSetChanged();
                        break;
                    default:
                        // Any non-zero code leaves the current list unchanged and shows the server
                        // message, or "null" if the reply has none.
                        String msg = (String) myMap.get("msg");
                        ToastUtil.show(repairActivity, ""+msg);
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
}
