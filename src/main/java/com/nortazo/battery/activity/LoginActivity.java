/*
 * Checks that both fields are filled, then posts the user name and password to the login endpoint.
 * On a zero result code it saves token, roleSign and userName in the application's shared
 * preferences and opens MainActivity. MainActivity reads that token to decide whether to stay or
 * send the user back here. Any other code shows the server's msg, and a failed request shows the
 * exception message.
 */
package com.nortazo.battery.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nortazo.battery.R;
import com.nortazo.battery.application.MyApplication;
import com.nortazo.battery.utils.AppManager;
import com.nortazo.battery.utils.Network;
import com.nortazo.battery.utils.SentPost;
import com.nortazo.battery.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Sign-in: stores the token, roleSign and userName the server returns, then opens MainActivity.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView txt_center;
    private EditText edit_username;
    private EditText edit_password;
    private Button btn_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        txt_center = (TextView) findViewById(R.id.txt_center);
        txt_center.setText("登录");
        edit_username = (EditText) findViewById(R.id.edit_username);
        edit_password = (EditText) findViewById(R.id.edit_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                toLogin();
                break;
        }
    }

    private void toLogin() {
        // Only the user name is trimmed; the password is sent exactly as typed, spaces included.
        String userName = edit_username.getText().toString().trim();
        String password = edit_password.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.show(LoginActivity.this, "请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(LoginActivity.this, "请输入密码");
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("userName", userName);
        map.put("password", password);
        SentPost.sendPostOne(Network.GD100, map, new StringCallback() {
            @Override
            public void onSuccess(String xco, Call call, Response response) {
                Gson gson = new Gson();
                // When reading into a plain HashMap, Gson turns every JSON number into a Double
                // and every nested object into a LinkedTreeMap, hence the casts below. A code of 0
                // in the JSON arrives as 0.0 and becomes the int 0.
                HashMap<String, Object> myMap = gson.fromJson(xco, HashMap.class);
                int code = (int) ((double) (Double) myMap.get("code"));
                if (code == 0) {
                    LinkedTreeMap<String, Object> mapTwo = (LinkedTreeMap<String, Object>) myMap.get("data");
                    SharedPreferences.Editor editor = MyApplication.getInstance().sharedPreferences.edit();
                    editor.putString("token", (String) mapTwo.get("token"));
                    editor.putString("roleSign", (String) mapTwo.get("roleSign"));
                    editor.putString("userName", (String) mapTwo.get("userName"));
                    // commit writes synchronously, so the token is saved before MainActivity
                    // starts and reads it.
                    editor.commit();
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // Login is finished, so Back from the main screen does not return here.
                    finish();
                } else {
                    String msg = (String) myMap.get("msg");
                    // The empty-string prefix turns a missing msg into the text null instead of
                    // failing.
                    ToastUtil.show(LoginActivity.this, "" + msg);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.show(LoginActivity.this, "" + e.getMessage());
            }
        });
    }
}
