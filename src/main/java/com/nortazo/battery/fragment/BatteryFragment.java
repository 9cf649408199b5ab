/*
 * Shows battery counts by state from the server, with a search box and four tiles that open detail
 * pages. As with the station screen, onCreateView caches the root view, initView binds the
 * widgets, getTotalBattery fetches the counts, and setOnRefresh fetches them again. The response
 * is accepted only when its numeric "code" is 0, in which case the "data" counts are written into
 * the text views; otherwise the server's "msg" is toasted. Clicks open SearchBatteryActivity, or
 * NoticeActivity with a page URL passed in the "myUrl" extra.
 */
package com.nortazo.battery.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortazo.battery.R;
import com.nortazo.battery.activity.MainActivity;
import com.nortazo.battery.activity.NoticeActivity;
import com.nortazo.battery.activity.SearchBatteryActivity;
import com.nortazo.battery.utils.Network;
import com.nortazo.battery.utils.SentPost;
import com.nortazo.battery.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class BatteryFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Cast from getActivity on first creation, so the host must be a MainActivity. It serves as
     * the context for toasts and activity launches.
     */
    private MainActivity mainActivity;
    /**
     * Kept after the first inflation so that returning to this fragment reuses the same widgets
     * and does not trigger a second fetch.
     */
    private View rootView;
    private EditText editno;
    private TextView txt_batteryone, txt_batterytwo, txt_batterythree, txt_batteryfour;
    private LinearLayout lin_one, lin_two, lin_three, lin_four;
    private TextView txt_total;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, binding and the first fetch happen together only once. Later visits rely on
        // setOnRefresh for new data.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_battery, container, false);
            mainActivity = (MainActivity) getActivity();
            initView(rootView);
            getTotalBattery();
        }
        return rootView;
    }

    /**
     * Must be called only after onCreateView, because the success callback writes to the text
     * views without checking for null.
     */
    public void setOnRefresh() {
        getTotalBattery();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View view) {
        editno = (EditText) view.findViewById(R.id.editno);
        editno.setOnClickListener(this);
        lin_one = (LinearLayout) view.findViewById(R.id.lin_one);
        lin_one.setOnClickListener(this);
        lin_two = (LinearLayout) view.findViewById(R.id.lin_two);
        lin_two.setOnClickListener(this);
        lin_three = (LinearLayout) view.findViewById(R.id.lin_three);
        lin_three.setOnClickListener(this);
        lin_four = (LinearLayout) view.findViewById(R.id.lin_four);
        lin_four.setOnClickListener(this);
        txt_batteryone = (TextView) view.findViewById(R.id.txt_batteryone);
        txt_batterytwo = (TextView) view.findViewById(R.id.txt_batterytwo);
        txt_batterythree = (TextView) view.findViewById(R.id.txt_batterythree);
        txt_batteryfour = (TextView) view.findViewById(R.id.txt_batteryfour);
        txt_total = (TextView) view.findViewById(R.id.txt_total);
    }

    /**
     * 读取电池总数统计
     */
    private void getTotalBattery() {
        // No null guard on the views here. The request runs whenever this method is called, and
        // its callback assumes initView has already run.
        SentPost.sendPostNull(Network.GD128,
            new StringCallback() {
                @Override
                public void onSuccess(String resp, Call call, Response response) {
                    Gson gson = new Gson();
                    HashMap<String, Object> myMap = gson.fromJson(resp, HashMap.class);
                    // Gson gives numbers as Double, so "code" is unboxed and then truncated. If
                    // the key is missing, unboxing null throws NullPointerException.
                    int code = (int) (double) myMap.get("code");
                    if (code == 0) {
                        // LinkedTreeMap 类型的集合
                        LinkedTreeMap<String, Object> mapTwo = (LinkedTreeMap<String, Object>) myMap.get("data");
                        // A null "data" leaves every count as it was, with no message to the user.
                        if (mapTwo != null) {
                            // Each of the four counts shows "0" when its key is missing or null.
                            // For example, {"normalNum": 7.0} becomes "7" after the double-to-int
                            // cast.
                            if (mapTwo.containsKey("normalNum")) {
                                txt_batteryone.setText(mapTwo.get("normalNum") == null ? "0" : "" + (int) (double) mapTwo.get("normalNum")); //正常电池
                            } else {
                                txt_batteryone.setText("0");
                            }
                            if (mapTwo.containsKey("needCuringNum")) {
                                txt_batterytwo.setText(mapTwo.get("needCuringNum") == null ? "0" : "" + (int) (double) mapTwo.get("needCuringNum")); //待修电池
                            } else {
                                txt_batterytwo.setText("0");
                            }
                            if (mapTwo.containsKey("needRepairNum")) {
                                txt_batterythree.setText(mapTwo.get("needRepairNum") == null ? "0" : "" + (int) (double) mapTwo.get("needRepairNum")); //修复电池   维修数
                            } else {
                                txt_batterythree.setText("0");
                            }
                            if (mapTwo.containsKey("repairedNum")) {
                                txt_batteryfour.setText(mapTwo.get("repairedNum") == null ? "0" : "" + (int) (double) mapTwo.get("repairedNum")); //已修复电池   已维修
                            } else {
                                txt_batteryfour.setText("0");
                            }
                            // The total is updated only when the key is present, so an absent
                            // "total" keeps the previous text.
                            if (mapTwo.containsKey("total")) {  //总电池数
                                txt_total.setText(mapTwo.get("total") == null ? "0" : "" + (int) (double) mapTwo.get("total"));
                            }
                        }
                    } else {
                        // String concatenation turns an absent "msg" into the text "null" in the
                        // toast.
                        ToastUtil.show(mainActivity, "" + myMap.get("msg"));
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    // Network failures show only the exception message. The counts already on
                    // screen are kept.
                    ToastUtil.show(mainActivity, "" + e.getMessage());
                }
            });

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Case order doesn't affect the result. The mapping is lin_one to H5010, lin_two to H5011,
        // lin_three to H5012 and lin_four to H5009.
        switch (v.getId()) {
            case R.id.editno:
                intent = new Intent(mainActivity, SearchBatteryActivity.class);
                mainActivity.startActivity(intent);
                break;
            case R.id.lin_four:
                intent = new Intent(mainActivity, NoticeActivity.class);
                intent.putExtra("myUrl", Network.H5009);
                mainActivity.startActivity(intent);
                break;
            case R.id.lin_one:
                intent = new Intent(mainActivity, NoticeActivity.class);
                intent.putExtra("myUrl", Network.H5010);
                mainActivity.startActivity(intent);
                break;
            case R.id.lin_three:
                intent = new Intent(mainActivity, NoticeActivity.class);
                intent.putExtra("myUrl", Network.H5012);
                mainActivity.startActivity(intent);
                break;
            case R.id.lin_two:
                intent = new Intent(mainActivity, NoticeActivity.class);
                intent.putExtra("myUrl", Network.H5011);
                mainActivity.startActivity(intent);
                break;
        }

    }
}
