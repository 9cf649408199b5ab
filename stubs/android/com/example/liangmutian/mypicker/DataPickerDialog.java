// Stand-in for DataPickerDialog of the liangmutian "mypicker" library, which no registry here
// serves: a list dialog built in code; tapping an entry reports its text and position, the title
// button (callers name it "取消") cancels and reports onCancel().
package com.example.liangmutian.mypicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class DataPickerDialog extends Dialog {

    public interface OnDataSelectedListener {
        void onDataSelected(String itemValue, int position);

        void onCancel();
    }

    private DataPickerDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private List<String> data = new ArrayList<>();
        private int selection;
        private String title = "";
        private OnDataSelectedListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setData(List<String> data) {
            this.data = data;
            return this;
        }

        public Builder setSelection(int selection) {
            this.selection = selection;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setOnDataSelectedListener(OnDataSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public DataPickerDialog create() {
            final DataPickerDialog dialog = new DataPickerDialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            Button cancel = new Button(context);
            cancel.setText(title);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            root.addView(cancel);
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, data));
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (selection >= 0 && selection < data.size()) {
                list.setItemChecked(selection, true);
                list.setSelection(selection);
            }
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onDataSelected(String.valueOf(data.get(position)), position);
                    }
                }
            });
            root.addView(list);
            // The title button and the back key both cancel.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
            dialog.setContentView(root);
            return dialog;
        }
    }
}
