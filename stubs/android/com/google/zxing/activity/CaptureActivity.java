// Stand-in for the zxing scanner screen (com.google.zxing.activity.CaptureActivity): the camera is a
// device, so the code it would read is typed into a field. "确定" returns it as extra
// "qrcode_result" with RESULT_OK; "手写" returns the marker "手写跳转" (manual entry).
package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView txt_title = new TextView(this);
        txt_title.setText("扫一扫");
        txt_title.setTextSize(18);
        root.addView(txt_title);

        final EditText edt_code = new EditText(this);
        edt_code.setSingleLine(true);
        edt_code.setHint("请输入编码");
        root.addView(edt_code);

        Button btn_ok = new Button(this);
        btn_ok.setText("确定");
        btn_ok.setOnClickListener(v -> {
            String code = edt_code.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(this, "请输入编码", Toast.LENGTH_SHORT).show();
                return;
            }
            back(code);
        });
        root.addView(btn_ok);

        Button btn_hand = new Button(this);
        btn_hand.setText("手写");
        btn_hand.setOnClickListener(v -> back("手写跳转"));
        root.addView(btn_hand);

        setContentView(root);
    }

    private void back(String result) {
        Intent data = new Intent();
        data.putExtra("qrcode_result", result);
        setResult(RESULT_OK, data);
        finish();
    }
}
