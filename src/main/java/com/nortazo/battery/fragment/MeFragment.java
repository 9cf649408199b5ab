/*
 * Shows the logged-in user's name and status and routes the page's menu entries to web pages,
 * logout and an update check. getUserInfo fetches the profile on first view creation and whenever
 * setOnRefresh is called. setData writes the profile to the labels and stores userName in the
 * application's shared preferences. Most menu entries open NoticeActivity with a URL in the
 * "myUrl" extra. Logout clears local files and the stored token, and the update check compares
 * version strings and starts a download on mismatch.
 */
package com.nortazo.battery.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortazo.battery.R;
import com.nortazo.battery.activity.MainActivity;
import com.nortazo.battery.activity.NoticeActivity;
import com.nortazo.battery.application.MyApplication;
import com.nortazo.battery.dialog.CallBackInterface;
import com.nortazo.battery.dialog.ExitDialog;
import com.nortazo.battery.utils.AppManager;
import com.nortazo.battery.utils.Network;
import com.nortazo.battery.utils.SentPost;
import com.nortazo.battery.utils.ToastUtil;
import com.nortazo.battery.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class MeFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private MainActivity mainActivity;
    private TextView txt_loginname;
    private TextView txt_state;
    private TextView txt_gerenziliao;
    private TextView txt_wodegongdan;
    private TextView txt_mimaxiugai;
    private TextView txt_banbenxinxi;
    private TextView txt_exit;
    private TextView txt_checkupdate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and the first profile request are set up only once; setOnRefresh is the way to
        // reload afterwards.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me, container, false);
            mainActivity = (MainActivity) getActivity();
            initView(rootView);
            getUserInfo();
        }
        return rootView;
    }

    /**
     * Runs the same request and label update as the first load. mainActivity is only assigned in
     * onCreateView, so the reply handlers need the view to have been created.
     */
    public void setOnRefresh() {
        getUserInfo();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View view) {
        txt_loginname = (TextView) view.findViewById(R.id.txt_loginname);
        txt_state= (TextView) view.findViewById(R.id.txt_state);
        txt_gerenziliao = (TextView) view.findViewById(R.id.txt_gerenziliao);
        txt_gerenziliao.setOnClickListener(this);
        txt_wodegongdan= (TextView) view.findViewById(R.id.txt_wodegongdan);
        txt_wodegongdan.setOnClickListener(this);
        txt_mimaxiugai= (TextView) view.findViewById(R.id.txt_mimaxiugai);
        txt_mimaxiugai.setOnClickListener(this);
        txt_banbenxinxi= (TextView) view.findViewById(R.id.txt_banbenxinxi);
        txt_banbenxinxi.setOnClickListener(this);
        txt_exit= (TextView) view.findViewById(R.id.txt_exit);
        txt_exit.setOnClickListener(this);
        txt_checkupdate= (TextView) view.findViewById(R.id.txt_checkupdate);
        txt_checkupdate.setOnClickListener(this);

    }
    private void getUserInfo() {
        SentPost.sendPostNull(Network.GD138, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                //json字符串转hashmap格式
                Gson gson = new Gson();
                HashMap<String, Object> myMap = gson.fromJson(s,HashMap.class);
                int code= (int) ((Double) myMap.get("code")).doubleValue();
                switch (code){
                    case 0:
                        // data is a JSON object, which Gson returns as a LinkedTreeMap. A missing
                        // or null data leaves the labels unchanged.
                        LinkedTreeMap<String, Object> userInfo = (LinkedTreeMap<String, Object>)myMap.get("data");
                        if (userInfo != null) {
                            setData(userInfo);
                        }
                        break;
                    default:
                        String msg = (String) myMap.get("msg");
                        ToastUtil.show(mainActivity, ""+msg);
                        break;
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(mainActivity, ""+e.getMessage());
            }
        });
    }

    private void setData(LinkedTreeMap<String, Object> myMap) {
        // These null checks cover a reply that arrives before initView has bound the labels.
        if(txt_loginname!=null){
            txt_loginname.setText(""+myMap.get("userName"));

            SharedPreferences sharedPreferences = mainActivity.myApplication.sharedPreferences;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The name is stored exactly as shown, so a missing userName is saved as the text
            // "null".
            editor.putString("userName",""+myMap.get("userName"));
            // commit writes synchronously on the calling thread and returns whether it succeeded;
            // that result is not checked.
            editor.commit();
        }


        if(txt_state!=null){
            // The prefix is always shown. When statusStr is missing, the label shows the prefix
            // followed by nothing.
            txt_state.setText("状态："+(myMap.get("statusStr")+"").replace("null",""));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_gerenziliao:
                Intent intent1=new Intent(mainActivity,NoticeActivity.class);
                intent1.putExtra("myUrl",Network.H5016);
                mainActivity.startActivity(intent1);
                break;
            case R.id.txt_wodegongdan:


                // The role is read from the application's preferences and is "" when unset.
                String str= MyApplication.getInstance().sharedPreferences.getString("roleSign", "");

                // Each role opens its own page. The three checks are mutually exclusive, and any
                // other role, including an empty one, opens nothing.
                if(str.equals("repair")){
                    Intent intent2=new Intent(mainActivity,NoticeActivity.class);
                    intent2.putExtra("myUrl",Network.H5041);
                    mainActivity.startActivity(intent2);
                }

                if(str.equals("operator")){
                    Intent intent3=new Intent(mainActivity,NoticeActivity.class);
                    intent3.putExtra("myUrl",Network.H5039);
                    mainActivity.startActivity(intent3);
                }

                if(str.equals("admin")){
                    Intent intent4=new Intent(mainActivity,NoticeActivity.class);
                    intent4.putExtra("myUrl",Network.h5042);
                    mainActivity.startActivity(intent4);
                }


                break;
            case R.id.txt_mimaxiugai:
                Intent intent5=new Intent(mainActivity,NoticeActivity.class);
                intent5.putExtra("myUrl",Network.H5018);
                mainActivity.startActivity(intent5);
                break;
            case R.id.txt_banbenxinxi:
                Intent intent6=new Intent(mainActivity,NoticeActivity.class);
                intent6.putExtra("myUrl",Network.H5017);
                mainActivity.startActivity(intent6);
                break;
            case R.id.txt_exit:
                toExit();
                break;
            case R.id.txt_checkupdate:
                getVersion();
                break;
        }
    }

    //退出
    private void toExit() {
        ExitDialog replyDialog = new ExitDialog(mainActivity, new CallBackInterface() {
            @Override
            public void callBackFunction(String result) {
                //退出动作
                exitApp();
            }
        });
        replyDialog.show();
    }

    public void exitApp(){
        // The teamLogo folder under external storage is removed as part of logout.
        String teamLogoPath  = Environment.getExternalStorageDirectory() +  "/battery/teamLogo/" ;
        final File file=new File(teamLogoPath);
        deleteFile(file);

        SharedPreferences sharedPreferences = mainActivity.myApplication.sharedPreferences;
        SharedPreferences.Editor editor=sharedPreferences.edit();
        // Only the token key is removed; other stored values such as userName and roleSign are
        // kept.
        editor.remove("token");
        editor.commit();
        // AppExit receives the application instance. After it returns, a fresh MainActivity is
        // started from the old activity.
        AppManager.getAppManager().AppExit(MyApplication.getInstance());
        Intent intent = new Intent(mainActivity, MainActivity.class);
        mainActivity.startActivity(intent);
    }

    /**
     * 清空删除该文件夹内所有文件
     * @param file 指定文件目录
     */
    private void deleteFile(File file) {
        // Deletion is depth-first: children go before the directory itself, because File.delete
        // fails on a non-empty directory. If listFiles returns null, only the directory's own
        // delete is attempted. A path that does not exist matches neither branch and is left
        // alone, and failed deletes are not checked.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    deleteFile(f);
                }
            }
            //删除了文件后把文件夹自己删除掉
            file.delete();
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 版本更新
     */
    private void getVersion() {
        SentPost.sendGetNull(Network.version, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                //json字符串转hashmap格式
                Gson gson = new Gson();
                HashMap<String, Object> myMap = gson.fromJson(s,HashMap.class);
                int code= (int) ((Double) myMap.get("code")).doubleValue();
                switch (code){
                    case 0:
                        LinkedTreeMap<String, Object> versionInfo = (LinkedTreeMap<String, Object>)myMap.get("data");
                        // version must be a JSON string, or the cast throws; a missing data object
                        // makes the get call throw.
                        String versionNo = (String) versionInfo.get("version");
                        String localNo  = Utils.getVersion();
                        // Any difference in the strings starts the download of battery.apk from
                        // Network.downFile. For example, server "1.0.3" against local "1.0.2"
                        // downloads, while equal strings show the no-update toast.
                        if (!versionNo.equals(localNo)) {
                            Utils.okFile(mainActivity,Network.downFile+"battery.apk");
                        }else {
                            ToastUtil.show(mainActivity.myApplication, "暂无最新版本!");
                        }
                        break;
                    default:
                        String msg = (String) myMap.get("msg");
                        ToastUtil.show(mainActivity, ""+msg);
                        break;
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(mainActivity, ""+e.getMessage());
            }
        });
    }
}
