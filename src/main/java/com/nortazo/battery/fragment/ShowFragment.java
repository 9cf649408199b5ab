/*
 * Builds a list screen whose header depends on the stored roleSign and holds five counts, shortcut
 * tiles, a notice badge and an image banner, with a paged list of work orders below it.
 * onCreateView builds the view once, then getIndex and setMyBanner send requests through SentPost;
 * getIndex first rebuilds the header through setMyList. Their callbacks parse the JSON with Gson
 * into maps and push the results into the header views, the banner and the linkedTreeMapList shown
 * by WorkOrderAdapter. startRow is the paging cursor shared by the first load, pull-down refresh,
 * pull-up load-more and setOnRefresh. A Handler loop calls getNotice every two minutes until
 * onDestroy removes it, and taps on items or tiles open other activities chosen by role, actType
 * and status.
 */
package com.nortazo.battery.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.utils.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nortazo.battery.R;
import com.nortazo.battery.activity.CuringBatteryActivity;
import com.nortazo.battery.activity.DownBatteryActivity;
import com.nortazo.battery.activity.MainActivity;
import com.nortazo.battery.activity.NewStationActivity;
import com.nortazo.battery.activity.NoticeActivity;
import com.nortazo.battery.activity.ReplaceBatteryActivity;
import com.nortazo.battery.activity.UpBatteryActivity;
import com.nortazo.battery.adapter.WorkOrderAdapter;
import com.nortazo.battery.application.MyApplication;
import com.nortazo.battery.model.BannerModel;
import com.nortazo.battery.utils.Network;
import com.nortazo.battery.utils.SentPost;
import com.nortazo.battery.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.zxing.activity.CaptureActivity;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The fragment is its own BGABanner adapter and click delegate; setMyList registers it on each
 * newly inflated banner, and fillBannerItem and onBannerItemClick both read image URLs from the
 * banner's tips list.
 */
