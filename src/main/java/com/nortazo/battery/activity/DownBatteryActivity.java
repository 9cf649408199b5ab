/*
 * Loads one work order's batteries from the server, lets the user confirm each battery by scanning
 * or typing its code, then posts the result with optional photos. getDownBattery fills the header
 * fields and the adapter rows, marks every row unscanned and selects the first one. A scan result
 * arrives in onActivityResult, either directly or after a detour through HandwritingActivity, and
 * scanBattery marks the selected row and moves the selection on. Submitting goes through a confirm
 * dialog, then submitPic, then uploadPicture if photos were picked, and finally submitBattery.
 * curPosition, photoPaths, upPictureList and each row's scan_state entry are the state these steps
 * share.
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
import com.nortazo.battery.adapter.DownBatteryAdapter;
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

public class DownBatteryActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout invis;
    private TextView txt_sum;
    private TextView txt_newstation;
    private TextView txt_bianh;
    private TextView txt_servicename;
    private TextView txt_serverdate;
    private TextView txt_remarktext;
    private FrameLayout frameback;
    private TextView txt_center;
    private ListView listbattery;
    private Button btn_sao;
    private DownBatteryAdapter downBatteryAdapter;
    private Button btn_submit;
    private TextView txt_sumstick;
    /**
     * Request code for the barcode scanner; manual entry uses the literal 101 instead, so
     * onActivityResult can tell the two apart.
     */
    private int REQ_CODE = 1028;
    private int workorderId = 0;
    private int stationId = 0;
    /**
     * Index into the adapter's row list, not into the ListView, since the two header views are
     * excluded. It stays -1 until a row is selected, and the scan button refuses to open the
     * scanner while it is -1.
     */
    private int curPosition = -1;
    private ProgressBar progressbar;
    private TextView img_selectpic;
    /**
     * Null until the first photo pick; each later pick replaces it entirely rather than adding to
     * it.
     */
    private ArrayList<String> photoPaths;
    private ImageView img_one;
    private ImageView img_two;
    private ImageView img_three;
    /**
     * URLs returned by the image upload. uploadPicture clears it before each upload, and
     * submitBattery sends it as "images" only when it is non-empty.
     */
    List<String> upPictureList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downbattery);
        AppManager.getAppManager().addActivity(this);
        // Missing extras fall back to 0, which is then sent to the server as is.
        workorderId = getIntent().getIntExtra("workorderId",0);
        stationId = getIntent().getIntExtra("stationId",0);
        initView();
        getDownBattery();
    }
    private void initView() {
        txt_center = (TextView) findViewById(R.id.txt_center);
        txt_center.setText("单下电池");
        listbattery = (ListView) findViewById(R.id.listbattery);
        btn_sao = (Button) findViewById(R.id.btn_sao);
        btn_sao.setOnClickListener(this);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        invis = (LinearLayout) findViewById(R.id.invis);
        txt_sum = (TextView) findViewById(R.id.txt_sum);
        // First header (work order fields). The second header, added below, holds the count row,
        // so every data row sits two positions lower in the ListView than in the adapter list.
        View header = View.inflate(this, R.layout.upbattery_stickheader, null);
        txt_newstation = (TextView) header.findViewById(R.id.txt_newstation);
        txt_bianh = (TextView) header.findViewById(R.id.txt_bianh);
        txt_servicename = (TextView) header.findViewById(R.id.txt_servicename);
        txt_serverdate = (TextView) header.findViewById(R.id.txt_serverdate);
        txt_remarktext = (TextView) header.findViewById(R.id.txt_remarktext);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        frameback = (FrameLayout) findViewById(R.id.frameback);
        frameback.setOnClickListener(this);
        // Passing false makes the header unselectable, so item clicks come only from battery rows.
        listbattery.addHeaderView(header, null, false);
        View stickView = View.inflate(this, R.layout.downbattery_stickaction, null);
        txt_sumstick = (TextView) stickView.findViewById(R.id.txt_sumstick);
        listbattery.addHeaderView(stickView, null, false);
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
        // Starts empty; the rows arrive later from getDownBattery's callback.
        List<LinkedTreeMap<String, Object>> list = new ArrayList<>();
        downBatteryAdapter = new DownBatteryAdapter(this, list);
        listbattery.setAdapter(downBatteryAdapter);
        listbattery.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the first header, so once it scrolls off the invis bar shows its
                // own copy of the count (txt_sum) in place of the scrolled-away txt_sumstick.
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
                // position counts the header views as well; selectRow subtracts them.
                selectRow((LinkedTreeMap<String, Object>) parent.getAdapter().getItem(position), position);
            }
        });
    }
    private void selectRow(LinkedTreeMap<String, Object> mapTwo, int position) {
        // Converts a ListView position to an adapter index, e.g. a tap at position 4 selects row
        // 2. Only position decides the selection; the map argument plays no part in it.
        curPosition = position - 2;
        downBatteryAdapter.setPosition(curPosition);
        downBatteryAdapter.notifyDataSetChanged();
    }

    private void getDownBattery() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("workorderId", workorderId);
        SentPost.sendPost(Network.GD116, map, new StringCallback() {
            @Override
            public void onSuccess(String xco, Call call, Response response) {
                Gson gson = new Gson();
                // Gson, when parsing into a plain HashMap, returns nested objects as LinkedTreeMap
                // and JSON numbers as Double. This is why slot and code are later cast through
                // Double.
                LinkedTreeMap<String, Object> mapTwo = (LinkedTreeMap<String, Object>) gson.fromJson(xco, HashMap.class).get("data");
                if (mapTwo != null) {
                    setValueText(mapTwo);
                    List<LinkedTreeMap<String, Object>> linkedTreeMaps = (List<LinkedTreeMap<String, Object>>) mapTwo.get("batterys");
                    // Every row starts out unscanned. updateScanCount calls equals on scan_state, so
                    // each row must carry the key.
                    for (LinkedTreeMap<String, Object> map : linkedTreeMaps) {
                        map.put("scan_state", "未扫");
                    }
                    // Replaces whatever rows the adapter held.
                    downBatteryAdapter.setNewList(linkedTreeMaps);
                    downBatteryAdapter.notifyDataSetChanged();
                    List<LinkedTreeMap<String, Object>> linkList = downBatteryAdapter.getMyList();
                    if (linkList.size() > 0) {
                        // Position 2 maps to index 0, so the first battery is selected before any
                        // scan.
                        selectRow(linkList.get(0), 2);
                    }
                    // Shows 0/n straight away, since nothing is scanned yet.
                    updateScanCount();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(DownBatteryActivity.this, "" + e.getMessage());
            }
        });
    }
    private void setValueText(LinkedTreeMap<String, Object> mapTwo) {
        // String concatenation turns a missing key into the text "null" instead of throwing.
        txt_newstation.setText("" + mapTwo.get("actTypeStr"));
        txt_bianh.setText("" + mapTwo.get("stationCode"));
        txt_servicename.setText("" + mapTwo.get("servingName"));
        txt_serverdate.setText("" + mapTwo.get("requiredDate"));
        txt_remarktext.setText("" + mapTwo.get("remark"));
    }
    /**
     * Checks the rows in list order and stops at the first problem with a toast. A row whose
     * batteryCode is empty skips both the scan check and the production-date check.
     */
    private void submitBattery() {
        List<LinkedTreeMap<String, Object>> mylist = downBatteryAdapter.getMyList();
        for (LinkedTreeMap<String, Object> linkedTreeMap : mylist) {
            String groupCode = (String) linkedTreeMap.get("groupCode");
            // slot comes back from Gson as a Double, e.g. 3.0, and is truncated to 3 for the
            // message.
            int slot = (int) ((Double) linkedTreeMap.get("slot")).doubleValue();
            String batteryCode = (String) linkedTreeMap.get("batteryCode");
            if (!TextUtils.isEmpty(batteryCode)) {
                String scan_state = (String) linkedTreeMap.get("scan_state");
                // A row with no scan_state entry passes the scan check.
                if (!TextUtils.isEmpty(scan_state)) {
                    if (scan_state.equals("未扫")) {
                        ToastUtil.show(this, "请扫描" + groupCode + " " + slot + "的条码");
                        return;
                    }
                }
                String productionDate = (String) linkedTreeMap.get("productionDate");
                if (TextUtils.isEmpty(productionDate)) {
                    ToastUtil.show(this, "请选择出厂时间");
                    return;
                }
            }
        }
        // the scan state is client-only, strip it once every row has passed validation
        final List<Object> states = new ArrayList<>();
        for (LinkedTreeMap<String, Object> linkedTreeMap : mylist) {
            // remove returns the old value, so states[i] lines up with row i and the callbacks
            // below can restore it by index.
            states.add(linkedTreeMap.remove("scan_state"));
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("workorderId", workorderId);
        map.put("stationId", stationId);
        // The adapter's own row maps are sent, so the stripped scan_state is absent from the
        // request.
        map.put("batterys", mylist);
        if(upPictureList!=null && upPictureList.size()>0){
            map.put("images",upPictureList);
        }
        // The controls stay off while the rows are posted, so the order can't be sent twice.
        progressbar.setVisibility(View.VISIBLE);
        btn_submit.setEnabled(false);
        btn_sao.setEnabled(false);
        SentPost.sendPost(Network.GD118, map, new StringCallback() {
            @Override
            public void onSuccess(String xco, Call call, Response response) {
                Gson gson = new Gson();
                HashMap<String, Object> myMap = gson.fromJson(xco, HashMap.class);
                if (myMap != null) {
                    progressbar.setVisibility(View.GONE);
                    // code is a Double after parsing, e.g. 0.0 becomes 0.
                    int code = (int) ((double) myMap.get("code"));
                    btn_submit.setEnabled(true);
                    btn_sao.setEnabled(true);
                    if (code == 0) {
                        String msg = (String) myMap.get("msg");
                        ToastUtil.show(DownBatteryActivity.this, msg);
                        // On success the notice page opens with the H5041 address and this screen
                        // closes, so the order can't be submitted again from here.
                        Intent intent1 = new Intent(DownBatteryActivity.this, NoticeActivity.class);
                        intent1.putExtra("myUrl", Network.H5041);
                        startActivity(intent1);
                        finish();
                    } else {
                        String msg = (String) myMap.get("msg");
                        ToastUtil.show(DownBatteryActivity.this, msg);
                        // A refused submit puts the markers back, so the rows can be scanned again.
                        for (int i = 0; i < mylist.size(); i++) {
                            mylist.get(i).put("scan_state", states.get(i));
                        }
                        downBatteryAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(DownBatteryActivity.this, "" + e.getMessage());
                // A failed request gives back the controls and the markers, so it can be tried again.
                progressbar.setVisibility(View.GONE);
                btn_submit.setEnabled(true);
                btn_sao.setEnabled(true);
                for (int i = 0; i < mylist.size(); i++) {
                    mylist.get(i).put("scan_state", states.get(i));
                }
                downBatteryAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Counts the rows marked scanned and writes the count into both counters; e.g. 3 of 5 rows
     * scanned gives "记录数3/5".
     */
    private void updateScanCount() {
        List<LinkedTreeMap<String, Object>> mapTwo = downBatteryAdapter.getMyList();
        List<LinkedTreeMap<String, Object>> mapThree = new ArrayList<>();
        for (LinkedTreeMap<String, Object> linkedTreeMap : mapTwo) {
            if (linkedTreeMap.get("scan_state").equals("已扫")) {
                mapThree.add(linkedTreeMap);
            }
        }
        if (txt_sum != null) {
            txt_sum.setText("记录数" + mapThree.size() + "/" + mapTwo.size());
            txt_sumstick.setText("记录数" + mapThree.size() + "/" + mapTwo.size());
        }
        // The all-scanned toast needs at least one row, so an empty order never shows it.
        if (mapThree.size() == mapTwo.size() && mapTwo.size() > 0) {
            ToastUtil.show(this, "条码都已扫完！");
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frameback:
                finish();
                break;
            case R.id.btn_sao:
                // Scanning needs a selected row because scanBattery compares the code against that
                // row.
                if(curPosition==-1){
                    ToastUtil.show(this,"请先选择槽位!");
                }else{
                    Intent intent6 = new Intent(this, CaptureActivity.class);
                    startActivityForResult(intent6, REQ_CODE);
                }
                break;
            case R.id.btn_submit:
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
            case R.id.img_selectpic:
                // The picker starts empty and allows at most 3 photos, matching the three
                // thumbnails. photoPaths keeps the earlier pick until a new one comes back.
                setHeadPicture(new ArrayList<String>(), DownBatteryActivity.this, 3);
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

    private void toSetPicture(int index) {
        // Opens the viewer only if a photo exists for that thumbnail; e.g. with two photos picked,
        // tapping the third thumbnail shows the prompt toast instead.
        if (photoPaths != null && photoPaths.size() > index) {
            PictureConfig config = new PictureConfig.Builder()
                    .setListData(photoPaths)  //集合路径
                    .setPosition(index)   //位置
                    .setIsShowNumber(true)  //是否显示数字
                    .needDownload(true)  //是否有下载显示
                    .setPlacrHolder(R.mipmap.ic_launcher) //占位图
                    .build();
            ImagePagerActivity.startActivity(DownBatteryActivity.this, config);
        } else {
            ToastUtil.show(DownBatteryActivity.this, "请选择图片");
        }
    }
    /**
     * With photos, submitBattery runs only from the upload's success callback. Without photos, the
     * controls are re-enabled first, because submitBattery disables them again only when it
     * actually posts.
     */
    private void submitPic() {
        if (photoPaths != null && photoPaths.size() > 0) {
            uploadPicture(photoPaths);
        }else{
            progressbar.setVisibility(View.GONE);
            btn_submit.setEnabled(true);
            btn_sao.setEnabled(true);
            submitBattery();
        }
    }

    /**
     * The photoPaths parameter shadows the field; it only seeds the picker, and the picked paths
     * come back through onActivityResult.
     */
    public void setHeadPicture(ArrayList<String> photoPaths, Activity activity, int maxSum) {
        FilePickerBuilder.getInstance().setMaxCount(maxSum)
                .setSelectedFiles(photoPaths)
                .setActivityTheme(R.style.AppTheme)
                .pickPhoto(activity);
    }
    /**
     * Accepts the code only if it equals the selected row's batteryCode. A match marks that row
     * scanned and selects the next row; on the last row the selection stays put, e.g. with 4 rows
     * and curPosition 3 it stays 3.
     */
    private void scanBattery(String result){
        List<LinkedTreeMap<String, Object>> mylist = downBatteryAdapter.getMyList();
        // curPosition must be a valid index here; the scan button guards against -1.
        LinkedTreeMap<String,Object> linkedTreeMap = mylist.get(curPosition);
        String batteryCode = (String) linkedTreeMap.get("batteryCode");
        // A row without a batteryCode can't be matched, whatever was scanned.
        if (TextUtils.isEmpty(batteryCode)) {
            ToastUtil.show(this, "二维码为空");
        } else {
            if (batteryCode.equals(result)) {
                linkedTreeMap.put("scan_state", "已扫");
                // The same list is passed back, so this only refreshes what the adapter holds.
                downBatteryAdapter.setNewList(mylist);
                downBatteryAdapter.notifyDataSetChanged();
                if(curPosition<mylist.size()-1){
                    curPosition++;
                    // Adds 2 back because selectRow subtracts the two header rows.
                    selectRow(mylist.get(curPosition), curPosition + 2);
                }else{
                    curPosition = mylist.size()-1;
                    selectRow(mylist.get(curPosition), curPosition + 2);
                }
                updateScanCount();
            } else {
                ToastUtil.show(this, "未扫到此条码");
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's results carry the picked paths in KEY_SELECTED_PHOTOS.
        if (requestCode == FilePickerBuilder.REQUEST_CODE_PHOTO && resultCode == RESULT_OK && null != data) {
            // A new pick replaces the previous selection, and only the first three paths get
            // thumbnails; a thumbnail left without a photo is cleared.
            photoPaths = new ArrayList<>();
            photoPaths.addAll(data.getStringArrayListExtra(FilePickerBuilder.KEY_SELECTED_PHOTOS));
            if (photoPaths.size() > 0) {
                // Each thumbnail decodes the file at full size.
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
        // The scanner's result is read whenever data is present, without checking resultCode.
        if (requestCode == REQ_CODE && null !=data) {
            String result = data.getStringExtra("qrcode_result");
            // This special result from the scanner asks for manual entry; HandwritingActivity's
            // answer comes back under request code 101.
            if (result.equals("手写跳转")) {
                Intent intent = new Intent(this, HandwritingActivity.class);
                startActivityForResult(intent, 101);
                // Returns so that the marker string itself is never matched as a battery code.
                return;
            }
            scanBattery(result);
        }
        if (requestCode == 101 && null !=data) {
            String result = data.getStringExtra("result");
            scanBattery(result);
        }
    }
    /**
     * Re-encodes each picked image into a new file, then posts all of them in one multipart
     * request under "images". Only the success branch for code 0 goes on to submitBattery.
     */
    private void uploadPicture(ArrayList<String> pathlist) {
        upPictureList.clear();
        ArrayList<File> files = new ArrayList<>();
        for (String string : pathlist) {
            // "+" entries are skipped and never uploaded.
            if (!string.equals("+")) {
                // The name is a timestamp followed by the number of files already prepared, so two
                // files made in the same second still differ (…0.jpg, …1.jpg).
                String name = DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)) + (files.size() + ".jpg");
                // mkdirs creates any missing parent folders, and both folders are checked on every
                // pass.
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
                // The picked image is run through getimage and written to filePath by
                // saveBitmapFile; the returned File is what gets uploaded.
                File file = saveBitmapFile(getimage(string), filePath);
                files.add(file);
            }
        }
        PostRequest postRequest = OkGo.post(Network.upload);
        postRequest.addFileParams("images", files);
        postRequest.execute(new XCOCallBack() {
            @Override
            public void onSuccess(String xco, Call call, Response response) {
                Gson gson = new Gson();
                HashMap<String, Object> myMap = gson.fromJson(xco, HashMap.class);
                int code = (int) ((Double) myMap.get("code")).doubleValue();
                // Code 400 shows the message and re-enables the buttons. Code 0 collects the URLs
                // and submits. Any other code shows the message and re-enables the buttons too.
                if (code == 400) {
                    progressbar.setVisibility(View.GONE);
                    String msg = (String) myMap.get("msg");
                    ToastUtil.show(DownBatteryActivity.this, msg);
                    btn_submit.setEnabled(true);
                    btn_sao.setEnabled(true);
                } else if (code == 0) {
                    // On code 0 the URLs are read from data.imageUrls and become the "images"
                    // field of the later battery submit.
                    LinkedTreeMap<String,Object> mapTwo= (LinkedTreeMap<String,Object>) myMap.get("data");
                    List<String> imageUrl= (List<String>) mapTwo.get("imageUrls");
                    upPictureList.addAll(imageUrl);
                    // As without photos, re-enabled first: submitBattery can return on a failed row
                    // check without touching them.
                    progressbar.setVisibility(View.GONE);
                    btn_submit.setEnabled(true);
                    btn_sao.setEnabled(true);
                    submitBattery();
                } else {
                    String msg = (String) myMap.get("msg");
                    ToastUtil.show(DownBatteryActivity.this, msg);
                    progressbar.setVisibility(View.GONE);
                    btn_submit.setEnabled(true);
                    btn_sao.setEnabled(true);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(DownBatteryActivity.this, "" + e.getMessage());
                progressbar.setVisibility(View.GONE);
                btn_submit.setEnabled(true);
                btn_sao.setEnabled(true);
            }
        });
    }
}
