/*
 * Shows one battery-curing work order and lets the user confirm each battery by scanning it before
 * submitting the order. onCreate reads workorderId and stationId, and getCuringBattery posts to
 * Network.GD122 to fill the header, the photo previews and the adapter rows, marking every row 未扫.
 * The user picks a slot; the scanner (or HandwritingActivity for manual entry) returns a code to
 * scanBattery, which marks the row 已扫 only if the code equals its batteryCode, then moves the
 * selection on. Submitting goes from the confirm dialog to submitPic, which uploads newly picked
 * photos first when there are any, and then to submitBattery, which posts the rows to
 * Network.GD124. curPosition, photoPaths, upPictureList and the scan_state key on each row are the
 * state these steps share.
 */
package com.nortazo.battery.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nortazo.battery.R;
import com.nortazo.battery.adapter.CuringBatteryAdapter;
import com.nortazo.battery.application.MyApplication;
import com.nortazo.battery.dialog.CallBackInterface;
import com.nortazo.battery.dialog.SubmitDialog;
import com.nortazo.battery.utils.AppManager;
import com.nortazo.battery.utils.Network;
import com.nortazo.battery.utils.SentPost;
import com.nortazo.battery.utils.ToastUtil;
import com.nortazo.battery.utils.XCOCallBack;
import com.github.angads25.picture.FilePickerBuilder;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.zxing.activity.CaptureActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

/**
 * One onClick handler serves the back frame, both buttons, the picker link and the three previews,
 * and it tells them apart by view id.
 */