public class ShowFragment extends BaseFragment implements BGABanner.Adapter<ImageView, String>,BGABanner.Delegate<ImageView, String> {
    private View rootView;
    private MainActivity mainActivity;
    private LinearLayout lin_recovery, invis,abandoned,lin_treated,lin_complete;
    private XRefreshView refreshView;
    private ListView listview;
    /**
     * Request code for the scanner screen opened by the repair role's tiles; because the scanner
     * is started on mainActivity, the result goes to the activity and not to this fragment.
     */
    private int REQ_CODE = 1028;
    private WorkOrderAdapter workOrderAdapter;
    /**
     * Backing rows for workOrderAdapter, in display order; getIndex may replace this reference
     * with the list returned by removeDuplicate, so it hands the current reference back to the
     * adapter after each change.
     */
    private ArrayList<LinkedTreeMap<String, Object>> linkedTreeMapList;
    /**
     * These views live in the role header and are looked up again each time setMyList inflates it;
     * txt_sum stays null until a header for a known role exists, and getIndex uses that null to
     * skip its request.
     */
    private TextView txt_sumone,txt_sumtwo,txt_sumthree,txt_sumfour,txt_sum,txt_noticetextview;
    private BGABanner mBanner;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment; onDestroy removes runnable from this same handler.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //每隔两分钟执行一次，并查询通知
            System.out.print("---1000秒---");
            // Rescheduling happens before the query, so the loop continues at a 120 × 1000 =
            // 120000 ms interval whatever getNotice does; getNotice's request is asynchronous and
            // returns at once.
            handler.postDelayed(this, 120 * 1000);
            getNotice();
        }
    };

    /**
     * Shows the size of the returned "data" list on the notice badge. An empty list hides the
     * badge.
     */
    private void getNotice(){
        HashMap<String, Object> map = new HashMap<String, Object>();

        // The request carries an empty parameter map, so the badge depends only on what the server
        // returns for this session.
        SentPost.sendPost(Network.GD102, map, new StringCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                Gson gson = new Gson();
                HashMap<String, Object> myMap = gson.fromJson(json,HashMap.class);
                // Gson parses JSON numbers in an untyped map as Double, so code must be present
                // and is unboxed to double and then cut to int, for example 0.0 becomes 0 and
                // selects the success branch.
                int code = (int)(((double) myMap.get("code")));
                switch (code) {
                    case 0:{
                        List<LinkedTreeMap<String, Object>> mapTwoList = (List<LinkedTreeMap<String, Object>>) myMap.get("data");
                        // Success requires data to be a JSON array; the badge text is its size,
                        // for example three entries give "3".
                        if (mapTwoList.size() > 0) {
                            // The badge view comes from the role header, so before a header exists
                            // there is nothing to update and the count is dropped.
                            if (txt_noticetextview == null) {
                                return;
                            }
                            txt_noticetextview.setText(""+mapTwoList.size());
                            txt_noticetextview.setVisibility(View.VISIBLE);
                        } else if (txt_noticetextview != null) {
                            txt_noticetextview.setVisibility(View.GONE);
                        }

                    }


                    break;
                    default:

                        break;
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A failed request only shows the exception message in a toast; the badge keeps
                // its previous state.
                ToastUtil.show(mainActivity,""+e.getMessage());
            }
        });
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null){
           // rootView is cached in a field, so a later onCreateView returns the same view and
           // skips initialisation, the first loads and the timer start; this keeps the notice loop
           // from being posted twice.
           rootView =  inflater.inflate(R.layout.fragment_show, container, false);
           mainActivity = (MainActivity) getActivity();
           initView(rootView);
           // Resetting the cursor before getIndex makes the first request ask for rows from 0.
           startRow = 0;
           getIndex();
           setMyBanner();
            // The first notice query runs two minutes after the view is built, because getNotice
            // is not called directly here.
            handler.postDelayed(runnable, 1000 * 120);
        }
        return rootView;

    }
    /**
     * Reloads from the first page and refreshes the banner without the pull-down animation or its
     * two-second delay; callers must wait until onCreateView has run, since getIndex uses views
     * and the adapter created there.
     */
    public void setOnRefresh(){
        startRow = 0;
        getIndex();
        setMyBanner();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * setMyList runs first so that the header, its count views and mBanner belong to the newest
     * header before any response arrives; the request then asks for pageSize 10 rows starting at
     * startRow.
     */
    private void getIndex(){
        setMyList();
        if (txt_sum!=null){
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("startRow", startRow);
            map.put("pageSize", 10);
            SentPost.sendPost(Network.GD101, map, new StringCallback() {
                @Override
                public void onSuccess(String json, Call call, Response response) {
                    Gson gson = new Gson();
                    HashMap<String, Object> myMap = gson.fromJson(json,HashMap.class);
                    // Gson returns JSON numbers as Double, so code is unboxed and cut to int; any
                    // value other than 0 falls to the default branch, which shows the server's
                    // msg.
                    int code = (int)(((double) myMap.get("code")));
                    switch (code){
                        case 0:
                            LinkedTreeMap<String, Object> mapTwo = (LinkedTreeMap<String, Object>) myMap.get("data");
                            if(mapTwo!=null){
                                LinkedTreeMap<String, Object> linkedTreeMap = (LinkedTreeMap<String, Object>) mapTwo.get("staticData");
                                if(linkedTreeMap!=null){
                                    Double normalNum = (Double) linkedTreeMap.get("normalNum");
                                    // Each count is shown as a whole number, for example 12.0
                                    // becomes "12", and a missing key shows "0"; the five keys map
                                    // to the five count views in the fixed order of these lines.
                                    txt_sum.setText(normalNum==null?"0":""+(int)(double)normalNum);

                                    Double needCuringNum = (Double) linkedTreeMap.get("needCuringNum");
                                    txt_sumone.setText(needCuringNum==null?"0":""+(int)(double)needCuringNum);

                                    Double needRepairNum = (Double) linkedTreeMap.get("needRepairNum");
                                    txt_sumtwo.setText(needRepairNum==null?"0":""+(int)(double)needRepairNum);

                                    Double totalNum = (Double) linkedTreeMap.get("totalNum");
                                    txt_sumthree.setText(totalNum==null?"0":""+(int)(double)totalNum);

                                    Double stationNum = (Double) linkedTreeMap.get("stationNum");
                                    txt_sumfour.setText(stationNum==null?"0":""+(int)(double)stationNum);

                                    // workOrders must be present as an array in staticData's
                                    // parent map; its size decides between merging rows and the
                                    // empty-page handling below.
                                    ArrayList<LinkedTreeMap<String, Object>> linkedTreeMapListItem = (ArrayList<LinkedTreeMap<String, Object>>) mapTwo.get("workOrders");
                                    if (linkedTreeMapListItem.size() > 0) {
                                        // On a reload, startRow is 0 and the new rows replace the
                                        // rows already held. On a later page they are appended.
                                        if (startRow == 0) {
                                            linkedTreeMapList.clear();
                                            linkedTreeMapList.addAll(0, linkedTreeMapListItem);
                                        } else {
                                            linkedTreeMapList.addAll(linkedTreeMapListItem);
                                        }


                                        // The list is replaced by whatever removeDuplicate
                                        // returns, so a row that a later page returns again is
                                        // shown once.
                                        linkedTreeMapList = mainActivity.removeDuplicate(linkedTreeMapList);

                                        // The cursor becomes the merged list size after duplicates
                                        // are removed: a first page of 10 rows sets startRow to
                                        // 10, and if the next page brings 10 rows of which 3
                                        // repeat, the list holds 17 and the next request starts at
                                        // 17.
                                        startRow = linkedTreeMapList.size();

                                        if (linkedTreeMapList != null) {
                                            workOrderAdapter.setList(linkedTreeMapList);
                                            workOrderAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        // An empty first page clears the rows and pushes the empty
                                        // list to the adapter, so a refresh that returns nothing
                                        // also empties the screen.
                                        if (startRow == 0) {
                                            linkedTreeMapList.clear();
                                            workOrderAdapter.setList(linkedTreeMapList);
                                            workOrderAdapter.notifyDataSetChanged();
                                        }

                                        // An empty later page leaves the list as it was, so its
                                        // size still equals startRow from the last merge and a
                                        // toast reports that everything is loaded; after the clear
                                        // above startRow is 0, so no toast appears for an empty
                                        // first page.
                                        if (linkedTreeMapList.size() == startRow && startRow != 0) {
                                            ToastUtil.show(mainActivity, "已加载全部完成");
                                        }
                                    }


                                }
                            }



                        break;

                        default:
                            String msg = (String)myMap.get("msg");
                            ToastUtil.show(mainActivity,""+msg);
                        break;
                        
                    }

                }
                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    // Network failures only show the exception message; rows, counts and startRow
                    // stay unchanged, so the next load-more retries the same page.
                    ToastUtil.show(mainActivity,""+e.getMessage());
                }
            });
        }
    }

    /**
     * Read from the refresh view after each pull-down and passed back through
     * restoreLastRefreshTime when initView runs, so the header can show when the list was last
     * refreshed.
     */
    public long lastRefreshTime;
    private void initView(View view) {
        invis = (LinearLayout)view.findViewById(R.id.invis);
        listview = (ListView) view.findViewById(R.id.listview);
        refreshView =(XRefreshView) view.findViewById(R.id.custom_view);
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.restoreLastRefreshTime(lastRefreshTime);
        refreshView.setMoveHeadWhenDisablePullRefresh(true);
        // Auto refresh is off because onCreateView already starts the first load; auto refresh
        // would start a second one.
        refreshView.setAutoRefresh(false);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // 下拉：  处理下拉刷新...
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.stopRefresh();
                        lastRefreshTime = refreshView.getLastRefreshTime();
                        startRow = 0;
                        getIndex();
                        setMyBanner();
                    }
                }, 2000);
            }
            @Override
            public void onLoadMore(boolean isSilence) {
                // 上拉：  处理上拉加载更多...
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.stopLoadMore();

                        getIndex();
                        setMyBanner();
                    }
                }, 2000);
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
            }
        });

        refreshView.setOnAbsListViewScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtils.i("onScrollStateChanged");
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                LogUtils.i("onScroll");
                // Position 0 is the role header and position 1 the action header, because
                // setMyList adds them in that order; invis appears once the role header has
                // scrolled off the top.
                if (firstVisibleItem >= 1){
                    invis.setVisibility(View.VISIBLE);
                }else {
                    invis.setVisibility(View.GONE);
                }

                //firstVisibleItem:表示在当前屏幕显示的第一个listItem在整个listView（包括headerview）的位置下标
                //visibleItemCount:记录了当前屏幕可以见到的ListItem（部分出现的也记录在内）的总数；
                //totalItemCount:记录了ListView的ListItem总数。

                if (firstVisibleItem == 0) {
                    Log.d("ListView", "##### 滚动到顶部 #####");
                }
                else if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    Log.d("ListView", "##### 滚动到底部 ######");
                }
            }
        });
        startRow = 0;
        // The adapter starts with this same list object, so the clear and addAll calls in getIndex
        // change what the adapter holds even before setList is called.
        linkedTreeMapList = new ArrayList<>();
        workOrderAdapter = new WorkOrderAdapter(mainActivity,linkedTreeMapList);
        listview.setAdapter(workOrderAdapter);
    }
    private int startRow = 0;
    /**
     * The two header views currently added to the list, kept so setMyList can remove them before
     * adding the new ones; this stops headers from piling up on every refresh or load-more.
     */
    private View header = null;
    private View myViewTwo = null;
    /**
     * Runs on every getIndex call, so the header is rebuilt for each refresh and each page load;
     * mainActivity is null before onCreateView, and then nothing happens.
     */
    private void setMyList(){
        if(mainActivity!=null){
            listview.removeHeaderView(header);
            listview.removeHeaderView(myViewTwo);
            // roleSign defaults to an empty string, so the equals checks below never see null;
            // only "repair", "operator" and "admin" inflate a header.
            String roleSign = MyApplication.getInstance().sharedPreferences.getString("roleSign", "");
            if (roleSign.equals("repair"))
                header = View.inflate(mainActivity, R.layout.stick_header, null);
            if (roleSign.equals("operator"))
                header = View.inflate(mainActivity, R.layout.show_stick_operator, null);
            if (roleSign.equals("admin"))
                header = View.inflate(mainActivity, R.layout.show_stick_admin, null);
            // For a role outside the three, header keeps the view from an earlier call, or stays
            // null on the first call, in which case no header, listeners or count views are set up
            // and getIndex sends no request.
            if (header != null){
                abandoned = (LinearLayout)header.findViewById(R.id.abandoned);
                lin_recovery = (LinearLayout) header.findViewById(R.id.lin_recovery);
                LinearLayout linnotice = (LinearLayout) header.findViewById(R.id.linnotice);
                lin_treated = (LinearLayout)header.findViewById(R.id.lin_treated);
                lin_complete = (LinearLayout)header.findViewById(R.id.lin_complete);
                txt_sum = (TextView)header.findViewById(R.id.txt_sum);
                txt_sumone = (TextView)header.findViewById(R.id.txt_sumone);
                txt_sumtwo = (TextView)header.findViewById(R.id.txt_sumtwo);
                txt_sumthree = (TextView)header.findViewById(R.id.txt_sumthree);
                txt_sumfour = (TextView)header.findViewById(R.id.txt_sumfour);
                txt_noticetextview = (TextView)header.findViewById(R.id.txt_noticetextview);
                // The tiles get different targets per role: repair opens the scanner from two
                // tiles and two web pages from the others, while operator and admin open a web
                // page in NoticeActivity from each tile, passed as the myUrl extra.
                if (roleSign.equals("repair")) {
                    lin_treated.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mainActivity, NoticeActivity.class);
                            intent.putExtra("myUrl",Network.H5036);
                            mainActivity.startActivity(intent);
                        }
                    });
                    lin_complete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mainActivity, NoticeActivity.class);
                            intent.putExtra("myUrl",Network.H5038);
                            mainActivity.startActivity(intent);
                        }
                    });

                    lin_recovery.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mainActivity, CaptureActivity.class);
                            mainActivity.startActivityForResult(intent, REQ_CODE);
                        }
                    });
                    abandoned.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mainActivity, CaptureActivity.class);
                            mainActivity.startActivityForResult(intent, REQ_CODE);
                        }
                    });
                }
               if (roleSign.equals("operator")){
                   lin_treated.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           Intent intent = new Intent(mainActivity, NoticeActivity.class);
                           intent.putExtra("myUrl",Network.H5021);
                           mainActivity.startActivity(intent);
                       }
                   });
                   lin_complete.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           Intent intent = new Intent(mainActivity, NoticeActivity.class);
                           intent.putExtra("myUrl",Network.H5022);
                           mainActivity.startActivity(intent);
                       }
                   });

                   lin_recovery.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           Intent intent = new Intent(mainActivity, NoticeActivity.class);
                           intent.putExtra("myUrl",Network.H5023);
                           mainActivity.startActivity(intent);
                       }
                   });
                   abandoned.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           Intent intent = new Intent(mainActivity, NoticeActivity.class);
                           intent.putExtra("myUrl",Network.H5024);
                           mainActivity.startActivity(intent);
                       }
                   });
               }
                if (roleSign.equals("admin")){
                    lin_treated.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mainActivity, NoticeActivity.class);
                            intent.putExtra("myUrl",Network.h5035);
                            mainActivity.startActivity(intent);
                        }
                    });
                    lin_complete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mainActivity, NoticeActivity.class);
                            intent.putExtra("myUrl",Network.h5037);
                            mainActivity.startActivity(intent);
                        }
                    });

                    lin_recovery.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mainActivity, NoticeActivity.class);
                            intent.putExtra("myUrl",Network.H5014);
                            mainActivity.startActivity(intent);
                        }
                    });
                    abandoned.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mainActivity, NoticeActivity.class);
                            intent.putExtra("myUrl",Network.H5015);
                            mainActivity.startActivity(intent);
                        }
                    });
                }
                // The notice tile opens the same page for every role that has a header, alongside
                // the badge that getNotice updates.
                linnotice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mainActivity, NoticeActivity.class);
                        intent.putExtra("myUrl",Network.H5019);
                        mainActivity.startActivity(intent);
                    }
                });
                // mBanner now points at the banner in this new header, so a carousel response that
                // arrives later fills the visible banner and not one from a header already
                // removed.
                mBanner =(BGABanner)header.findViewById(R.id.banner);
                mBanner.setAdapter(this);
                mBanner.setDelegate(this);
                listview.addHeaderView(header);
                myViewTwo = View.inflate(mainActivity, R.layout.stick_action, null);
                // The action header is added after the role header, so it always sits at position
                // 1; the scroll listener's threshold relies on this order.
                listview.addHeaderView(myViewTwo);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                        // getItemAtPosition accounts for the headers; headers added without data
                        // return null, so taps on them are ignored by the null check.
                        LinkedTreeMap<String, Object> workOrder = (LinkedTreeMap<String, Object>) parent.getItemAtPosition(position);
                        if (workOrder != null) {
                            // workorderId, actType and status must be present as numbers;
                            // stationId is optional, and when it is missing or null the native
                            // screens receive 0.
                            int workorderId = (int) ((double) workOrder.get("workorderId"));
                            int stationId = 0;
                            if (workOrder.containsKey("stationId")) {
                                Double stationIdValue = (Double) workOrder.get("stationId");
                                if (stationIdValue != null)
                                    stationId = (int) ((double) workOrder.get("stationId"));
                            }
                            // The role is read again at tap time instead of being captured when
                            // the header was built.
                            String roleSign = MyApplication.getInstance().sharedPreferences.getString("roleSign", "");
                            int actType = (int) ((double) workOrder.get("actType"));
                            int status = (int) ((double) workOrder.get("status"));
                            // 运维角色只在特定状态下打开网页，其余情况与维修角色相同
                            switch (actType) {
                                case 1:// 新建
                                    if (roleSign.equals("operator") && status == 3){// 运维
                                        Intent intent = new Intent(mainActivity, NoticeActivity.class);
                                        // The page address is the base string with the query text
                                        // appended, for example workorderId 57 adds
                                        // "workorderId=57".
                                        intent.putExtra("myUrl", Network.h5025+"workorderId="+workorderId);
                                        mainActivity.startActivity(intent);
                                    }else if (roleSign.equals("operator") && (status == 5||status == 4)){
                                        Intent intent = new Intent(mainActivity, NoticeActivity.class);
                                        intent.putExtra("myUrl", Network.h5030+"workorderId="+workorderId);
                                        mainActivity.startActivity(intent);
                                    }else if (roleSign.equals("admin")){// 系统
                                        Intent intent = new Intent(mainActivity, NoticeActivity.class);
                                        intent.putExtra("myUrl", Network.h5030+"workorderId="+workorderId);
                                        mainActivity.startActivity(intent);
                                    }else {//  维修
                                        Intent intent = new Intent(mainActivity, NewStationActivity.class);// 新建基站工单
                                        // The native screen for actType 1 receives only
                                        // workorderId, while the screens for actTypes 2 to 5 also
                                        // receive stationId.
                                        intent.putExtra("workorderId", workorderId);
                                        mainActivity.startActivity(intent);
                                    }
                                    break;
                                case 2:// 维护
                                    if (roleSign.equals("operator") && status == 3){
                                        Intent intent = new Intent(mainActivity, NoticeActivity.class);
                                        intent.putExtra("myUrl", Network.h5026+"workorderId="+workorderId);
                                        mainActivity.startActivity(intent);
                                    }else if (roleSign.equals("operator") && status == 5){
                                        Intent intent = new Intent(mainActivity, NoticeActivity.class);
                                        intent.putExtra("myUrl", Network.h5031+"workorderId="+workorderId);
                                        mainActivity.startActivity(intent);
                                    }else if (roleSign.equals("admin")){// 系统
                                        Intent intent = new Intent(mainActivity, NoticeActivity.class);
                                        intent.putExtra("myUrl", Network.h5031+"workorderId="+workorderId);
                                        mainActivity.startActivity(intent);
                                    }else {// 维修
                                        Intent intent = new Intent(mainActivity, CuringBatteryActivity.class);// 维护电池
                                        intent.putExtra("workorderId", workorderId);
                                        intent.putExtra("stationId", stationId);
                                        mainActivity.startActivity(intent);
                                    }

                                    break;
                                case 3:// 下载
                                    if (roleSign.equals("operator") && status == 3){
                                        Intent intent = new Intent(mainActivity, NoticeActivity.class);
                                        intent.putExtra("myUrl", Network.h5028+"workorderId="+workorderId);
                                        mainActivity.startActivity(intent);
                                    }else if (roleSign.equals("operator") && status == 5){
                                        Intent intent = new Intent(mainActivity, NoticeActivity.class);
                                        intent.putExtra("myUrl", Network.h5033+"workorderId="+workorderId);
                                        mainActivity.startActivity(intent);
                                    }else if (roleSign.equals("admin")){// 系统
                                        Intent intent = new Intent(mainActivity, NoticeActivity.class);
                                        intent.putExtra("myUrl", Network.h5033+"workorderId="+workorderId);
                                        mainActivity.startActivity(intent);
                                    }else {//  维修
                                        Intent intent = new Intent(mainActivity, DownBatteryActivity.class);// 下载电池
                                        intent.putExtra("workorderId", workorderId);
                                        intent.putExtra("stationId", stationId);
                                        mainActivity.startActivity(intent);
                                    }
                                    break;
                                case 4:// 上载
                                    if (roleSign.equals("operator") && status == 3){
                                        Intent intent = new Intent(mainActivity, NoticeActivity.class);
                                        intent.putExtra("myUrl", Network.h5027+"workorderId="+workorderId);
                                        mainActivity.startActivity(intent);
                                    }else if (roleSign.equals("operator") && status == 5){
                                        Intent intent = new Intent(mainActivity, NoticeActivity.class);
                                        intent.putExtra("myUrl", Network.h5032+"workorderId="+workorderId);
                                        mainActivity.startActivity(intent);
                                    }else if (roleSign.equals("admin")){// 系统
                                        Intent intent = new Intent(mainActivity, NoticeActivity.class);
                                        intent.putExtra("myUrl", Network.h5032+"workorderId="+workorderId);
                                        mainActivity.startActivity(intent);
                                    }else {// 维修
                                        Intent intent = new Intent(mainActivity, UpBatteryActivity.class);// 上载电池
                                        intent.putExtra("workorderId", workorderId);
                                        intent.putExtra("stationId", stationId);
                                        mainActivity.startActivity(intent);
                                    }
                                    break;
                                case 5:// 更换电池
                                    if (roleSign.equals("operator") && status == 3){
                                        Intent intent = new Intent(mainActivity, NoticeActivity.class);
                                        intent.putExtra("myUrl", Network.h5029+"workorderId="+workorderId);
                                        mainActivity.startActivity(intent);
                                    }else if (roleSign.equals("operator") && status == 5){
                                        Intent intent = new Intent(mainActivity, NoticeActivity.class);
                                        intent.putExtra("myUrl", Network.h5034+"workorderId="+workorderId);
                                        mainActivity.startActivity(intent);
                                    }else if (roleSign.equals("admin")){// 系统
                                        Intent intent = new Intent(mainActivity, NoticeActivity.class);
                                        intent.putExtra("myUrl", Network.h5034+"workorderId="+workorderId);
                                        mainActivity.startActivity(intent);
                                    }else {// 维修
                                        Intent intent = new Intent(mainActivity, ReplaceBatteryActivity.class);// 更换电池
                                        intent.putExtra("workorderId", workorderId);
                                        intent.putExtra("stationId", stationId);
                                        mainActivity.startActivity(intent);
                                    }
                                    break;
                            }
                        }
                    }
                });
            }
        }
    }


    @Override
    public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
        // Images are loaded through Glide with the application instance as the context, so the
        // request is not tied to this fragment's lifecycle; with no application instance the item
        // is left unfilled.
        if (MyApplication.getInstance() != null) {
            List<String> imageUrls = banner.getTips();
            // The tips list is built alongside the labels in loadBannerData, so position indexes
            // both.
            String imageUrl = imageUrls.get(position);
            // The same drawable serves as placeholder and error image, so a failed download still
            // shows a filled slide; dontAnimate keeps the slide from fading when the image swaps
            // in.
            Glide.with(MyApplication.getInstance())
                    .load(imageUrl)
                    .apply(new RequestOptions().placeholder(R.drawable.bannertitle)
                            .error(R.drawable.bannertitle)
                            .dontAnimate() // 不执行动画
                            .centerCrop())
                    .into(itemView);
        }
    }

    @Override
    public void onBannerItemClick(BGABanner banner, ImageView imageView, String model, int position) {
        // The tapped slide opens its own image URL in NoticeActivity, taken by index from the tips
        // list that loadBannerData fills in the same order as the labels.
        List<String> imageUrls = banner.getTips();
        String imageUrl = imageUrls.get(position);
        Intent intent = new Intent(mainActivity, NoticeActivity.class);
        intent.putExtra("myUrl", imageUrl);
        // startActivity is called on the fragment here, while the other taps start activities
        // through mainActivity.
        startActivity(intent);
    }

    private void setMyBanner(){
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The carousel request sends no parameters; only code 0 updates the banner, and other
        // codes are ignored silently, unlike getIndex, which shows the server's msg.
        SentPost.sendPost(Network.carousel, map, new StringCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                Gson gson = new Gson();
                HashMap<String, Object> myMap = gson.fromJson(json, HashMap.class);
                int code = (int) (((double) myMap.get("code")));
                switch (code) {
                    case 0:
                        // data must be an array of objects, each with imageLabel and imageUrl
                        // fields used by loadBannerData.
                        List<LinkedTreeMap<String, Object>> bannerItems = (List<LinkedTreeMap<String,Object>>)myMap.get("data");
                        loadBannerData(bannerItems);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(mainActivity,""+e.getMessage());
            }
        });
    }
    /**
     * Builds two lists of equal length in the response's order: the labels become the banner's
     * models, which set the number of slides, and the full image URLs become its tips, which
     * fillBannerItem and onBannerItemClick index by position.
     */
    private void loadBannerData(List<LinkedTreeMap<String,Object>> bannerItems) {
        BannerModel bannerModel = new BannerModel();
        List<String> labels = new ArrayList<>();
        List<String> imageUrls = new ArrayList<>();
        for(LinkedTreeMap<String,Object> linkItem:bannerItems){
            labels.add(""+linkItem.get("imageLabel"));
            // Each relative imageUrl is prefixed with Network.baseStr to form the address Glide
            // loads and the tap opens.
            imageUrls.add(Network.baseStr+linkItem.get("imageUrl"));
        }
        bannerModel.imgs = labels;
        bannerModel.tips = imageUrls;
        // Without a role header there is no banner, and the parsed data is dropped.
        if (mBanner != null) {
            mBanner.setData(bannerModel.imgs, bannerModel.tips);
        }

    }

    /**
     *  页面销毁时执行：
     **/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the handler would keep reposting the runnable every two minutes and keep
        // sending notice requests after the fragment is gone.
        handler.removeCallbacks(runnable);//onDestroy 的removeCallbacks事件
    }
}
