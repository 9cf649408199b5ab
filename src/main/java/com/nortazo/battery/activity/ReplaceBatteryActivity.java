/*
 * Shows the batteries a work order wants replaced, lets the user scan a new code for each row in
 * turn, attach up to three photos, and submit the result. onCreate reads the work order and
 * station ids, builds the list with two headers and a photo footer, then loads the rows from
 * GD119. Each row is a Gson LinkedTreeMap held by the adapter; codes from the scanner or the
 * handwriting screen go through scanBattery, which writes into the row at curPosition and moves
 * the selection to the next row. Submitting uploads any photos first, keeping their URLs in
 * upPictureList, then posts every row to GD121. curPosition indexes the adapter's list and sits
 * two below the ListView position because of the two headers.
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
import com.nortazo.battery.adapter.ReplaceBatteryAdapter;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 更换电池
 */
public class ReplaceBatteryActivity extends BaseActivity implements View.OnClickListener {
    private TextView txt_center;
    private FrameLayout frameback;
    /**
     * Request code for the scanner screen; onActivityResult tells its result apart from the photo
     * picker's code and from 101, which marks the handwriting screen.
     */
    private int REQ_CODE = 1028;
    private int workorderId=0;//工单id
    private int stationId=0;//客户站点id
    private ListView listbattery;
    private ProgressBar progressbar;

    private ReplaceBatteryAdapter replaceBatteryAdapter;
    private LinearLayout invis;
    private Button btn_sao;
    private Button btn_submit;
    private ImageView img_one;
    private ImageView img_two;
    private ImageView img_three;
    private TextView txt_sum;
    private TextView txt_sumstick;

    /**
     * Index of the selected row in the adapter's list, or -1 while no row is selected. onClick
     * refuses to open the scanner at -1. ListView position 2 maps to index 0.
     */
    private int curPosition = -1;

