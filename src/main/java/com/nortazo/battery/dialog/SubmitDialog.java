/*
 * Confirmation dialog that inflates whatever the protected layout field holds when onCreate runs.
 * Only the sure button reaches the callback, always with the string 确定. Cancel just dismisses.
 */
package com.nortazo.battery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nortazo.battery.R;

/**
 * 提交确认: 确定 calls the callback and closes, 取消 only closes.
 */
public class SubmitDialog extends Dialog implements View.OnClickListener {

    private Button btn_sure;
    private Button btn_cancel;
    private CallBackInterface callBackInterface;
    /**
     * Read in onCreate, not in the constructor, so a subclass such as ExitDialog replaces it after
     * super(...). Any layout used must contain btn_sure and btn_cancel, or setting their listeners
     * fails.
     */
    protected int layout = R.layout.dialog_submit;

    public SubmitDialog(Context context, CallBackInterface callBackInterface) {
        super(context, R.style.dialog_add);
        this.callBackInterface = callBackInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                dismiss();
                callBackInterface.callBackFunction("确定");
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }
}
