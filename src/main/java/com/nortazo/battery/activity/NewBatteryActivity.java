/*
 * Lets the user fill a work order's battery rows by scanning or typing a code for the selected
 * row, attach up to three photos, and submit the result. onCreate reads workorderId and stationId
 * from the intent, and getBattery loads the rows into NewBatteryAdapter, marks them unscanned and
 * selects the first. Scanner and handwriting results come back through onActivityResult to
 * scanBattery, which rejects duplicates, posts the code, fills the selected row and moves the
 * selection on. Submit goes through a confirmation dialog to submitPic, which uploads photos first
 * when there are any, then submitBattery posts every row with the returned image URLs. The
 * adapter's list and curPosition are the state these steps share.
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
import com.nortazo.battery.adapter.NewBatteryAdapter;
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

public class NewBatteryActivity extends BaseActivity implements View.OnClickListener{

    private ListView listbattery;
    private Button btn_sao;
    /**
     * Shown while the list header has scrolled off the top and hidden while the header is the
     * first visible item; the scroll listener in initView switches it.
     */
    private LinearLayout invis;
    private TextView txt_center;
    private FrameLayout frameback;
    /**
     * Written by updateScanCount with the count of scanned rows over the total row count.
     */
    private TextView txt_sum;
    //提交
    private Button btn_submit;
    /**
     * Visible from the moment a submit is confirmed until the upload or the battery post finishes
     * or fails.
     */
    private ProgressBar progressbar;

    /**
     * Owns the row list; getMyList returns the list that getBattery, scanBattery, updateScanCount
     * and submitBattery all read and change in place.
     */
    private NewBatteryAdapter newBatteryAdapter;
    //图片
    private TextView img_selectpic;
    private ImageView img_one;
    private ImageView img_two;
    private ImageView img_three;

    /**
     * Paths from the last photo pick, or null before any pick; it feeds the three previews,
     * toSetPicture and submitPic.
     */
    private ArrayList<String> photoPaths;

    /**
     * Request code for the scanner; handwriting input returns under 101 and the photo picker under
     * FilePickerBuilder.REQUEST_CODE_PHOTO.
     */
    private int REQ_CODE = 1028;
    /**
     * Both ids come from the starting intent, default to 0, and go with every request to the GD
     * endpoints.
     */
    int workorderId = 0;
    int stationId = 0;

    /**
     * Zero-based index of the selected row in the adapter's list, or -1 when none is selected; the
     * list position is one higher because of the header view.
     */
    private int curPosition = -1;

    /**
     * Image URLs returned by uploadPicture; cleared when an upload starts and sent as "images"
     * only when not empty.
     */
    List<String > upPictureList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ativity_newbattery);
        AppManager.getAppManager().addActivity(this);
        //接收咋们之前传递进来的从后台拿到的数据
        workorderId = getIntent().getIntExtra("workorderId",0);
        stationId = getIntent().getIntExtra("stationId",0);
        // initView must run before getBattery, because the request's callback fills the adapter
        // and writes to txt_sum.
        initView();
        //获取到条码！
        getBattery();
    }

    /**
     * Finds the views, adds a header above the rows and a footer with the photo controls below
     * them, and wires the click and scroll listeners.
     */
    private void initView() {
        listbattery = (ListView)findViewById(R.id.listbattery);
        btn_sao = (Button)findViewById(R.id.btn_sao);
        btn_sao.setOnClickListener(this);

        btn_submit = (Button)findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        invis = (LinearLayout)findViewById(R.id.invis);
        txt_center = (TextView)findViewById(R.id.txt_center);
        txt_center.setText("新增电池信息");
        frameback = (FrameLayout)findViewById(R.id.frameback);
        frameback.setOnClickListener(this);
        txt_sum = (TextView)findViewById(R.id.txt_sum);
        progressbar = (ProgressBar)findViewById(R.id.progressbar);

        View stickaction = View.inflate(this,R.layout.upbattery_stickaction,null);
        // With the header added, list position 0 is the header, so the row at index i of the
        // adapter's list sits at list position i+1.
        listbattery.addHeaderView(stickaction);
        View footer = View.inflate(this,R.layout.upbattery_footer,null);
        img_selectpic = (TextView)footer.findViewById(R.id.img_selectpic); // 选择图片
        img_selectpic.setOnClickListener(this);
        img_one = (ImageView)footer.findViewById(R.id.img_one);
        img_one.setOnClickListener(this);
        img_two = (ImageView)footer.findViewById(R.id.img_two);
        img_two.setOnClickListener(this);
        img_three = (ImageView)footer.findViewById(R.id.img_three);
        img_three.setOnClickListener(this);
        // The footer is added as not selectable, so taps on it never reach the item click
        // listener; only its own buttons respond.
        listbattery.addFooterView(footer, null, false);

        // The list starts empty; getBattery replaces it with the fetched rows.
        List<LinkedTreeMap<String,Object>> list = new ArrayList<>();  //条码容装
        newBatteryAdapter = new NewBatteryAdapter(this,list);
        listbattery.setAdapter(newBatteryAdapter);

        listbattery.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(firstVisibleItem >= 1){
                    invis.setVisibility(View.VISIBLE);
                }else{
                    invis.setVisibility(View.GONE);
                }
            }
        });
        //listbattery item click
        listbattery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // position counts the header; tapping the header itself gives position 0, which
                // selectRow turns into curPosition -1, the no-selection state.
                selectRow((LinkedTreeMap<String, Object>) parent.getAdapter().getItem(position), position);
            }
        });
    }

    /**
     * Turns a list position into a row index by subtracting the header; for example position 3
     * selects index 2. The selection depends only on position, and the adapter is redrawn to show
     * it.
     */
    public void selectRow(LinkedTreeMap<String,Object> mapTwo, int position) {
        curPosition = position-1;
        newBatteryAdapter.setPosition(curPosition);
        newBatteryAdapter.notifyDataSetChanged();
    }

    //getBattery
    private void getBattery() {
        // Both ids go to the GD110 endpoint, which answers with the work order's rows.
        HashMap<String,Object> map = new HashMap<>();
        map.put("workorderId",workorderId);
        map.put("stationId",stationId);
        SentPost.sendPost(Network.GD110, map, new StringCallback() {
            @Override
            public void onSuccess(String xco, Call call, Response response) {
                Gson gson = new Gson();
                // Gson maps this JSON into plain Java types: numbers become Double, objects
                // LinkedTreeMap and arrays lists, hence the double-to-int cast of code.
                HashMap<String,Object> myMap = gson.fromJson(xco,HashMap.class);
                int code  = (int)((double)myMap.get("code"));
                switch (code) {
                    case 0:
                        List<LinkedTreeMap<String,Object>> mapTwo = (List<LinkedTreeMap<String,Object>>)myMap.get("data");
                        if(mapTwo != null){
                            for (LinkedTreeMap<String,Object> map:mapTwo) {
                                // Every fetched row starts as unscanned; updateScanCount counts only
                                // rows marked as scanned.
                                map.put("scan_state","未扫");
                            }
                            // The fetched list replaces the adapter's list, so it is read back
                            // through getMyList before a row is selected.
                            newBatteryAdapter.setNewList(mapTwo);
                            newBatteryAdapter.notifyDataSetChanged();
                            List<LinkedTreeMap<String,Object>> linkList = newBatteryAdapter.getMyList();
                            if(linkList.size()>0){
                                // Position 1 is the first row after the header, so curPosition
                                // becomes 0.
                                selectRow(linkList.get(0),1);
                            }

                            //更新
                            updateScanCount();
                        }
                        break;
                    default:
                        String msg = (String) myMap.get("msg");
                        // Concatenating with an empty string shows the text null instead of
                        // failing when the response has no msg.
                        ToastUtil.show(NewBatteryActivity.this,""+msg);
                        break;
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(NewBatteryActivity.this,""+e.getMessage());
            }
        });
    }


    //updateScanCount
    private void updateScanCount() {
        List<LinkedTreeMap<String,Object>> mapTwo = newBatteryAdapter.getMyList();
        List<LinkedTreeMap<String,Object>> mapThree = new ArrayList<>();
        for (LinkedTreeMap<String,Object> linkedTreeMap:mapTwo) {
            String scan_state = (String)linkedTreeMap.get("scan_state");
            if("已扫".equals(scan_state)){
                mapThree.add(linkedTreeMap);
            }
        }
        if(txt_sum != null){
            txt_sum.setText("记录数"+mapThree.size()+"/"+mapTwo.size());
        }
        if(mapThree.size() == mapTwo.size() && mapTwo.size() > 0){
            ToastUtil.show(this,"条码都已扫完！");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sao:
                // A scan always fills the selected row, so the scanner opens only after a row has
                // been chosen.
                if(curPosition == -1){
                    ToastUtil.show(this,"请先选择槽位!");
                }else {
                    Intent captureIntent = new Intent(this, CaptureActivity.class);
                    // The scanned text returns to onActivityResult under REQ_CODE.
                    startActivityForResult(captureIntent, REQ_CODE);
                }
                break;
            case R.id.btn_submit:
                //提交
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
            case R.id.frameback:
                // Closes this screen without sending anything.
                finish();
                break;
            case R.id.img_one:
                // The three previews map to indices 0, 1 and 2 of photoPaths.
                toSetPicture(0);
                break;
            case R.id.img_selectpic:
                // Each pick starts from an empty selection with at most 3 photos, one for each
                // preview image. photoPaths keeps the earlier pick until a new one comes back.
                setHeadPicture(new ArrayList<String>(),this,3);
                break;
            case R.id.img_three:
                toSetPicture(2);
                break;
            case R.id.img_two:
                toSetPicture(1);
                break;
        }
    }

    /**
     * Opens the picture viewer on photoPaths at the tapped index only if that photo exists; with
     * two photos, tapping the third preview (index 2) shows a toast instead.
     */
    private void toSetPicture(int index) {
        if(photoPaths != null && photoPaths.size()>index){
            PictureConfig config = new PictureConfig.Builder().setListData(photoPaths).setPosition(index).setIsShowNumber(true).needDownload(true).setPlacrHolder(R.mipmap.ic_launcher).build();
            ImagePagerActivity.startActivity(this,config);
        }else{
            ToastUtil.show(this,"请选择图片");
        }
    }

    /**
     * Refuses a code already held by any row, so the same battery can't fill two rows. Otherwise
     * it posts the code to GD111 and, on code 0 or 400, fills the row at curPosition and moves the
     * selection on.
     */
    private void scanBattery(final String result) {
        final List<LinkedTreeMap<String,Object>> mylist = newBatteryAdapter.getMyList();
        // 条码数据
        for (LinkedTreeMap<String,Object> map:mylist){
            String batteryCode = (String) map.get("batteryCode");
            if(!TextUtils.isEmpty(batteryCode) && batteryCode.equals(result)){
                ToastUtil.show(this,"电池中有相同条码!");
                return;
            }
        }
        HashMap<String,Object> map = new HashMap<>();
        map.put("batteryCode",result);
        map.put("workorderId",workorderId);
        map.put("stationId",stationId);
        SentPost.sendPost(Network.GD111, map, new StringCallback() {
            @Override
            public void onSuccess(String xco, Call call, Response response) {
                Gson gson = new Gson();
                HashMap<String,Object> myMap = gson.fromJson(xco,HashMap.class);
                // The list and curPosition are read when the response arrives, so the row filled
                // is the one selected at that moment.
                final List<LinkedTreeMap<String,Object>> mylist = newBatteryAdapter.getMyList();
                final LinkedTreeMap<String,Object> linkedTreeMap = mylist.get(curPosition);
                int code = (int)((double)myMap.get("code"));
                if(code == 0){
                    // 代表查询成功
                    LinkedTreeMap<String,Object> chaxinMap = (LinkedTreeMap<String,Object>)myMap.get("data");
                    linkedTreeMap.put("scan_state","已扫");
                    linkedTreeMap.put("batteryCode",chaxinMap.get("batteryCode"));
                    linkedTreeMap.put("productionDate",chaxinMap.get("productionDate"));
                    linkedTreeMap.put("batteryId",chaxinMap.get("id"));

                    newBatteryAdapter.setNewList(mylist);
                    newBatteryAdapter.notifyDataSetChanged();
                    // Moves to the next row, or stays on the last one; with 4 rows and curPosition
                    // 1 it becomes 2, and selectRow gets position 3, which maps back to 2. At
                    // index 3 it stays at 3.
                    if(curPosition < mylist.size()-1){
                        curPosition += 1;
                        selectRow(mylist.get(curPosition),curPosition+1);
                    }else{
                        curPosition = mylist.size()-1;
                        selectRow(mylist.get(curPosition),curPosition+1);
                    }
                    updateScanCount();
                }else if( code== 400 ){
                    // 代表无需添加
                    linkedTreeMap.put("scan_state","已扫");
                    linkedTreeMap.put("batteryCode",result);

                    newBatteryAdapter.setNewList(mylist);
                    newBatteryAdapter.notifyDataSetChanged();

                    if(curPosition < mylist.size()-1){
                        curPosition += 1;
                        selectRow(mylist.get(curPosition),curPosition+1);
                    }else{
                        curPosition = mylist.size()-1;
                        selectRow(mylist.get(curPosition),curPosition+1);
                    }
                    updateScanCount();
                }else{
                    //输出报错！
                    ToastUtil.show(NewBatteryActivity.this, "" + myMap.get("msg"));
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(NewBatteryActivity.this,""+e.getMessage());
            }
        });

    }

    //submitPic
    private void submitPic(){
        // With photos, submitBattery runs only after a successful upload. Without photos it runs
        // at once. Either way it keeps the controls off until its request completes.
        if(photoPaths != null && photoPaths.size()>0){
            // uploadPicture leaves the controls off on success and calls submitBattery itself.
            uploadPicture(photoPaths);
        }else{
            progressbar.setVisibility(View.GONE);
            btn_submit.setEnabled(true);
            btn_sao.setEnabled(true);
            submitBattery();
        }
    }
    //submit
    private void submitBattery(){
        // The adapter's own list is sent as "batterys", with the rows as they stand after the
        // markers are removed.
        List<LinkedTreeMap<String,Object>> mylist = newBatteryAdapter.getMyList();
        // scan_state is a local marker, so it is removed from each row before the rows are sent as
        // "batterys"; a refused or failed submit puts it back.
        final List<Object> states = new ArrayList<>();
        // states gets one entry per row in list order, null where a row had no marker, so
        // states.get(i) restores row i in both callbacks.
        for (LinkedTreeMap<String,Object> linkedTreeMap:mylist) {
            String groupCode = (String)linkedTreeMap.get("groupCode");
            int slot = (int)((double)linkedTreeMap.get("slot"));
            states.add(linkedTreeMap.remove("scan_state"));
        }

        HashMap<String,Object> map = new HashMap<>();
        map.put("workorderId",workorderId);
        map.put("stationId",stationId);
        map.put("batterys",mylist);
        // The key is left out when there are no uploaded URLs.
        if(upPictureList != null && upPictureList.size()>0){
            map.put("images",upPictureList);
        }
        // The controls stay off while the rows are posted, so the order can't be sent twice.
        progressbar.setVisibility(View.VISIBLE);
        btn_submit.setEnabled(false);
        btn_sao.setEnabled(false);
        SentPost.sendPost(Network.GD112, map, new StringCallback() {
            @Override
            public void onSuccess(String xco, Call call, Response response) {
                Gson gson = new Gson();
                HashMap<String,Object> myMap = gson.fromJson(xco,HashMap.class);
                progressbar.setVisibility(View.GONE);
                btn_submit.setEnabled(true);
                btn_sao.setEnabled(true);
                int code = (int)((double)myMap.get("code"));
                if(code == 0){
                    String msg = (String) myMap.get("msg");
                    ToastUtil.show(NewBatteryActivity.this, msg);
                    // On success the notice page opens with the H5041 URL and this screen
                    // finishes, so going back does not return to the submitted order.
                    Intent intent = new Intent(NewBatteryActivity.this,NoticeActivity.class);
                    intent.putExtra("myUrl",Network.H5041);
                    startActivity(intent);
                    finish();
                }else{
                    String msg = (String) myMap.get("msg");
                    ToastUtil.show(NewBatteryActivity.this,""+msg);
                    // A refused submit puts the markers back, so the rows can be scanned again.
                    for (int i = 0; i < mylist.size(); i++) {
                        mylist.get(i).put("scan_state", states.get(i));
                    }
                    newBatteryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(NewBatteryActivity.this,""+e.getMessage());
                // A failed request gives back the controls and the markers, so it can be tried again.
                progressbar.setVisibility(View.GONE);
                btn_submit.setEnabled(true);
                btn_sao.setEnabled(true);
                for (int i = 0; i < mylist.size(); i++) {
                    mylist.get(i).put("scan_state", states.get(i));
                }
                newBatteryAdapter.notifyDataSetChanged();
            }
        });

    }


    //需要对头像的上传进行一个图片选择选择,,,,,,,,选择头像
    public void setHeadPicture(ArrayList<String> photoPaths, Activity activity,int maxSum) {
        FilePickerBuilder.getInstance()
                .setMaxCount(maxSum) //图片选择张数上限
                .setSelectedFiles(photoPaths) //已选择文件路劲
                .setActivityTheme(R.style.AppTheme)  //主题样式！
                .pickPhoto(activity);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three request codes are checked one after another, each with its own guard, so only
        // the matching block runs for a given result.
        super.onActivityResult(requestCode, resultCode, data);

        // A new pick replaces the whole previous selection. Only the first three paths are decoded
        // into the previews; a preview left without a photo is cleared.
        if((requestCode == FilePickerBuilder.REQUEST_CODE_PHOTO) && resultCode == Activity.RESULT_OK && data != null ){
            photoPaths = new ArrayList<>();
            // Copying into a fresh list means the previous pick is dropped rather than extended.
            photoPaths.addAll(data.getStringArrayListExtra(FilePickerBuilder.KEY_SELECTED_PHOTOS));
            if(photoPaths.size()>0){
                // Each preview decodes the file at full size straight from its path.
                Bitmap bm = BitmapFactory.decodeFile(photoPaths.get(0));
                img_one.setImageBitmap(bm);
            }
            if(photoPaths.size()>1){
                Bitmap bm = BitmapFactory.decodeFile(photoPaths.get(1));
                img_two.setImageBitmap(bm);
            }else{
                img_two.setImageBitmap(null);
            }
            if(photoPaths.size()>2){
                Bitmap bm = BitmapFactory.decodeFile(photoPaths.get(2));
                img_three.setImageBitmap(bm);
            }else{
                img_three.setImageBitmap(null);
            }
        }
        // A scan result normally goes to scanBattery; one particular result text from the scanner
        // instead opens HandwritingActivity under request code 101 and stops here.
        if (requestCode == REQ_CODE && data!=null){
            String result = data.getStringExtra("qrcode_result");
            if(result.equals("手写跳转")){
                Intent intent = new Intent(this,HandwritingActivity.class);
                startActivityForResult(intent,101);
                return;
            }
            scanBattery(result);
        }
        // A handwritten code takes the same scanBattery path as a scanned one.
        if (requestCode == 101 && data != null){
            //如果是手写返回的内容
            String result = data.getStringExtra("result");
            scanBattery(result);
        }
    }

    /**
     * Writes each picked photo, after getimage and saveBitmapFile, to a file under the
     * battery/teamLogo folder on external storage, then sends all files in one multipart post as
     * "images". The upload result decides whether submitBattery runs.
     */
    private void uploadPicture(ArrayList<String> pathlist) {
        upPictureList.clear();
        ArrayList<File> files = new ArrayList<>();
        for (String path:pathlist) {
            // A "+" entry is skipped and adds nothing to files, so it does not use up a file
            // number.
            if(!path.equals("+")){
                // The name is a timestamp followed by the count of files so far; the third saved
                // photo gets the timestamp plus 2.jpg.
                String name = DateFormat.format("yyyyMMddhhmmss", Calendar.getInstance(Locale.CHINA)) + (files.size() + ".jpg");
                // Both folders are created when missing, before the file is written into the inner
                // one.
                String one = Environment.getExternalStorageDirectory() + "/battery";
                File oneFile = new File(one);
                if (!oneFile.exists()) {
                    oneFile.mkdirs();
                }
                //////teamLogo
                String two = one + "/teamLogo/";
                File twoFile = new File(two);
                if (!twoFile.exists()) {
                    twoFile.mkdirs();
                }
                String filePath = two + name;
                File file = saveBitmapFile(getimage(path),filePath);
                files.add(file);
            }
        }
        // All saved files go under the single field "images" in one request.
        PostRequest postRequest = OkGo.post(Network.upload);
        postRequest.addFileParams("images", files);
        postRequest.execute(new XCOCallBack() {
            @Override
            public void onSuccess(String xco, Call call, Response response) {
                Gson gson = new Gson();
                HashMap<String,Object> myMap = gson.fromJson(xco,HashMap.class);
                int code = (int)((double)myMap.get("code"));
                // 400 and any other failing code show the message and restore the buttons. 0 stores
                // the returned URLs and starts the battery submit.
                if(code == 400){
                    String msg = (String) myMap.get("msg");
                    ToastUtil.show(NewBatteryActivity.this, msg);
                    progressbar.setVisibility(View.GONE);
                    btn_submit.setEnabled(true);
                    btn_sao.setEnabled(true);
                }else if(code == 0){
                    LinkedTreeMap<String,Object> mapTwo = (LinkedTreeMap<String,Object>)myMap.get("data");
                    List<String> imageUrl = (List<String>) mapTwo.get("imageUrls");
                    // The URLs are added to the list cleared at the start of this upload, so
                    // submitBattery sends only this upload's images.
                    upPictureList.addAll(imageUrl);
                    //可以开始上传电池
                    submitBattery();
                }else{
                    String msg = (String) myMap.get("msg");
                    ToastUtil.show(NewBatteryActivity.this, msg);
                    progressbar.setVisibility(View.GONE);
                    btn_submit.setEnabled(true);
                    btn_sao.setEnabled(true);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(NewBatteryActivity.this,""+e.getMessage());
                progressbar.setVisibility(View.GONE);
                btn_submit.setEnabled(true);
                btn_sao.setEnabled(true);
            }
        });
    }

}
