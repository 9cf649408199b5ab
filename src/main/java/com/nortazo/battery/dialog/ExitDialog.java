package com.nortazo.battery.dialog;

import android.content.Context;

import com.nortazo.battery.R;

/**
 * 退出登录: 确定 calls the callback and closes, 取消 only closes.
 */
public class ExitDialog extends SubmitDialog {

    public ExitDialog(Context context, CallBackInterface callBackInterface) {
        super(context, callBackInterface);
        layout = R.layout.dialog_exit;
    }
}
