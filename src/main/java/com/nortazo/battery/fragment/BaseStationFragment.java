/*
 * Shows base-station counts fetched from the server and opens search or detail pages when tapped.
 * onCreateView inflates and caches the root view once, binds the widgets through initView, and
 * then requests the counts with getTotalStation; setOnRefresh repeats that request. Gson parses
 * the response into maps, and each count arrives as a double that is cast to int for display.
 * Clicks open SearchStationActivity, or NoticeActivity with a page URL in the "myUrl" extra.
 */
package com.nortazo.battery.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortazo.battery.R;
import com.nortazo.battery.activity.MainActivity;
import com.nortazo.battery.activity.NoticeActivity;
import com.nortazo.battery.activity.SearchStationActivity;
import com.nortazo.battery.utils.Network;
import com.nortazo.battery.utils.SentPost;
import com.nortazo.battery.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class BaseStationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Taken from getActivity on first creation and then reused for toasts and for starting
     * activities, so the host must be a MainActivity or the cast fails.
     */
    private MainActivity mainActivity;
    /**
     * Cached across view recreation, so later onCreateView calls return the same view without
     * rebinding or refetching.
     */
    private View rootView;
    private EditText editno;
    private ImageView imag_one, img_two, img_three;
    private TextView txt_stationone, txt_stationtwo, txt_stationthree, txt_stationtotal;
    private LinearLayout linearLayoutOne, linearLayoutTwo, linearLayoutThree;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view already exists, neither initView nor getTotalStation runs again; the
        // counts are reloaded only through setOnRefresh.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_basestation, container, false);
            mainActivity = (MainActivity) getActivity();
            initView(rootView);
            getTotalStation();
        }
        return rootView;
    }

    /**
     * Can be called at any time, because getTotalStation sends nothing until the views are bound.
     */
    public void setOnRefresh() {
        getTotalStation();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View view) {
        editno = (EditText) view.findViewById(R.id.editno);
        editno.setOnClickListener(this);
        imag_one = (ImageView) view.findViewById(R.id.imag_one);
        img_two = (ImageView) view.findViewById(R.id.img_two);
        img_three = (ImageView) view.findViewById(R.id.img_three);
        txt_stationone = (TextView) view.findViewById(R.id.txt_stationone);
        txt_stationtwo = (TextView) view.findViewById(R.id.txt_stationtwo);
        txt_stationthree = (TextView) view.findViewById(R.id.txt_stationthree);
        txt_stationtotal = (TextView) view.findViewById(R.id.txt_stationtotal);
        linearLayoutOne = (LinearLayout) view.findViewById(R.id.linearLayoutOne);
        linearLayoutOne.setOnClickListener(this);
        linearLayoutTwo = (LinearLayout) view.findViewById(R.id.linearLayoutTwo);
        linearLayoutTwo.setOnClickListener(this);
        linearLayoutThree = (LinearLayout) view.findViewById(R.id.linearLayoutThree);
        linearLayoutThree.setOnClickListener(this);
    }




    /**
     * 基站总数统计查询
     */
    private void getTotalStation() {
        // txt_stationone stays null until initView has run, so a refresh before the view exists
        // sends no request and avoids writing to unbound views.
        if (txt_stationone != null) {
            SentPost.sendPostNull(Network.GD133,
                new StringCallback() {

                    @Override
                    public void onSuccess(String resp, Call call, Response response) {

                        Gson gson = new Gson();
                        // Gson turns the JSON object into a HashMap whose nested objects are
                        // LinkedTreeMap and whose numbers are Double. "data" is read directly,
                        // with no status field checked first.
                        LinkedTreeMap<String, Object> mapTwo = (LinkedTreeMap<String, Object>) gson.fromJson(resp, HashMap.class).get("data");
                        if (mapTwo != null) {
                            // A count such as {"onlineNum": 12} parses as 12.0; the (double) cast
                            // unboxes it and (int) truncates it, giving "12". A missing or null
                            // key shows "0", and a non-numeric value would throw
                            // ClassCastException.
                            txt_stationone.setText(mapTwo.get("onlineNum") == null ? "0" : "" + (int) (double) mapTwo.get("onlineNum")); //在线基站
                            txt_stationthree.setText(mapTwo.get("alarmNum") == null ? "0" : "" + (int) (double) mapTwo.get("alarmNum"));  //告警基站  异常告警
                            txt_stationtwo.setText(mapTwo.get("offlineNum") == null ? "0" : "" + (int) (double) mapTwo.get("offlineNum"));  //异常基站  离线数

                            // Unlike the three counts above, the total is left unchanged when the
                            // key is absent, so the previous text stays on screen.
                            if (mapTwo.containsKey("total")) {
                                txt_stationtotal.setText(mapTwo.get("total") == null ? "0" : "" + (int) (double)mapTwo.get("total"));  //基站总个数   总基站数
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.show(mainActivity, "" + e.getMessage());
                    }
                });
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent = null;
        // The tile-to-page mapping is not in numeric order: linearLayoutTwo opens H5004 and
        // linearLayoutThree opens H5003. Keep this in mind when adding or renaming tiles.
        switch (v.getId()) {
            case R.id.editno:
                intent = new Intent(mainActivity, SearchStationActivity.class);
                mainActivity.startActivity(intent);
                break;
            case R.id.linearLayoutOne:
                intent = new Intent(mainActivity, NoticeActivity.class);
                intent.putExtra("myUrl", Network.H5002);
                mainActivity.startActivity(intent);
                break;
            case R.id.linearLayoutTwo:
                intent = new Intent(mainActivity, NoticeActivity.class);
                intent.putExtra("myUrl", Network.H5004);
                mainActivity.startActivity(intent);
                break;
            case R.id.linearLayoutThree:
                intent = new Intent(mainActivity, NoticeActivity.class);
                intent.putExtra("myUrl", Network.H5003);
                mainActivity.startActivity(intent);
                break;
        }
    }
}
