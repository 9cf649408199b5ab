/*
 * Lets the user type a code by hand and hands it back to the screen that started this one as the
 * "result" extra with RESULT_OK. Empty input keeps the screen open with a prompt. Leaving through
 * the back control finishes without setting a result, so the caller receives no data and its
 * request-code-101 branch does nothing.
 */
package com.nortazo.battery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortazo.battery.R;
import com.nortazo.battery.utils.AppManager;
import com.nortazo.battery.utils.ToastUtil;

public class HandwritingActivity extends BaseActivity implements View.OnClickListener {
    private TextView txt_center;
    private FrameLayout frameback;
    private EditText edit_stationnumber;
    private Button btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handwriting);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        txt_center = (TextView) findViewById(R.id.txt_center);
        txt_center.setText("输入条码");
        edit_stationnumber = (EditText) findViewById(R.id.edit_stationnumber);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        frameback = (FrameLayout) findViewById(R.id.frameback);
        frameback.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frameback:
                finish();
                break;
            case R.id.btn_save:
                setSave();
                break;
        }
    }

    /**
     * Only non-empty input is returned; the text is passed on exactly as typed, with no trimming.
     */
    private void setSave() {
        String editStr = edit_stationnumber.getText().toString();
        if (TextUtils.isEmpty(editStr)) {
            ToastUtil.show(HandwritingActivity.this, "请输入基站条码");
        } else {
            Intent intent = new Intent();
            // The screens that start this one read this key for request code 101.
            intent.putExtra("result", editStr);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