    private TextView img_selectpic;
    /**
     * Null until the photo picker first returns; each picker result replaces the whole list, and
     * submitPic reads it to decide whether to upload.
     */
    private ArrayList<String> photoPaths;
    /**
     * Image URLs returned by the upload request. uploadPicture clears it before each upload, and
     * submitBattery sends it as "images" when it is not empty.
     */
    List<String> upPictureList = new ArrayList<>();
    private TextView txt_newstation;//工单类型
    private TextView txt_bianh;//客户编号
    private TextView txt_servicename;
    private TextView txt_serverdate;
    private TextView txt_remarktext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replacebattery);
        AppManager.getAppManager().addActivity(this);
        // getIntExtra returns 0 when the intent carries no such extra, so both ids default to 0.
        workorderId = getIntent().getIntExtra("workorderId", 0);
        stationId = getIntent().getIntExtra("stationId", 0);

        // initView must run first: the load callback writes into the header views and the adapter
        // that it creates.
        initView();
        getReplaceBattery();
    }

    private void initView() {
        txt_center = (TextView)findViewById(R.id.txt_center);
        txt_center.setText("更换电池");
        listbattery = (ListView) findViewById(R.id.listbattery);
        btn_sao = (Button) findViewById(R.id.btn_sao);
        btn_sao.setOnClickListener(this);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        invis = (LinearLayout) findViewById(R.id.invis);
        txt_sum = (TextView) findViewById(R.id.txt_sum);
        frameback = (FrameLayout)findViewById(R.id.frameback);
        frameback.setOnClickListener(this);

        progressbar = (ProgressBar) findViewById(R.id.progressbar);

        // First header: the work order details that setValueText fills in once the rows arrive.
        View headerView = View.inflate(this, R.layout.upbattery_stickheader, null);
        txt_newstation = (TextView) headerView.findViewById(R.id.txt_newstation);
        txt_bianh = (TextView) headerView.findViewById(R.id.txt_bianh);
        txt_servicename = (TextView) headerView.findViewById(R.id.txt_servicename);
        txt_serverdate = (TextView) headerView.findViewById(R.id.txt_serverdate);
        txt_remarktext = (TextView) headerView.findViewById(R.id.txt_remarktext);
        // Added as not selectable, so taps on it give no row. The two headers shift every row's
        // ListView position up by two.
        listbattery.addHeaderView(headerView, null, false);

        // Second header: a copy of the count line that scrolls with the list, kept in step with
        // txt_sum by updateScanCount.
        View viewReplace = View.inflate(this, R.layout.replacebattery_stickaction, null);
        txt_sumstick = (TextView) viewReplace.findViewById(R.id.txt_sumstick);
        listbattery.addHeaderView(viewReplace, null, false);

        View views = View.inflate(this, R.layout.upbattery_footer, null);
        img_selectpic = (TextView) views.findViewById(R.id.img_selectpic);
        img_selectpic.setOnClickListener(this);
        img_one = (ImageView) views.findViewById(R.id.img_one);
        img_one.setOnClickListener(this);
        img_two = (ImageView) views.findViewById(R.id.img_two);
        img_two.setOnClickListener(this);
        img_three = (ImageView) views.findViewById(R.id.img_three);
        img_three.setOnClickListener(this);

        // Footer with the photo picker and the three thumbnails; it is also not selectable.
        listbattery.addFooterView(views, null, false);

        // The adapter starts empty; getReplaceBattery later swaps in the loaded rows through
        // setNewList.
        List<LinkedTreeMap<String, Object>> list = new ArrayList<>();
        replaceBatteryAdapter = new ReplaceBatteryAdapter(this, list);
        listbattery.setAdapter(replaceBatteryAdapter);

        listbattery.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the first header, so the pinned bar invis is shown once that
                // header has scrolled off and hidden while it is still on screen.
                if (firstVisibleItem >= 1) {
                    invis.setVisibility(View.VISIBLE);
                } else {
                    invis.setVisibility(View.GONE);
                }
            }
        });

        listbattery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The ListView's own adapter counts the headers, so position here includes them
                // and getItem gives the row; selectRow removes the offset.
                selectRow((LinkedTreeMap<String, Object>) adapterView.getAdapter().getItem(position), position);
            }
        });
    }

    public void selectRow(LinkedTreeMap<String, Object> mapTwo, int position) {

        // Takes off the two headers: a tap at ListView position 4 selects row 2. The adapter gets
        // the index and redraws.
        curPosition = position - 2;
        replaceBatteryAdapter.setPosition(curPosition);
        replaceBatteryAdapter.notifyDataSetChanged();
    }


    /**
     * 检查更换的电池码 -- 待更换的电池
     */
    private void getReplaceBattery() {
        // Asks GD119 for the work order's details and its battery rows.
        HashMap<String, Object> map = new HashMap<>();
        map.put("workorderId", workorderId);
        SentPost.sendPost(Network.GD119, map, new StringCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                Gson gson = new Gson();
                // Gson into a HashMap gives nested objects as LinkedTreeMap and every number as
                // Double, which is why the casts below are needed.
                HashMap<String,Object> myMap = gson.fromJson(json, HashMap.class);
                LinkedTreeMap<String, Object> mapTwo = (LinkedTreeMap<String, Object>) myMap.get("data");
                // With no data the list stays empty, curPosition stays -1 and scanning is blocked.
                if(mapTwo!=null){
                    setValueText(mapTwo);
                    List<LinkedTreeMap<String, Object>> linkedTreeMaps = (List<LinkedTreeMap<String, Object>>) mapTwo.get("batterys");
                    for(LinkedTreeMap<String, Object> map:linkedTreeMaps){
                        // Every row starts as unscanned. updateScanCount and submitBattery read this
                        // key from every row, so it must be set before either of them runs.
                        map.put("scan_state","未扫");
                    }
                    replaceBatteryAdapter.setNewList(linkedTreeMaps);
                    replaceBatteryAdapter.notifyDataSetChanged();

                    List<LinkedTreeMap<String, Object>> linkList = replaceBatteryAdapter.getMyList();
                    if (linkList.size() > 0) {
                        // Passing ListView position 2 makes curPosition 0, so scanning starts on
                        // the first row.
                        selectRow(linkList.get(0), 2);
                    }
                    // Shows the starting count, for example 0/5 for five rows.
                    updateScanCount();
                }
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A failed load only shows a toast; the list stays empty.
                ToastUtil.show(ReplaceBatteryActivity.this, "" + e.getMessage());
            }
        });
    }

    /**
     * String concatenation turns a missing key into the text null rather than throwing.
     */
    private void setValueText(LinkedTreeMap<String, Object> mapTwo) {
        txt_newstation.setText(""+mapTwo.get("actTypeStr"));
        txt_bianh.setText(""+mapTwo.get("stationCode"));
        txt_servicename.setText(""+mapTwo.get("servingName"));
        txt_serverdate.setText(""+mapTwo.get("requiredDate"));
        txt_remarktext.setText(""+mapTwo.get("remark"));
    }

    /**
     * Sends the scanned code with the work order and station ids to GD120 and applies the answer
     * to the row selected when the answer arrives.
     */
    private void scanBattery(final String result) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("batteryCode", result);
        map.put("workorderId", workorderId);
        map.put("stationId", stationId);
        SentPost.sendPost(Network.GD120, map, new StringCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                Gson gson = new Gson();
                HashMap<String,Object> myMap = gson.fromJson(json, HashMap.class);
                // The code comes back as a Double, so it is unboxed and narrowed: 0.0 becomes 0.
                int code =(int)((double)(Double)myMap.get("code"));
                List<LinkedTreeMap<String,Object>> mylist = replaceBatteryAdapter.getMyList();
                // The row is looked up before the code is checked, using curPosition at the time
                // of the reply.
                LinkedTreeMap<String, Object> linkedTreeMap = mylist.get(curPosition);
                // Code 0: the battery is known, and its code, id and production date are copied
                // into the row's newBattery fields next to the old values.
                if (code == 0) {
                    LinkedTreeMap<String, Object> chaxinMap = (LinkedTreeMap<String, Object>) myMap.get("data");
                    linkedTreeMap.put("scan_state","已扫");
                    linkedTreeMap.put("newBatteryCode",chaxinMap.get("batteryCode"));
                    linkedTreeMap.put("newBatteryId",chaxinMap.get("id"));
                    linkedTreeMap.put("newProductionDate",chaxinMap.get("productionDate"));

                    replaceBatteryAdapter.setNewList(mylist);
                    replaceBatteryAdapter.notifyDataSetChanged();
                    // Moves on to the next row, or stays on the last. With three rows, index 0
                    // becomes 1 (ListView position 3), while index 2 stays 2.
                    if(curPosition < mylist.size()-1){
                        curPosition = curPosition+1;
                        selectRow(mylist.get(curPosition),curPosition+2);
                    }else{
                        curPosition =  mylist.size()-1;
                        selectRow(mylist.get(curPosition),curPosition+2);
                    }
                    // Recounts after the row has changed, which can raise the all-scanned toast.
                    updateScanCount();
                }else if(code == 400){
                    linkedTreeMap.put("scan_state","已扫");
                    linkedTreeMap.put("newBatteryCode",result);

                    replaceBatteryAdapter.setNewList(mylist);
                    replaceBatteryAdapter.notifyDataSetChanged();

                    if(curPosition < mylist.size()-1){
                        curPosition = curPosition+1;
                        selectRow(mylist.get(curPosition),curPosition+2);
                    }else{
                        curPosition =  mylist.size()-1;
                        selectRow(mylist.get(curPosition),curPosition+2);
                    }
                    updateScanCount();
                }else{
                    // Any other code shows the server message and leaves both the row and the
                    // selection unchanged.
                    ToastUtil.show(ReplaceBatteryActivity.this, "" + myMap.get("msg"));
                }

            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(ReplaceBatteryActivity.this, "" + e.getMessage());
            }
        });
    }

    /**
     * Counts the rows whose marker is the scanned one and writes scanned/total to both count
     * labels, for example 2/5.
     */
    private void updateScanCount() {
        List<LinkedTreeMap<String, Object>> mapTwo = replaceBatteryAdapter.getMyList();
        List<LinkedTreeMap<String, Object>> mapThree = new ArrayList<>();
        for (LinkedTreeMap<String, Object> mapOne : mapTwo) {
            String scan_state =  (String)mapOne.get("scan_state");
            if (scan_state.equals("已扫")) {
                mapThree.add(mapOne);
            }
        }
        // txt_sum is looked up in initView; the check keeps a call before that from reaching the
        // labels.
        if (null != txt_sum) {
            txt_sum.setText("记录数" + mapThree.size() + "/" + mapTwo.size());
            txt_sumstick.setText("记录数" + mapThree.size() + "/" + mapTwo.size());
        }
        // The toast appears only when every row is scanned and at least one row exists, so an
        // empty list never triggers it.
        if (mapThree.size() == mapTwo.size() &&  mapTwo.size() > 0) {
            ToastUtil.show(this, "条码都已扫完！");
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sao:
                // curPosition stays -1 until rows have loaded, so this also stops scanning an
                // empty list.
                if(curPosition == -1){
                    ToastUtil.show(ReplaceBatteryActivity.this,"请先选择槽位!");
                    return;
                }
                Intent intent = new Intent(this, CaptureActivity.class);
                // The scanned text comes back in onActivityResult under REQ_CODE.
                startActivityForResult(intent, REQ_CODE);
                break;
            case R.id.btn_submit:
                // The callback runs when the dialog confirms; the value it passes is not used
                // here.
                final SubmitDialog replyDialog = new SubmitDialog(this, new CallBackInterface() {
                    @Override
                    public void callBackFunction(String value) {
                        // Both buttons stay disabled while a submit is in progress, to block a
                        // second submit or scan. They are enabled again when the upload or the
                        // submit has answered.
                        progressbar.setVisibility(View.VISIBLE);
                        btn_submit.setEnabled(false);
                        btn_sao.setEnabled(false);
                        // submitPic either uploads the photos first or goes straight to
                        // submitBattery.
                        submitPic();
                    }
                });
                replyDialog.show();

                break;


            case R.id.frameback:
                finish();
                break;
            case R.id.img_one:
                // The three thumbnails open the viewer at indexes 0, 2 and 1 in the cases below.
                toSetPicture(0);
                break;
            case R.id.img_selectpic:
                // Each time, the picker opens with an empty preselection and a limit of three
                // photos. photoPaths keeps the earlier pick until a new one comes back.
                setHeadPicture(new ArrayList<String>(), this, 3);
                break;
            case R.id.img_three:
                toSetPicture(2);
                break;
            case R.id.img_two:
                toSetPicture(1);
                break;

            default:
                break;
        }
    }

    private void toSetPicture(int index) {
        // Preview indexes 0 to 2 match img_one to img_three. Without a photo there the user
        // is prompted to pick photos.
        if (null != photoPaths && photoPaths.size() > index) {
            // The viewer gets every picked photo and opens at the tapped index, so the user can
            // swipe to the others.
            PictureConfig builders = new PictureConfig.Builder()
                    .setListData(photoPaths)//图片数据List<String> list
                    .setPosition(index)//图片放大的位置
                    .setIsShowNumber(true)//是否显示数字indicator
                    .needDownload(true)//是否显示下载按钮
                    .setPlacrHolder(R.mipmap.ic_launcher)//占位图，加载中显示
                    .build();
            ImagePagerActivity.startActivity(ReplaceBatteryActivity.this, builders);
        } else {
            ToastUtil.show(ReplaceBatteryActivity.this, "请选择图片");
        }
    }


    /**
     *
     *  更新电池接口
     */
    private void submitBattery() {
        // Checks the rows in list order and stops at the first one that fails, naming it in the
        // toast.
        List<LinkedTreeMap<String, Object>> mylist = replaceBatteryAdapter.getMyList();
        for(LinkedTreeMap<String, Object> linkedTreeMap:mylist){
            String groupCode = (String)linkedTreeMap.get("groupCode");
            // The slot number arrives as a Double, so 3.0 is narrowed to 3 for the message.
            int slot =(int) (double) (Double)linkedTreeMap.get("slot");
            String scan_state = (String)linkedTreeMap.get("scan_state");
            // The isEmpty check lets a row with no marker at all pass this test.
            if(!TextUtils.isEmpty(scan_state) && scan_state.equals("未扫")){
                ToastUtil.show(ReplaceBatteryActivity.this,"请扫描"+groupCode+" "+slot+"的条码");
                return;
            }
            // Each row also needs non-empty batteryCode and productionDate values as loaded or set
            // on it.
            String batteryCode = (String)linkedTreeMap.get("batteryCode");
            if(TextUtils.isEmpty(batteryCode)){
                ToastUtil.show(ReplaceBatteryActivity.this,"请扫描新条码");
                return;
            }
            String productionDate = (String)linkedTreeMap.get("productionDate");
            if(TextUtils.isEmpty(productionDate)){
                ToastUtil.show(ReplaceBatteryActivity.this,"请选择出厂时间");
                return;
            }
        }
        // scan_state is only used on this screen, so it is removed once every row has passed.
        final List<Object> states = new ArrayList<>();
        for(LinkedTreeMap<String, Object> linkedTreeMap:mylist){
            states.add(linkedTreeMap.remove("scan_state"));
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("workorderId", workorderId);
        map.put("stationId",stationId);
        // The rows are posted as they stand, including the newBattery fields written by
        // scanBattery.
        map.put("batterys", mylist);
        // Images are sent only when an upload returned URLs.
        if (null != upPictureList && upPictureList.size() > 0) {
            map.put("images", upPictureList);
        }

        // The controls stay off while the rows are posted, so the order can't be sent twice.
        progressbar.setVisibility(View.VISIBLE);
        btn_submit.setEnabled(false);
        btn_sao.setEnabled(false);
        SentPost.sendPost(Network.GD121, map, new StringCallback() {
            @Override
            public void onSuccess(String json, Call call, Response response) {
                Gson gson = new Gson();
                HashMap<String,Object> myMap = gson.fromJson(json, HashMap.class);
                // The controls are enabled again as soon as an answer arrives, whatever its code.
                progressbar.setVisibility(View.GONE);
                btn_submit.setEnabled(true);
                btn_sao.setEnabled(true);
                int code =(int)((double)(Double)myMap.get("code"));
                // Code 0 shows the server message, opens NoticeActivity with the H5041 address and
                // closes this screen.
                if (code == 0) {
                    String msg =(String)myMap.get("msg");
                    ToastUtil.show(ReplaceBatteryActivity.this, msg);
                    Intent intent2 = new Intent(ReplaceBatteryActivity.this, NoticeActivity.class);
                    intent2.putExtra("myUrl", Network.H5041);
                    startActivity(intent2);
                    finish();
                } else {
                    String msg =(String)myMap.get("msg");
                    ToastUtil.show(ReplaceBatteryActivity.this, msg);
                    // A refused submit puts the markers back, so the rows can be scanned again.
                    for (int i = 0; i < mylist.size(); i++) {
                        mylist.get(i).put("scan_state", states.get(i));
                    }
                    replaceBatteryAdapter.notifyDataSetChanged();
                }

            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(ReplaceBatteryActivity.this, "" + e.getMessage());
                // A failed request gives back the controls and the markers, so it can be tried again.
                progressbar.setVisibility(View.GONE);
                btn_submit.setEnabled(true);
                btn_sao.setEnabled(true);
                for (int i = 0; i < mylist.size(); i++) {
                    mylist.get(i).put("scan_state", states.get(i));
                }
                replaceBatteryAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Opens the photo picker with a limit and a preselection; the chosen paths return in
     * onActivityResult under REQUEST_CODE_PHOTO.
     */
    public void setHeadPicture(ArrayList<String> photoPaths, Activity activity, int maxSum) {
        FilePickerBuilder.getInstance().setMaxCount(maxSum)
                .setSelectedFiles(photoPaths).setActivityTheme(R.style.AppTheme)
                .pickPhoto(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Up to three selected photos are decoded and previewed in
        // picker order; a thumbnail left without a photo is cleared.
        if (requestCode == FilePickerBuilder.REQUEST_CODE_PHOTO && resultCode == RESULT_OK && data != null) {
            // A new list replaces the earlier pick, so photoPaths holds just the latest selection.
            photoPaths = new ArrayList<>();

            photoPaths.addAll(data.getStringArrayListExtra(FilePickerBuilder.KEY_SELECTED_PHOTOS));

            if (photoPaths.size() > 0) {
                // Each preview is decoded from the file path at the file's own size.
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
        // The scanner returns a special text when the user chooses to type the code; that opens
        // the handwriting screen under 101, and any other text is treated as the battery code.
        if (requestCode == REQ_CODE && data != null) {
            String msg = data.getStringExtra("qrcode_result");
            if (msg.equals("手写跳转")) {
                Intent intent = new Intent(ReplaceBatteryActivity.this, HandwritingActivity.class);
                startActivityForResult(intent, 101);
            }else{
                scanBattery(msg);
            }
        }
        // A code typed on the handwriting screen comes back in the "result" extra and goes through
        // the same scanBattery call.
        if (requestCode == 101 && data != null) {
            String msg = data.getStringExtra("result");
            scanBattery(msg);
        }

    }

    /**
     * 判断是否有图片
     */
    private void submitPic() {
        //如果有图片就上传
        if (null != photoPaths && photoPaths.size() > 0) {
                // The upload callback goes on to submitBattery only when the upload succeeds.
                uploadPicture(photoPaths);
        } else {
            progressbar.setVisibility(View.GONE);
            // With no photos there is nothing to upload, so the buttons are enabled again and
            // the rows are submitted straight away.
            btn_submit.setEnabled(true);
            btn_sao.setEnabled(true);
            submitBattery();
        }
    }


    /**
     * 上传图片
     */
    private void uploadPicture(ArrayList<String> pathlist) {
        // Cleared so URLs from an earlier attempt are not sent again with this one.
        upPictureList.clear();

        ArrayList<File> files = new ArrayList<>();
        for (String path : pathlist) {
            // Entries equal to "+" are skipped and produce no file.
            if(path.equals("+")){
                continue;
            }
            // Timestamp plus the number of files so far: the second saved photo ends in 1.jpg.
            // Counting files rather than paths keeps a skipped "+" from leaving a gap.
            String name = DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)) + (files.size() + ".jpg");

            // Both folders under external storage are created on demand before a file is written
            // into them.
            String dir = Environment.getExternalStorageDirectory() + "/battery";
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            String tempPath = dir + "/teamLogo/";
            File fbTempFile = new File(tempPath);
            if (!fbTempFile.exists()) {
                fbTempFile.mkdirs();
            }

            String filePath = tempPath + name;

            // Each photo is loaded through getimage and written to filePath by saveBitmapFile; the
            // returned File is what gets uploaded.
            Bitmap bitmap = getimage(path);
            File file = saveBitmapFile(bitmap, filePath);
            files.add(file);
        }

        // All files go in one request to Network.upload under the "images" field.
        OkGo.post(Network.upload)
                .addFileParams("images", files)
                .execute(new XCOCallBack() {
                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        Gson gson = new Gson();
                        HashMap<String, Object> myMap = gson.fromJson(json, HashMap.class);
                        int code = (int) ((double) (Double) myMap.get("code"));
                        // Code 400 gives back the controls and shows the message; the rows are not
                        // submitted.
                        if(code == 400){
                            progressbar.setVisibility(View.GONE);
                            btn_submit.setEnabled(true);
                            btn_sao.setEnabled(true);
                            String msg = (String) myMap.get("msg");
                            ToastUtil.show(ReplaceBatteryActivity.this, msg);
                        }else if (code == 0) {
                            LinkedTreeMap<String, Object> mapData = (LinkedTreeMap<String, Object>) myMap.get("data");
                            List<String> imageUrl = (List<String>) mapData.get("imageUrls");
                            upPictureList.addAll(imageUrl);
                            // As without photos, re-enabled first: submitBattery can return on a failed row
                            // check without touching them.
                            progressbar.setVisibility(View.GONE);
                            btn_submit.setEnabled(true);
                            btn_sao.setEnabled(true);
                            submitBattery();

                        } else {
                            // Any other code shows the message and gives back the controls without
                            // submitting.
                            String msg = (String) myMap.get("msg");
                            ToastUtil.show(ReplaceBatteryActivity.this, msg);
                            progressbar.setVisibility(View.GONE);
                            btn_submit.setEnabled(true);
                            btn_sao.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A failed upload gives back the controls; the photos stay picked, so
                        // submitting again uploads them again.
                        super.onError(call, response, e);
                        ToastUtil.show(ReplaceBatteryActivity.this, "" + e.getMessage());
                        progressbar.setVisibility(View.GONE);
                        btn_submit.setEnabled(true);
                        btn_sao.setEnabled(true);
                    }
                });
    }
}
