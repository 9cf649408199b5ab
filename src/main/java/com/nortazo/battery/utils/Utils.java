/*
 * Static helpers: the installed version name, hiding the soft keyboard, and the update path. In
 * that path, okFile shows a DownDialog for a url, and install opens the system installer on the
 * apk in the external download folder.
 */
package com.nortazo.battery.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.nortazo.battery.application.MyApplication;
import com.nortazo.battery.dialog.DownDialog;

import java.io.File;

public class Utils {

    /**
     * 当前应用的版本名
     */
    public static String getVersion() {
        MyApplication application = MyApplication.getInstance();
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hideInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 下载新版本：DownDialog 显示进度，下载完成后调用 install
     */
    public static void okFile(Activity activity, String url) {
        DownDialog downDialog = new DownDialog(activity);
        downDialog.setDownUrl(url);
        downDialog.show();
    }

    /**
     * 安装 DownDialog 下载到 download 目录的 apk
     */
    public static void install(Context context) {
        // This folder and file name must match where the download is written, or the installer is
        // pointed at a file that does not exist.
        File file = new File(Environment.getExternalStorageDirectory() + "/download/", "智慧电池云平台app.apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Required because the context may not be an activity, and starting an activity from a
        // non-activity context without a new task throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.nortazo.battery.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
