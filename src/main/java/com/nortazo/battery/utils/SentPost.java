/*
 * Sends HTTP requests through OkGo and reports results to the given StringCallback. Map payloads
 * become a JSON body via Gson. The token-aware helpers read the stored "token" preference and send
 * it in header x-access-token as "Monitor <token>".
 */
package com.nortazo.battery.utils;

import android.text.TextUtils;

import com.nortazo.battery.application.MyApplication;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;

/*请求工具类*/
public class SentPost {

    public static void sendPost(String url, HashMap<String,Object> map, StringCallback callBack){
        Gson mGson = new Gson();
        String myJson = mGson.toJson(map);
        String token = MyApplication.getInstance().sharedPreferences.getString("token", "");
        // With no stored token the request is skipped and callBack is never called, so the caller
        // sees neither success nor error.
        if (!TextUtils.isEmpty(token)) {

            OkGo.post(url).headers("x-access-token", "Monitor " + token)
                    .upJson(myJson).execute(callBack);

        }
    }

    /**
     * Sends the map as a JSON body with no token header.
     */
    public static void sendPostOne(String url, HashMap<String,Object> map, StringCallback callBack){
        Gson mGson = new Gson();
        String myJson = mGson.toJson(map);
        OkGo.post(url).upJson(myJson).execute(callBack);
    }

    public static void sendPostNull(String url, StringCallback callBack){
        String token = MyApplication.getInstance().sharedPreferences.getString("token", "");
        // Same skip as sendPost: without a token there is no request and no callback.
        if (!TextUtils.isEmpty(token)) {

            OkGo.post(url).headers("x-access-token", "Monitor " + token).execute(callBack);

        }
    }

    /**
     * Sends a caller-built JSON string unchanged, with no token header.
     */
    public static void sendPost(String url, String  json, StringCallback callBack){
        OkGo.post(url).upJson(json).execute(callBack);
    }

    public static void sendGetNull(String url, StringCallback callBack){
        String token = MyApplication.getInstance().sharedPreferences.getString("token", "");
        // Unlike the POST helpers, this always sends, so an empty token yields the header "Monitor
        // ".
        OkGo.get(url).headers("x-access-token", "Monitor " + token).execute(callBack);
    }

}
