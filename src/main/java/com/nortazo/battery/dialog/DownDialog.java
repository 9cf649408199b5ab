/*
 * Downloads a file from a URL and shows its progress in a dialog. The download starts when the
 * dialog is created: onCreate inflates the layout, initView binds the text views and progress bar
 * and then calls setFileDown, which issues an OkGo GET saved under a fixed file name. Progress
 * callbacks fill in the size, speed, percentage and bar. On success Utils.install is called and
 * the dialog closes; on error it closes and shows a toast. setDownUrl must be called before the
 * dialog is first shown.
 */
package com.nortazo.battery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nortazo.battery.R;
import com.nortazo.battery.application.MyApplication;
import com.nortazo.battery.utils.Utils;
import com.nortazo.battery.view.NumberProgressBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.BaseRequest;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 下载更新文件
 */
public class DownDialog extends Dialog implements View.OnClickListener {

    private TextView downloadSize;
    private TextView netSpeed;
    private TextView tvProgress;
    private NumberProgressBar pbProgress;
    private TextView txt_title;
    private View localView;
    private Context context;
    /**
     * Read only when setFileDown builds the request, so setting it after the download has started
     * does not change that request.
     */
    private String downUrl = "";


    public DownDialog(Context context) {
        super(context, R.style.dialog_add);
        this.context = context;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localView = getLayoutInflater().inflate(R.layout.dialog_down, null);
        setContentView(localView);
        initView();
    }


    private void initView() {
        downloadSize = (TextView) findViewById(R.id.downloadSize);
        netSpeed = (TextView) findViewById(R.id.netSpeed);
        tvProgress = (TextView) findViewById(R.id.tvProgress);
        pbProgress = (NumberProgressBar) findViewById(R.id.pbProgress);
        txt_title = (TextView) findViewById(R.id.txt_title);
        // The download is started only after every view above is bound, because the progress
        // callback writes to them.
        setFileDown();
    }

    public void setFileDown() {
        OkGo.get(downUrl)//
                .tag(MyApplication.getInstance())//
                .execute(new FileCallback("智慧电池云平台app.apk") {  //文件名

                    @Override
                    public void onBefore(BaseRequest request) {
                        Toast.makeText(context, "正在下载中", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        // Only the context is passed to install; the downloaded File argument is
                        // not used here. The dialog closes after install has been called.
                        Utils.install(context);
                        dismiss();
                    }

                    @Override
                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                        System.out.println("downloadProgress -- " + totalSize + "  " + currentSize + "  " + progress + "  " + networkSpeed);
                        String downloadLength = Formatter.formatFileSize(MyApplication.getInstance(), currentSize);
                        String totalLength = Formatter.formatFileSize(MyApplication.getInstance(), totalSize);
                        downloadSize.setText(downloadLength + "/" + totalLength);

                        String netSpeedstr = Formatter.formatFileSize(MyApplication.getInstance(), networkSpeed);
                        netSpeed.setText(netSpeedstr + "/S");
                        // progress is a fraction from 0 to 1, shown with two decimals: for
                        // 0.123456, times 10000 gives 1234.56, which rounds to 1235, and dividing
                        // by 100 gives the label "12.35%".
                        tvProgress.setText(Math.round(progress * 10000) * 1.0f / 100 + "%");
                        pbProgress.setMax(100);
                        // The cast truncates, so the bar can trail the label: 0.999 sets the bar
                        // to 99 while the label reads "99.9%".
                        pbProgress.setProgress((int) (progress * 100));
                    }

                    @Override
                    public void onError(Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(call, response, e);
                        // The dialog is closed first, and the toast then uses the context stored
                        // by the constructor.
                        dismiss();
                        Toast.makeText(context, "下载出错", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
