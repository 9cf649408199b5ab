// Stand-in for OkGo 2's com.lzy.okgo.convert.StringConvert: reads the answer body as a String.
package com.lzy.okgo.convert;

import okhttp3.Response;

public class StringConvert {

    public static StringConvert create() {
        return new StringConvert();
    }

    public String convertSuccess(Response response) throws Exception {
        return response.body().string();
    }
}
