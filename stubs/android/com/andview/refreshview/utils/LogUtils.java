// Stand-in for LogUtils of XRefreshView (com.andview.refreshview.utils), which no registry here
// serves: writes to the Android log.
package com.andview.refreshview.utils;

import android.util.Log;

public class LogUtils {

    public static void i(String msg) {
        Log.i("XRefreshView", msg);
    }
}
