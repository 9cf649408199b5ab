/*
 * Routes app start-up. On the very first launch it opens GuideActivity, clears the first-launch
 * flag and closes without showing anything. On every later launch it shows the splash image fading
 * in over three seconds. A delayed handler message then opens MainActivity and closes the splash.
 * onDestroy cancels that message.
 */
package com.nortazo.battery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.nortazo.battery.R;
import com.nortazo.battery.application.MyApplication;
import com.nortazo.battery.utils.AppManager;

import java.util.concurrent.TimeUnit;

public class LauncherActivity extends BaseActivity {

    private static final int MSG_TIME_OUT = 0;

    private ImageView iv_launcher;
    /**
     * Created when the activity is built on the main thread, so the delayed message is handled on
     * the UI thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIME_OUT) {
                LauncherActivity.this.startActivity(new Intent(LauncherActivity.this, MainActivity.class));
                finish();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        if (MyApplication.getInstance().isFirstApp()) {//第一次启动
            Intent intent = new Intent(this,GuideActivity.class);
            startActivity(intent);
            // Clearing the flag here means the next launch goes through the splash path.
            MyApplication.getInstance().setFirstApp(false);
            // This branch never sets a layout; the activity closes straight after starting the
            // guide.
            finish();
        } else {
            setContentView(R.layout.launcher);
            initView();
        }
    }

    private void initView() {
        iv_launcher = (ImageView)findViewById(R.id.iv_launcher);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(3000);
        iv_launcher.startAnimation(alphaAnimation);

        // The delay matches the 3000 ms fade, so MainActivity opens just as the image becomes
        // fully visible.
        long delay = TimeUnit.SECONDS.toMillis(3);
        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, delay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left during the splash: the main screen is not opened after all.
        mHandler.removeMessages(MSG_TIME_OUT);
    }

}
