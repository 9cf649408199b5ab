/*
 * Shows a two-button choice in the dialog_add style, closes itself on either tap and then hands
 * the tapped button's own label to the callback. setTitleName picks the heading, but the views are
 * only looked up in onCreate, so it works only after show().
 */
package com.nortazo.battery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortazo.battery.R;

/**
 * 修复电池 / 报废电池: the text of the chosen button (循环 or 报废) goes to the callback.
 */
public class SetBatteryDialog extends Dialog implements View.OnClickListener {

    private TextView txt_title;
    private Button btn_cycle;
    private Button btn_scrap;
    private CallBackInterface callBackInterface;

    public SetBatteryDialog(Context context, CallBackInterface callBackInterface) {
        super(context, R.style.dialog_add);
        this.callBackInterface = callBackInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setbattery);
        txt_title = (TextView) findViewById(R.id.txt_title);
        btn_cycle = (Button) findViewById(R.id.btn_cycle);
        btn_cycle.setOnClickListener(this);
        btn_scrap = (Button) findViewById(R.id.btn_scrap);
        btn_scrap.setOnClickListener(this);
    }

    //1 修复电池, 2 报废电池 (call after show())
    public void setTitleName(int type) {
        // Any type other than 1, including 0 or a negative value, gets the 报废电池 heading.
        if (type == 1) {
            txt_title.setText("修复电池");
        } else {
            txt_title.setText("报废电池");
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // The value passed is the label the layout gives the button, so renaming a button in
        // dialog_setbattery changes what the callback receives.
        callBackInterface.callBackFunction(((Button) v).getText().toString());
    }
}
