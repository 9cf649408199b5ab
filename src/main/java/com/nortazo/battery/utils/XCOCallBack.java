/*
 * OkGo callback base that converts the response body to a String and logs errors and upload
 * progress. Subclasses still supply the success handling.
 */
package com.nortazo.battery.utils;

import android.util.Log;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.convert.StringConvert;

import okhttp3.Call;
import okhttp3.Response;

public abstract class XCOCallBack extends AbsCallback<String> {

    @Override
    public String convertSuccess(Response response) throws Exception {
        String body = StringConvert.create().convertSuccess(response);
        // The body is read fully before close, so the returned string outlives the released
        // connection.
        response.close();
        return body;
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        super.onError(call, response, e);
        Log.v("netlog","-222----"+response);
    }

    @Override
    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
        Log.v("netlog","-currentSize-" +currentSize + "--totalSize---" +totalSize);
    }

    @Override
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

}
