/*
 * Gives each screen a reference to the running application and helpers that trim date text and
 * that shrink and save photos.
 */
package com.nortazo.battery.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.nortazo.battery.application.MyApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the app's screens: the running application and the date and photo helpers.
 */
public class BaseActivity extends FragmentActivity {

    public MyApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, so subclasses must call super.onCreate before they read myApplication.
        myApplication = MyApplication.getInstance();
    }

    /**
     * 取日期部分，例如 "2017-05-01 08:30:00" -> "2017-05-01"；空值或不是日期的文字返回 ""。
     */
    public String getYYmmdd(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Parsing with a ParsePosition reads only the leading date and ignores the rest, so the
        // time part is never examined. The format is lenient by default, so 2017-13-01 rolls over
        // to 2018-01-01.
        Date date = format.parse(time, new ParsePosition(0));
        return date == null ? "" : format.format(date);
    }

    /**
     * 按比例缩小图片用于上传：长边不超过1280像素。
     */
    public Bitmap getimage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int max = Math.max(options.outWidth, options.outHeight);
        int be = 1;
        // The sample size doubles until the long side divided by it is at most 1280. A 4000 x 3000
        // photo gives 4000, 2000, then 1000, so be is 4 and the decode is about 1000 x 750.
        while (max / be > 1280) {
            be *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = be;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 把图片以JPEG格式保存到path，返回该文件。
     */
    public File saveBitmapFile(Bitmap bitmap, String path) {
        File file = new File(path);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            // The JPEG is written at quality 80; on an IOException the file object is still
            // returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