public class CuringBatteryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code used for the barcode scanner, so its result can be told apart from the picker
     * (FilePickerBuilder.REQUEST_CODE_PHOTO) and manual entry (101).
     */
    private int REQ_CODE = 1028;
    private TextView txt_center;
    private ListView listbattery;
    private Button btn_submit, btn_sao;
    private LinearLayout invis;
    private TextView txt_sum;
    private CuringBatteryAdapter curingBatteryAdapter;
    private TextView txt_newstation, txt_bianh, txt_servicename, txt_serverdate, txt_remarktext;
    /**
     * Both ids default to 0 when the starting Intent lacks the extra, and they are posted
     * unchanged to the server.
     */
    private int workorderId = 0;
    private int stationId = 0;
    private FrameLayout frameback;
    private TextView txt_sumstick;
    private ProgressBar progressbar;
    /**
     * This is an adapter index, not a list position, and -1 means no slot is selected yet; btn_sao
     * refuses to open the scanner while it is -1, so scanBattery is never reached with -1.
     */
    private int curPosition = -1;
    /**
     * This holds the server addresses returned by a successful photo upload, and submitBattery
     * sends it as "images" only when it is not empty.
     */
    List<String> upPictureList = new ArrayList<String>();
    private TextView img_selectpic;
    /**
     * This holds either full server addresses built in setValueText or local file paths from the
     * picker; submitPic tells the two apart by the Network.baseStr prefix.
     */
    private ArrayList<String> photoPaths;
    private ImageView img_one, img_two, img_three;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curingbattery);
        AppManager.getAppManager().addActivity(this);
        workorderId = getIntent().getIntExtra("workorderId", 0);
        stationId = getIntent().getIntExtra("stationId", 0);
        initView();
        // The load runs after initView because its callback writes into the header views, the
        // previews and the adapter that initView creates.
        getCuringBattery();
    }

    private void initView() {
        txt_center = (TextView) findViewById(R.id.txt_center);
        txt_center.setText("养护电池");
        listbattery = (ListView) findViewById(R.id.listbattery);
        btn_sao = (Button) findViewById(R.id.btn_sao);
        btn_sao.setOnClickListener(this);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        invis = (LinearLayout) findViewById(R.id.invis);
        txt_sum = (TextView) findViewById(R.id.txt_sum);

        // The order's header fields live in a list header, so they scroll away with the rows
        // instead of staying fixed.
        View header = View.inflate(this, R.layout.upbattery_stickheader, null);
        txt_newstation = (TextView) header.findViewById(R.id.txt_newstation);
        txt_bianh = (TextView) header.findViewById(R.id.txt_bianh);
        txt_servicename = (TextView) header.findViewById(R.id.txt_servicename);
        txt_serverdate = (TextView) header.findViewById(R.id.txt_serverdate);
        txt_remarktext = (TextView) header.findViewById(R.id.txt_remarktext);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        frameback = (FrameLayout) findViewById(R.id.frameback);
        frameback.setOnClickListener(this);
        // Added as not selectable, so taps on it never reach onItemClick; this view and stickView
        // are the two headers behind the offset of 2 used in selectRow.
        listbattery.addHeaderView(header, null, false);

        // The second header carries its own copy of the record count, txt_sumstick, which
        // updateScanCount keeps equal to txt_sum.
        View stickView = View.inflate(this, R.layout.curingbattery_stickaction, null);
        txt_sumstick = (TextView) stickView.findViewById(R.id.txt_sumstick);
        listbattery.addHeaderView(stickView, null, false);

        // The footer holds the picker link and the three previews, and it is also not selectable,
        // so it never counts as a row.
        View footer = View.inflate(this, R.layout.upbattery_footer, null);
        img_selectpic = (TextView) footer.findViewById(R.id.img_selectpic);
        img_selectpic.setOnClickListener(this);
        img_one = (ImageView) footer.findViewById(R.id.img_one);
        img_one.setOnClickListener(this);
        img_two = (ImageView) footer.findViewById(R.id.img_two);
        img_two.setOnClickListener(this);
        img_three = (ImageView) footer.findViewById(R.id.img_three);
        img_three.setOnClickListener(this);
        listbattery.addFooterView(footer, null, false);

        // The adapter starts empty and receives its rows in getCuringBattery through setNewList.
        List<LinkedTreeMap<String, Object>> list = new ArrayList<>();
        curingBatteryAdapter = new CuringBatteryAdapter(this, list);
        listbattery.setAdapter(curingBatteryAdapter);

        listbattery.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the first header has scrolled off (firstVisibleItem is 1 or more), the
                // fixed invis bar with txt_sum is shown so the count stays visible; while the
                // header is on screen (0), the bar is hidden so the count is not shown twice.
                if (firstVisibleItem >= 1) {
                    invis.setVisibility(View.VISIBLE);
                } else {
                    invis.setVisibility(View.GONE);
                }
            }
        });

        listbattery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Because the list has header views, parent.getAdapter() is the ListView's header
                // wrapper, so getItem takes the raw list position; only selectRow converts it to
                // an adapter index.
                LinkedTreeMap<String, Object> mapTwo = (LinkedTreeMap<String, Object>) parent.getAdapter().getItem(position);
                selectRow(mapTwo, position);
            }
        });
    }

    // The list has two header views, so the adapter index is the list position minus 2.
    private void selectRow(LinkedTreeMap<String, Object> mapTwo, int position) {
        curPosition = position - 2;
        curingBatteryAdapter.setPosition(curPosition);
        curingBatteryAdapter.notifyDataSetChanged();
    }

    private void submitBattery() {
        // Rows are checked in list order, and the first row that fails shows one toast and stops
        // the submit, before any marker is removed or any request is sent.
        List<LinkedTreeMap<String, Object>> mylist = curingBatteryAdapter.getMyList();
        for (LinkedTreeMap<String, Object> linkedTreeMap : mylist) {
            String groupCode = (String) linkedTreeMap.get("groupCode");
            // Gson reads JSON numbers into these maps as Double, so slot is unboxed as double and
            // then narrowed; a slot of 3 arrives as 3.0 and is shown as 3.
            int slot = (int) ((double) linkedTreeMap.get("slot"));
            String scan_state = (String) linkedTreeMap.get("scan_state");
            // A row still marked 未扫 has not been confirmed by scanBattery, and this check runs
            // before the batteryCode and productionDate checks.
            if (!TextUtils.isEmpty(scan_state) && scan_state.equals("未扫")) {
                ToastUtil.show(this, "请扫描" + groupCode + " " + slot + "的条码");
                return;
            }
            String batteryCode = (String) linkedTreeMap.get("batteryCode");
            if (TextUtils.isEmpty(batteryCode)) {
                ToastUtil.show(this, "请扫描新条码");
                return;
            }
            String productionDate = (String) linkedTreeMap.get("productionDate");
            if (TextUtils.isEmpty(productionDate)) {
                ToastUtil.show(this, "请选择出厂时间");
                return;
            }
        }
        // The scan_state marker is added on the client when the list loads and is removed once
        // every row has passed, so it is not posted to the server.
        final List<Object> states = new ArrayList<>();
        // The removed values are kept in list order, so index i in states belongs to row i when
        // the markers are put back.
        for (LinkedTreeMap<String, Object> linkedTreeMap : mylist) {
            states.add(linkedTreeMap.remove("scan_state"));
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("workorderId", workorderId);
        map.put("stationId", stationId);
        // The adapter's row maps are posted as they are, with every server field but without the
        // client-only marker.
        map.put("batterys", mylist);
        if (upPictureList != null && upPictureList.size() > 0) {
            map.put("images", upPictureList);
        }
        // The controls stay off while the rows are posted, so the order can't be sent twice.
        progressbar.setVisibility(View.VISIBLE);
        btn_submit.setEnabled(false);
        btn_sao.setEnabled(false);
        SentPost.sendPost(Network.GD124, map, new StringCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                Gson gson = new Gson();
                // The reply is parsed into a plain HashMap, so code also arrives as a Double and
                // is narrowed below; for example 0.0 becomes 0, which counts as success.
                HashMap<String, Object> myMap = gson.fromJson(body, HashMap.class);
                progressbar.setVisibility(View.GONE);
                btn_submit.setEnabled(true);
                btn_sao.setEnabled(true);
                int code = (int) ((double) myMap.get("code"));
                if (code == 0) {
                    String msg = (String) myMap.get("msg");
                    ToastUtil.show(CuringBatteryActivity.this, msg);
                    // On success the Notice screen opens on Network.H5041 and this screen
                    // finishes, so the back button does not return to a submitted order.
                    Intent intent1 = new Intent(CuringBatteryActivity.this, NoticeActivity.class);
                    intent1.putExtra("myUrl", Network.H5041);
                    startActivity(intent1);
                    finish();
                } else {
                    String msg = (String) myMap.get("msg");
                    ToastUtil.show(CuringBatteryActivity.this, msg);
                    // A refused submit puts the markers back, so the rows can be scanned again.
                    for (int i = 0; i < mylist.size(); i++) {
                        // Markers are put back by index from states, so the list must keep the
                        // same rows in the same order between the post and this callback.
                        mylist.get(i).put("scan_state", states.get(i));
                    }
                    curingBatteryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(CuringBatteryActivity.this, "" + e.getMessage());
                // A failed request gives back the controls and the markers, so it can be tried again.
                progressbar.setVisibility(View.GONE);
                btn_submit.setEnabled(true);
                btn_sao.setEnabled(true);
                for (int i = 0; i < mylist.size(); i++) {
                    mylist.get(i).put("scan_state", states.get(i));
                }
                curingBatteryAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setValueText(LinkedTreeMap<String, Object> mapTwo) {
        // Each value is joined to an empty string, so non-text values from the map, such as Gson's
        // Double numbers, still become display text.
        txt_newstation.setText("" + mapTwo.get("actTypeStr"));
        txt_bianh.setText("" + mapTwo.get("stationCode"));
        txt_servicename.setText("" + mapTwo.get("servingName"));
        txt_serverdate.setText("" + mapTwo.get("requiredDate"));
        txt_remarktext.setText("" + mapTwo.get("remark"));
        // The server's relative image paths become full addresses in photoPaths, so the previews
        // and the picture viewer load them from the server until the user picks new photos.
        photoPaths = new ArrayList<>();
        for (String path : (List<String>) mapTwo.get("images")) {
            photoPaths.add(Network.baseStr + path);
        }
        // Only the first three addresses get a preview, but all of them stay in photoPaths for the
        // picture viewer.
        if (photoPaths.size() > 0) {
            // Glide loads through the application instance, with the same placeholder shown while
            // loading and on error, and each image is cropped to fill its preview.
            Glide.with(MyApplication.getInstance()).load(photoPaths.get(0))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.image_placeholder)
                            .error(R.drawable.image_placeholder)
                            .dontAnimate().centerCrop()).into(img_one);
        }
        if (photoPaths.size() > 1) {
            Glide.with(MyApplication.getInstance()).load(photoPaths.get(1))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.image_placeholder)
                            .error(R.drawable.image_placeholder)
                            .dontAnimate().centerCrop()).into(img_two);
        }
        if (photoPaths.size() > 2) {
            Glide.with(MyApplication.getInstance()).load(photoPaths.get(2))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.image_placeholder)
                            .error(R.drawable.image_placeholder)
                            .dontAnimate().centerCrop()).into(img_three);
        }
    }

    private void getCuringBattery() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("workorderId", workorderId);
        // Only workorderId is sent; the reply's "data" object carries the header fields, "images"
        // and the "batterys" rows.
        SentPost.sendPost(Network.GD122, map, new StringCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                Gson gson = new Gson();
                // When the reply has no "data", nothing is filled in and the list stays empty, so
                // the scan button keeps refusing because no slot gets selected.
                LinkedTreeMap<String, Object> mapTwo = (LinkedTreeMap<String, Object>) gson.fromJson(body, HashMap.class).get("data");
                if (mapTwo != null) {
                    setValueText(mapTwo);
                    List<LinkedTreeMap<String, Object>> linkedTreeMaps = (List<LinkedTreeMap<String, Object>>) mapTwo.get("batterys");
                    for (LinkedTreeMap<String, Object> map : linkedTreeMaps) {
                        // Every row starts with scan_state set to 未扫. Both submitBattery and
                        // updateScanCount read this key, and updateScanCount casts it without a null check,
                        // so every row must carry it.
                        map.put("scan_state", "未扫");
                    }
                    // The rows are handed to the adapter with the markers already set, so the
                    // first redraw shows every slot as 未扫.
                    curingBatteryAdapter.setNewList(linkedTreeMaps);
                    curingBatteryAdapter.notifyDataSetChanged();
                    List<LinkedTreeMap<String, Object>> linkList = curingBatteryAdapter.getMyList();
                    if (linkList.size() > 0) {
                        // Passing list position 2 makes selectRow select adapter index 0, the
                        // first slot, because it subtracts the two header rows.
                        selectRow(linkList.get(0), 2);
                    }
                    // This shows 0 of N after a load, because every row was just marked 未扫.
                    updateScanCount();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A failed load only shows the error text; the screen stays empty and does not
                // retry.
                ToastUtil.show(CuringBatteryActivity.this, "" + e.getMessage());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frameback:
                finish();
                break;
            case R.id.btn_sao:
                if (curPosition == -1) {
                    ToastUtil.show(this, "请先选择槽位!");
                } else {
                    Intent intent6 = new Intent(this, CaptureActivity.class);
                    // The scanner's answer comes back in onActivityResult under REQ_CODE.
                    startActivityForResult(intent6, REQ_CODE);
                }
                break;
            case R.id.btn_submit:
                // The text passed back by the dialog is not used; confirming disables both buttons
                // and shows progress before submitPic decides whether an upload is needed.
                SubmitDialog replyDialog = new SubmitDialog(this, new CallBackInterface() {

                    @Override
                    public void callBackFunction(String value) {
                        progressbar.setVisibility(View.VISIBLE);
                        btn_submit.setEnabled(false);
                        btn_sao.setEnabled(false);
                        submitPic();
                    }
                });
                replyDialog.show();
                break;
            case R.id.img_selectpic:
                // The picker opens with nothing preselected, and at most three photos can be
                // chosen, matching the three preview views. photoPaths keeps the earlier pick
                // (or the order's own images) until a new one comes back.
                setHeadPicture(new ArrayList<String>(), this, 3);
                break;
            case R.id.img_one:
                toSetPicture(0);
                break;
            case R.id.img_two:
                toSetPicture(1);
                break;
            case R.id.img_three:
                toSetPicture(2);
                break;
        }
    }

    /**
     * index is the image the pager opens on. Tapping a preview with no path behind it only shows a
     * prompt.
     */
    private void toSetPicture(int index) {
        // photoPaths is null until the order has loaded, and it may hold fewer than three entries;
        // either case gives the prompt instead of opening the viewer.
        if (photoPaths != null && photoPaths.size() > index) {
            PictureConfig config = new PictureConfig.Builder()
                    .setListData(photoPaths)//图片数据List<String> list
                    .setPosition(index)//图片下标（从第position张图片开始浏览）
                    .setIsShowNumber(true)//是否显示数字指示器
                    .needDownload(true)//是否支持图片下载
                    .setPlacrHolder(R.mipmap.ic_launcher)//占位图，未加载出来前显示
                    .build();
            ImagePagerActivity.startActivity(this, config);
        } else {
            ToastUtil.show(this, "请选择图片");
        }
    }

    /**
     * Called from the confirm dialog after the buttons were disabled. With picked photos, the
     * buttons stay disabled until the upload callback decides. Without them (the order's own
     * images are already on the server), they are re-enabled and the rows are submitted at once.
     */
    private void submitPic() {
        // Only the first path is tested: a path that does not start with Network.baseStr came from
        // the picker, so the whole list is treated as local files to upload. Server paths, or no
        // paths at all, skip the upload.
        if (photoPaths != null && photoPaths.size() > 0 && !photoPaths.get(0).startsWith(Network.baseStr)) {
            uploadPicture(photoPaths);
        } else {
            progressbar.setVisibility(View.GONE);
            btn_submit.setEnabled(true);
            btn_sao.setEnabled(true);
            submitBattery();
        }
    }

    private void uploadPicture(ArrayList<String> pathlist) {
        // Cleared before each upload, so a retry after an error does not send addresses from the
        // earlier attempt.
        upPictureList.clear();
        ArrayList<File> files = new ArrayList<>();
        for (String path : pathlist) {
            // Entries equal to "+" are skipped and are not uploaded.
            if (!path.equals("+")) {
                // The name is a timestamp followed by the number of files already added, so files
                // made within the same second still differ: the first ends in 0.jpg and the second
                // in 1.jpg.
                String name = DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)) + (files.size() + ".jpg");
                // Both folders are created on first use under external storage, because the file
                // written below needs an existing directory.
                String one = Environment.getExternalStorageDirectory() + "/battery";
                File oneFile = new File(one);
                if (!oneFile.exists()) {
                    oneFile.mkdirs();
                }
                String two = one + "/teamLogo/";
                File twoFile = new File(two);
                if (!twoFile.exists()) {
                    twoFile.mkdirs();
                }
                String filePath = two + name;
                // Each kept path becomes a new file at filePath through getimage and
                // saveBitmapFile, and that file is what gets uploaded, not the picked original.
                File file = saveBitmapFile(getimage(path), filePath);
                files.add(file);
            }
        }
        // All files go in one multipart request under the same "images" field, so one reply covers
        // the whole set.
        PostRequest postFile = OkGo.post(Network.upload).addFileParams("images", files);
        postFile.execute(new XCOCallBack() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                Gson gson = new Gson();
                HashMap<String, Object> myMap = gson.fromJson(body, HashMap.class);
                int code = (int) ((double) myMap.get("code"));
                // Code 400 and any other non-zero code are handled the same way: the message is
                // shown, the controls come back, and submitBattery is not called.
                if (code == 400) {
                    String msg = (String) myMap.get("msg");
                    ToastUtil.show(CuringBatteryActivity.this, msg);
                    progressbar.setVisibility(View.GONE);
                    btn_submit.setEnabled(true);
                    btn_sao.setEnabled(true);
                } else if (code == 0) {
                    LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) myMap.get("data");
                    // The returned addresses are what submitBattery posts as "images", so the rows
                    // are posted only after this list is filled.
                    List<String> imageUrl = (List<String>) map.get("imageUrls");
                    upPictureList.addAll(imageUrl);
                    // As without photos, re-enabled first: submitBattery can return on a failed row
                    // check without touching them.
                    progressbar.setVisibility(View.GONE);
                    btn_submit.setEnabled(true);
                    btn_sao.setEnabled(true);
                    submitBattery();
                } else {
                    String msg = (String) myMap.get("msg");
                    ToastUtil.show(CuringBatteryActivity.this, msg);
                    progressbar.setVisibility(View.GONE);
                    btn_submit.setEnabled(true);
                    btn_sao.setEnabled(true);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(CuringBatteryActivity.this, "" + e.getMessage());
                progressbar.setVisibility(View.GONE);
                btn_submit.setEnabled(true);
                btn_sao.setEnabled(true);
            }
        });
    }

    /**
     * The picker opens with the given preselection and maximum, and its result returns to
     * onActivityResult under FilePickerBuilder.REQUEST_CODE_PHOTO.
     */
    public void setHeadPicture(ArrayList<String> photoPaths, Activity activity, int maxSum) {
        FilePickerBuilder.getInstance().setMaxCount(maxSum)
                .setSelectedFiles(photoPaths)
                .setActivityTheme(R.style.AppTheme).pickPhoto(activity);
    }

    /**
     * Rows marked 已扫 are counted against all rows; for example 3 scanned of 5 shows 记录数3/5 in both
     * the fixed bar and the sticky header.
     */
    private void updateScanCount() {
        List<LinkedTreeMap<String, Object>> mapTwo = curingBatteryAdapter.getMyList();
        List<LinkedTreeMap<String, Object>> mapThree = new ArrayList<>();
        for (LinkedTreeMap<String, Object> linkedTreeMap : mapTwo) {
            if (((String) linkedTreeMap.get("scan_state")).equals("已扫")) {
                mapThree.add(linkedTreeMap);
            }
        }
        if (txt_sum != null) {
            txt_sum.setText("记录数" + mapThree.size() + "/" + mapTwo.size());
            txt_sumstick.setText("记录数" + mapThree.size() + "/" + mapTwo.size());
        }
        // The all-done toast needs at least one row, so an empty order never reports that every
        // code was scanned.
        if (mapThree.size() == mapTwo.size() && mapTwo.size() > 0) {
            ToastUtil.show(this, "条码都已扫完！");
        }
    }

    /**
     * Scanning confirms rather than assigns: the code read must equal the batteryCode the server
     * sent for the selected row. An empty expected code and a mismatch each leave the row 未扫 with
     * a toast.
     */
    private void scanBattery(String result) {
        List<LinkedTreeMap<String, Object>> mylist = curingBatteryAdapter.getMyList();
        // curPosition is an adapter index here and must lie inside the list; the btn_sao check
        // makes sure a slot was selected before the scanner opened.
        LinkedTreeMap<String, Object> linkedTreeMap = mylist.get(curPosition);
        String batteryCode = (String) linkedTreeMap.get("batteryCode");
        if (TextUtils.isEmpty(batteryCode)) {
            ToastUtil.show(this, "二维码为空");
        } else if (batteryCode.equals(result)) {
            linkedTreeMap.put("scan_state", "已扫");
            // The same list is handed back to the adapter so the changed marker is redrawn.
            curingBatteryAdapter.setNewList(mylist);
            curingBatteryAdapter.notifyDataSetChanged();
            if (curPosition < mylist.size() - 1) {
                curPosition = curPosition + 1;
                // Adapter index plus 2 gives the list position, which is the inverse of the offset
                // taken in selectRow. After the last slot the selection stays on the last slot
                // and does not wrap.
                selectRow(mylist.get(curPosition), curPosition + 2);
            } else {
                // On the last slot the index is set to the last row again, so the last slot stays
                // selected and is redrawn.
                curPosition = mylist.size() - 1;
                selectRow(mylist.get(curPosition), curPosition + 2);
            }
            // The count is refreshed only after a successful match, which is the only place a row
            // becomes 已扫.
            updateScanCount();
        } else {
            ToastUtil.show(this, "未扫到此条码");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results under the picker's request code are treated as its selection. They replace
        // photoPaths and decode up to three local files into the previews; a preview left without a
        // photo is cleared.
        if (requestCode == FilePickerBuilder.REQUEST_CODE_PHOTO) {
            // A cancelled picker or one that returns no data leaves photoPaths and the previews as
            // they were.
            if (resultCode == RESULT_OK && data != null) {
                photoPaths = new ArrayList<>();
                photoPaths.addAll(data.getStringArrayListExtra(FilePickerBuilder.KEY_SELECTED_PHOTOS));
                if (photoPaths.size() > 0) {
                    Bitmap bm = BitmapFactory.decodeFile(photoPaths.get(0));
                    img_one.setImageBitmap(bm);
                }
                if (photoPaths.size() > 1) {
                    Bitmap bm = BitmapFactory.decodeFile(photoPaths.get(1));
                    img_two.setImageBitmap(bm);
                } else {
                    img_two.setImageBitmap(null);
                }
                if (photoPaths.size() > 2) {
                    Bitmap bm = BitmapFactory.decodeFile(photoPaths.get(2));
                    img_three.setImageBitmap(bm);
                } else {
                    img_three.setImageBitmap(null);
                }
            }
        }
        // The scanner returns either a code or the marker 手写跳转, which opens HandwritingActivity
        // under request 101 instead of being matched, and return skips scanBattery for that
        // marker.
        if (requestCode == REQ_CODE && data != null) {
            String result = data.getStringExtra("qrcode_result");
            if (result.equals("手写跳转")) {
                Intent intent = new Intent(this, HandwritingActivity.class);
                startActivityForResult(intent, 101);
                return;
            }
            scanBattery(result);
        }
        // Manual entry returns its text under "result", and it goes through the same batteryCode
        // match as a scanned code.
        if (requestCode == 101 && data != null) {
            String result = data.getStringExtra("result");
            scanBattery(result);
        }
    }
}
