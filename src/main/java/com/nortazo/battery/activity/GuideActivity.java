/*
 * Shows the guide layout and opens MainActivity when its start button is tapped.
 */
package com.nortazo.battery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nortazo.battery.R;
import com.nortazo.battery.utils.AppManager;

/**
 * First-launch guide. Its button opens MainActivity.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        AppManager.getAppManager().addActivity(this);
        btn_start = (Button) findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                // Finishing removes the guide from the back stack, so Back from the main screen
                // does not return here.
                finish();
                break;
        }
    }
}
