/*
 * Loads the rows of one work order from the GD113 endpoint, lets the user pick a row, turns a
 * camera or handwritten code into row data through GD114, and finally posts every row to GD115
 * with optional photos. All rows live as Gson LinkedTreeMaps in the adapter, and each step reads
 * and writes those same maps. curPosition ties the selected row to the next scan result, and a
 * local scan_state marker on each row drives the scan counter and the submit checks. Submitting
 * runs in order: a confirm dialog, then a photo upload when photos were picked, then the row
 * checks and the post.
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
import com.nortazo.battery.R;
import com.nortazo.battery.adapter.UpBatteryAdapter;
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
 * 单上电池
 */
public class UpBatteryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each view below is looked up once in initView, and callbacks read the fields afterwards.
     */
    private TextView txt_center;
    private TextView txt_sum;
    private TextView txt_sumstick;
    private TextView txt_newstation;
    private TextView txt_bianh;
    private TextView txt_servicename;
    private TextView txt_serverdate;
    private TextView txt_remarktext;
    private FrameLayout frameback;

    private ListView listbattery;
    private UpBatteryAdapter upBatteryAdapter;
    /**
     * A bar in the activity layout that shows only after the first header scrolls off the top.
     * txt_sum and the header's txt_sumstick are always given the same count text.
     */
    private LinearLayout invis;
    private TextView img_selectpic;
    private ImageView img_one;
    private ImageView img_two;
    private ImageView img_three;
    private Button btn_sao;
    private Button btn_submit;
    /**
     * The last photo picker result. It stays null until the first pick, and toSetPicture and
     * submitPic both read it.
     */
    private ArrayList<String> photoPaths;
    /**
     * Request code for the scanner screen. onActivityResult uses it to tell a scan apart from the
     * picker and the handwriting screen (101).
     */
    private int REQ_CODE = 1028;
    /**
     * Both ids come from the launching intent, default to 0 when absent, and are sent with the
     * scan and submit requests.
     */
    private int workorderId = 0;
    private int stationId = 0;
    /**
     * Index into the adapter's data list, not a ListView position. -1 means no row is selected
     * yet, and onClick then refuses to open the scanner.
     */
    private int curPosition = -1;
    /**
     * URLs returned by the upload endpoint. Each upload clears the list first, and submitBattery
     * sends it as images when it is not empty.
     */
    List<String> upPictureList = new ArrayList<>();
    private ProgressBar progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent extras are read before getUpBattery runs, because that request posts
        // workorderId.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ativity_upbattery);
        AppManager.getAppManager().addActivity(this);
        workorderId = getIntent().getIntExtra("workorderId", 0);
        stationId = getIntent().getIntExtra("stationId", 0);
        initView();
        getUpBattery();
    }

    /**
     * Builds the list with two non-selectable headers and one footer, in that order. The fixed
     * two-row offset that selectRow subtracts depends on this order.
     */
    private void initView() {
        txt_center = (TextView) findViewById(R.id.txt_center);
        txt_center.setText("单上电池");
        listbattery = (ListView) findViewById(R.id.listbattery);
        btn_sao = (Button) findViewById(R.id.btn_sao);
        btn_sao.setOnClickListener(this);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        invis = (LinearLayout) findViewById(R.id.invis);
        txt_sum = (TextView) findViewById(R.id.txt_sum);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        // The first header holds the order detail texts that setValueText fills.
        View header = View.inflate(UpBatteryActivity.this, R.layout.upbattery_stickheader, null);
        txt_newstation = (TextView) header.findViewById(R.id.txt_newstation);
        txt_bianh = (TextView) header.findViewById(R.id.txt_bianh);
        txt_servicename = (TextView) header.findViewById(R.id.txt_servicename);
        txt_serverdate = (TextView) header.findViewById(R.id.txt_serverdate);
        txt_remarktext = (TextView) header.findViewById(R.id.txt_remarktext);
        frameback = (FrameLayout) findViewById(R.id.frameback);
        frameback.setOnClickListener(this);
        // Passing false as isSelectable keeps taps on the headers and the footer out of row
        // selection.
        listbattery.addHeaderView(header, null, false);
        View viewStick = View.inflate(UpBatteryActivity.this, R.layout.upbattery_stickaction, null);
        txt_sumstick = (TextView) viewStick.findViewById(R.id.txt_sumstick);
        listbattery.addHeaderView(viewStick, null, false);

        // The footer holds the photo picker trigger and three thumbnails, one per photo slot.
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
        // The adapter starts empty, and getUpBattery replaces its list once the server answers.
        List<LinkedTreeMap<String, Object>> list = new ArrayList<>();
        upBatteryAdapter = new UpBatteryAdapter(UpBatteryActivity.this, list);
        listbattery.setAdapter(upBatteryAdapter);
        listbattery.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts the headers too, so a value of 1 or more means the order
                // header has left the top of the screen.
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
                // With headers present, the ListView returns a header-wrapping adapter, so getItem
                // takes the raw list position.
                selectRow((LinkedTreeMap<String, Object>) parent.getAdapter().getItem(position), position);
            }
        });
    }

    /**
     * Converts a ListView position into a data index by dropping the two header rows. For example,
     * position 2 becomes index 0 and position 5 becomes index 3. The adapter is then redrawn with
     * the new selection.
     */
    public void selectRow(LinkedTreeMap<String, Object> mapTwo, int position) {
        curPosition = position - 2;
        upBatteryAdapter.setPosition(curPosition);
        upBatteryAdapter.notifyDataSetChanged();
    }

    /**
     * Posts workorderId to GD113. The response's data map fills the header texts, and its batterys
     * list becomes the adapter's rows.
     */
    private void getUpBattery() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("workorderId", workorderId);
        SentPost.sendPost(Network.GD113, map, new StringCallback() {
            @Override
            public void onSuccess(String xco, Call call, Response response) {
                Gson gson = new Gson();
                // Gson maps a JSON object into HashMap, nested objects into LinkedTreeMap and
                // every number into Double. That is why the casts in this class go through Double.
                HashMap<String, Object> myMap = gson.fromJson(xco, HashMap.class);
                LinkedTreeMap<String, Object> mapTwo = (LinkedTreeMap<String, Object>) myMap.get("data");
                // When data is absent, the list stays empty and no count is shown.
                if (mapTwo != null) {
                    setValueText(mapTwo);
                    List<LinkedTreeMap<String, Object>> linkedTreeMaps = (List<LinkedTreeMap<String, Object>>) mapTwo.get("batterys");

                    for (LinkedTreeMap<String, Object> map : linkedTreeMaps) {
                        // scan_state is a local marker and never comes from the server. updateScanCount
                        // casts and compares it on every row, so each row must carry one.
                        map.put("scan_state", "未扫");
                    }
                    upBatteryAdapter.setNewList(linkedTreeMaps);
                    upBatteryAdapter.notifyDataSetChanged();
                    List<LinkedTreeMap<String, Object>> linkList = upBatteryAdapter.getMyList();
                    if (linkList.size() > 0) {
                        // Passing 2 selects battery index 0, because selectRow subtracts the two
                        // header rows.
                        selectRow(linkList.get(0), 2);
                    }

                    updateScanCount();
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(UpBatteryActivity.this, "" + e.getMessage());
            }
        });
    }

    /**
     * Concatenating with "" turns a missing key into the text "null" rather than throwing.
     */
    private void setValueText(LinkedTreeMap<String, Object> mapTwo) {
        txt_newstation.setText("" + mapTwo.get("actTypeStr"));
        txt_bianh.setText("" + mapTwo.get("stationCode"));
        txt_servicename.setText("" + mapTwo.get("servingName"));
        txt_serverdate.setText("" + mapTwo.get("requiredDate"));
        txt_remarktext.setText("" + mapTwo.get("remark"));
    }

    /**
     * Walks the rows in list order and stops at the first row that fails a check, naming that row
     * in a toast. Only when every row passes are the markers stripped, the controls disabled and
     * the rows posted to GD115.
     */
    private void submitBattery() {
        List<LinkedTreeMap<String, Object>> mylist = upBatteryAdapter.getMyList();
        for (LinkedTreeMap<String, Object> linkedTreeMap : mylist) {
            String groupCode = (String) linkedTreeMap.get("groupCode");
            // slot arrives as a Double, for example 3.0, and is narrowed to 3 so the message reads
            // "3" rather than "3.0".
            int slot = (int) ((double) ((Double) linkedTreeMap.get("slot")));
            String scan_state = (String) linkedTreeMap.get("scan_state");
            // Only the exact not-scanned marker blocks at this step. A row marked scanned still
            // needs a batteryCode and a productionDate.
            if (!TextUtils.isEmpty(scan_state)) {
                if (scan_state.equals("未扫")) {
                    ToastUtil.show(UpBatteryActivity.this, "请扫描" + groupCode + " " + slot + "的条码");
                    return;
                }
            }
            String batteryCode = (String) linkedTreeMap.get("batteryCode");
            if (TextUtils.isEmpty(batteryCode)) {
                ToastUtil.show(UpBatteryActivity.this, "请扫描新条码");
                return;
            }
            String productionDate = (String) linkedTreeMap.get("productionDate");
            if (TextUtils.isEmpty(productionDate)) {
                ToastUtil.show(UpBatteryActivity.this, "请选择出厂时间");
                return;
            }
        }
        // The local marker is stripped once every row has passed the checks, so it is not sent
        // inside batterys.
        final List<Object> states = new ArrayList<>();
        for (LinkedTreeMap<String, Object> linkedTreeMap : mylist) {
            // remove returns the marker, and states keeps them by index. states.get(i) therefore
            // belongs to mylist.get(i) when the markers are put back.
            states.add(linkedTreeMap.remove("scan_state"));
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("workorderId", workorderId);
        map.put("stationId", stationId);
        // The adapter's own row maps are sent, so stripping the marker also changes the rows on
        // screen until it is restored.
        map.put("batterys", mylist);
        if (upPictureList != null && upPictureList.size() > 0) {
            map.put("images", upPictureList);
        }
        // The controls stay off while the rows are posted, so the order can't be sent twice.
        progressbar.setVisibility(View.VISIBLE);
        btn_submit.setEnabled(false);
        btn_sao.setEnabled(false);
        SentPost.sendPost(Network.GD115, map, new StringCallback() {
            @Override
            public void onSuccess(String xco, Call call, Response response) {
                Gson gson = new Gson();
                HashMap<String, Object> myMap = gson.fromJson(xco, HashMap.class);
                progressbar.setVisibility(View.GONE);
                btn_submit.setEnabled(true);
                btn_sao.setEnabled(true);
                // The response code arrives as a Double, for example 0.0, and is narrowed to an
                // int before the comparison.
                int code = (int) ((double) (Double) myMap.get("code"));
                // Code 0 opens NoticeActivity with the H5041 URL and closes this screen, so the
                // markers are not put back.
                if (code == 0) {
                    String msg = (String) myMap.get("msg");
                    ToastUtil.show(UpBatteryActivity.this, msg);
                    Intent intent = new Intent(UpBatteryActivity.this, NoticeActivity.class);
                    intent.putExtra("myUrl", Network.H5041);
                    startActivity(intent);
                    finish();
                } else {
                    String msg = (String) myMap.get("msg");
                    ToastUtil.show(UpBatteryActivity.this, msg);
                    // A refused submit puts the markers back, so the rows can be scanned again.
                    for (int i = 0; i < mylist.size(); i++) {
                        mylist.get(i).put("scan_state", states.get(i));
                    }
                    upBatteryAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(UpBatteryActivity.this, "" + e.getMessage());
                // A failed request gives back the controls and the markers, so it can be tried again.
                progressbar.setVisibility(View.GONE);
                btn_submit.setEnabled(true);
                btn_sao.setEnabled(true);
                for (int i = 0; i < mylist.size(); i++) {
                    mylist.get(i).put("scan_state", states.get(i));
                }
                upBatteryAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Posts a scanned or handwritten code with both ids to GD114. The response is written into the
     * row at curPosition as it stands when the answer arrives, then the selection moves on and the
     * count is refreshed.
     */
    private void scanBattery(final String result) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("batteryCode", result);
        map.put("workorderId", workorderId);
        map.put("stationId", stationId);
        SentPost.sendPost(Network.GD114, map, new StringCallback() {
            @Override
            public void onSuccess(String xco, Call call, Response response) {
                Gson gson = new Gson();
                HashMap<String, Object> myMap = gson.fromJson(xco, HashMap.class);
                List<LinkedTreeMap<String, Object>> mylist = upBatteryAdapter.getMyList();
                LinkedTreeMap<String, Object> linkedTreeMap = mylist.get(curPosition);
                int code = (int) ((double) (Double) myMap.get("code"));
                // Code 0 copies the code, the date and the id from the server's data into the row
                // and marks it scanned.
                if (code == 0) {
                    LinkedTreeMap<String, Object> chaxinMap = (LinkedTreeMap<String, Object>) myMap.get("data");
                    linkedTreeMap.put("scan_state", "已扫");
                    linkedTreeMap.put("batteryCode", chaxinMap.get("batteryCode"));
                    linkedTreeMap.put("productionDate", chaxinMap.get("productionDate"));
                    linkedTreeMap.put("batteryId", chaxinMap.get("id"));
                    upBatteryAdapter.setNewList(mylist);
                    upBatteryAdapter.notifyDataSetChanged();
                    // Selection moves to the next row. On the last row it stays put and the row is
                    // reselected. For example, with 4 rows, index 1 goes to 2, and index 3 stays
                    // at 3.
                    if (curPosition < mylist.size() - 1) {
                        curPosition = curPosition + 1;
                        // Adding 2 turns the index back into a list position, because selectRow
                        // subtracts the headers again.
                        selectRow(mylist.get(curPosition), curPosition + 2);
                    } else {
                        curPosition = mylist.size() - 1;
                        selectRow(mylist.get(curPosition), curPosition + 2);
                    }
                    updateScanCount();
                } else if (code == 400) {
                    linkedTreeMap.put("scan_state", "已扫");
                    linkedTreeMap.put("batteryCode", result);
                    upBatteryAdapter.setNewList(mylist);
                    upBatteryAdapter.notifyDataSetChanged();
                    if (curPosition < mylist.size() - 1) {
                        curPosition = curPosition + 1;
                        selectRow(mylist.get(curPosition), curPosition + 2);
                    } else {
                        curPosition = mylist.size() - 1;
                        selectRow(mylist.get(curPosition), curPosition + 2);
                    }
                    updateScanCount();
                } else {
                    String msg = (String) myMap.get("msg");
                    ToastUtil.show(UpBatteryActivity.this, "" + msg);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(UpBatteryActivity.this, "" + e.getMessage());
            }
        });
    }

    /**
     * Counts the rows whose marker is the scanned value and writes the total into both counters.
     * For example, 3 scanned rows out of 5 read "记录数3/5". It runs after the load and after each
     * accepted scan.
     */
    private void updateScanCount() {
        List<LinkedTreeMap<String, Object>> mapTwo = upBatteryAdapter.getMyList();
        List<LinkedTreeMap<String, Object>> mapThree = new ArrayList<>();
        for (LinkedTreeMap<String, Object> linkedTreeMap : mapTwo) {
            if ((((String) linkedTreeMap.get("scan_state")).equals("已扫"))) {
                mapThree.add(linkedTreeMap);
            }
        }
        if (txt_sum != null) {
            txt_sum.setText("记录数" + mapThree.size() + "/" + mapTwo.size());
            txt_sumstick.setText("记录数" + mapThree.size() + "/" + mapTwo.size());
        }
        // The size check keeps an empty list from matching as complete, since 0 equals 0. The
        // toast shows on every call made while all rows are scanned, including a later rescan.
        if (mapThree.size() == mapTwo.size() && mapTwo.size() > 0) {
            ToastUtil.show(UpBatteryActivity.this, "条码都已扫完！");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_selectpic:
                // The selection starts empty and is capped at 3, one per thumbnail slot.
                // photoPaths keeps the earlier pick until a new one comes back.
                setHeadPicture(new ArrayList<String>(), UpBatteryActivity.this, 3);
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
            case R.id.frameback:
                finish();
                break;
            case R.id.btn_sao:
                // Right after a load with rows, the first row is already selected, so this guard
                // only holds while no row has been selected.
                if (curPosition == -1) {
                    ToastUtil.show(this, "请先选择槽位!");
                    return;
                } else {
                    Intent intent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent, REQ_CODE);
                }
                break;
            case R.id.btn_submit:
                // When the dialog calls back, the controls are disabled and submitPic runs. The
                // string the callback receives is not used.
                SubmitDialog replyDialog = new SubmitDialog(this, new CallBackInterface() {
                    @Override
                    public void callBackFunction(String string) {
                        progressbar.setVisibility(View.VISIBLE);
                        btn_submit.setEnabled(false);
                        btn_sao.setEnabled(false);
                        submitPic();
                    }
                });
                replyDialog.show();
                break;
        }
    }

    private void toSetPicture(int position) {
        // Opens the viewer at the tapped index over the selected photo paths. If no photo is
        // selected there, only a prompt is shown.
        if (photoPaths != null && photoPaths.size() > position) {
            PictureConfig config = new PictureConfig.Builder()
                    .setListData(photoPaths)
                    .setPosition(position)
                    .setIsShowNumber(true)
                    .needDownload(true)
                    .setPlacrHolder(R.mipmap.ic_launcher)
                    .build();
            ImagePagerActivity.startActivity(UpBatteryActivity.this, config);
        } else {
            ToastUtil.show(UpBatteryActivity.this, "请选择图片");
        }
    }

    /**
     * With photos, the upload runs first and submitBattery is reached only from its success
     * branch. Without photos, the controls are re-enabled first, and submitBattery disables them
     * again only if every row passes.
     */
    private void submitPic() {
        if (photoPaths != null && photoPaths.size() > 0) {
            uploadPicture(photoPaths);
        } else {
            progressbar.setVisibility(View.GONE);
            btn_submit.setEnabled(true);
            btn_sao.setEnabled(true);
            submitBattery();
        }
    }

    /**
     * Rewrites each picked photo as a file under the external storage battery/teamLogo folder,
     * then posts all the files in one request under the images field.
     */
    private void uploadPicture(ArrayList<String> pathlist) {
        // Clearing here means a retry after a failed upload does not send URLs from the earlier
        // attempt.
        upPictureList.clear();
        ArrayList<File> files = new ArrayList<>();
        for (String string : pathlist) {
            // Entries equal to "+" are skipped and produce no file.
            if (!string.equals("+")) {
                // The name is a timestamp followed by the count of files written so far. The first
                // kept photo ends in 0.jpg and the second in 1.jpg, so photos written in the same
                // second get different names.
                String name = DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)) + (files.size() + ".jpg");//获取当前时间，进一步转化为字符串
                String one = Environment.getExternalStorageDirectory() + "/battery";
                File oneFile = new File(one);
                // The folders are created on demand, each level on its own, before the first file
                // is written.
                if (!oneFile.exists()) {
                    oneFile.mkdirs();
                }
                String two = one + "/teamLogo/";
                File twoFile = new File(two);
                if (!twoFile.exists()) {
                    twoFile.mkdirs();
                }
                String filePath = two + name;
                Bitmap bitmap = getimage(string);
                File file = saveBitmapFile(bitmap, filePath);
                files.add(file);
            }
        }
        // OkGo attaches each file from the list as its own part under the same images field name.
        PostRequest postRequest = OkGo.post(Network.upload).addFileParams("images", files);
        postRequest.execute(new XCOCallBack() {
            @Override
            public void onSuccess(String xco, Call call, Response response) {
                Gson gson = new Gson();
                HashMap<String, Object> myMap = gson.fromJson(xco, HashMap.class);
                int code = (int) ((double) (Double) myMap.get("code"));
                // Code 400 and any other non-zero code both end the submit here, with the server
                // message shown and the controls handed back.
                if (code == 400) {
                    progressbar.setVisibility(View.GONE);
                    btn_submit.setEnabled(true);
                    btn_sao.setEnabled(true);
                    String msg = (String) myMap.get("msg");
                    ToastUtil.show(UpBatteryActivity.this, msg);
                } else if (code == 0) {
                    LinkedTreeMap<String, Object> mapTwo = (LinkedTreeMap<String, Object>) myMap.get("data");
                    List<String> imageUrl = (List<String>) mapTwo.get("imageUrls");
                    // The returned URLs feed the images entry that submitBattery adds to its post.
                    upPictureList.addAll(imageUrl);
                    // As without photos, re-enabled first: submitBattery can return on a failed row
                    // check without touching them.
                    progressbar.setVisibility(View.GONE);
                    btn_submit.setEnabled(true);
                    btn_sao.setEnabled(true);
                    submitBattery();
                } else {
                    String msg = (String) myMap.get("msg");
                    ToastUtil.show(UpBatteryActivity.this, "" + msg);
                    progressbar.setVisibility(View.GONE);
                    btn_submit.setEnabled(true);
                    btn_sao.setEnabled(true);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(UpBatteryActivity.this, "" + e.getMessage());
                progressbar.setVisibility(View.GONE);
                btn_submit.setEnabled(true);
                btn_sao.setEnabled(true);
            }
        });
    }

    /**
     * The photoPaths parameter hides the field of the same name, so the field does not change
     * here. The pick comes back in onActivityResult under FilePickerBuilder.REQUEST_CODE_PHOTO.
     */
    public void setHeadPicture(ArrayList<String> photoPaths, Activity activity, int maxSum) {
        FilePickerBuilder.getInstance()
                .setMaxCount(maxSum)
                .setSelectedFiles(photoPaths)
                .setActivityTheme(R.style.AppTheme)
                .pickPhoto(activity);
    }

    /**
     * Handles three kinds of result: the photo picker, the scanner under REQ_CODE, and the
     * handwriting screen under 101. Both code sources end in scanBattery.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first three selected photos get thumbnails,
        // matching img_one to img_three; a thumbnail left without a photo is cleared.
        if (requestCode == FilePickerBuilder.REQUEST_CODE_PHOTO && resultCode == RESULT_OK) {
            if (data != null) {
                // Each successful pick replaces the earlier selection completely rather than
                // adding to it.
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

        // A scanner result carrying the handwriting marker opens HandwritingActivity under 101
        // instead of posting. Any other text is posted as the scanned code.
        if (requestCode == REQ_CODE) {
            if (data != null) {
                String result = data.getStringExtra("qrcode_result");
                if (result.equals("手写跳转")) {
                    Intent intent = new Intent(this, HandwritingActivity.class);
                    startActivityForResult(intent, 101);
                } else {
                    scanBattery(result);
                }
            }
        }

        // Text entered on the handwriting screen is posted exactly like a camera scan.
        if (requestCode == 101 && data != null) {
            String result = data.getStringExtra("result");
            scanBattery(result);
        }
    }
}
