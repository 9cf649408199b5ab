// Stand-in for OptionsPickerView of Android-PickerView (com.bigkoo.pickerview), which no registry
// here serves: a dialog with three linked columns (lists), built in code; the confirm button
// reports the three chosen indexes.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final ListView[] lists = new ListView[3];
    private final Column[] columns = new Column[3];
    private final int[] selected = new int[3];
    private ArrayList<T> options1Items;
    private ArrayList<ArrayList<T>> options2Items;
    private ArrayList<ArrayList<ArrayList<T>>> options3Items;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            final int column = i;
            columns[i] = new Column(context, i, selected);
            lists[i] = new ListView(context);
            lists[i].setAdapter(columns[i]);
            // A tap chooses an entry here. The library's wheels instead choose whichever entry is
            // scrolled to the centre.
            lists[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selected[column] = position;
                    // A new province starts its cities and areas at the first; a new city its areas.
                    for (int j = column + 1; j < 3; j++) {
                        selected[j] = 0;
                    }
                    refresh();
                    for (int j = column + 1; j < 3; j++) {
                        lists[j].setSelection(0);
                    }
                }
            });
            row.addView(lists[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        int height = (int) (240 * context.getResources().getDisplayMetrics().density);
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        dialog.setContentView(root);
    }

    @Override
    void onConfirm() {
        if (listener != null) {
            listener.onOptionsSelect(selected[0], selected[1], selected[2]);
        }
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /** Only linked columns are offered: column 2 lists options2Items[i], column 3 options3Items[i][j]. */
    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
                          ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        refresh();
    }

    /** The columns are lists, which never wrap round; the callers ask for none. */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = option3;
        refresh();
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        refresh();
        for (int i = 0; i < 3; i++) {
            lists[i].setSelection(selected[i]);
        }
        dialog.show();
    }

    /** Fills each column from the choice in the columns before it, keeping each choice in range. */
    private void refresh() {
        List<T> items = options1Items;
        for (int i = 0; i < 3; i++) {
            if (items == null) {
                items = Collections.emptyList();
            }
            selected[i] = Math.max(0, Math.min(selected[i], items.size() - 1));
            columns[i].items = items;
            columns[i].notifyDataSetChanged();
            if (i == 0) {
                items = at(options2Items, selected[0]);
            } else if (i == 1) {
                ArrayList<ArrayList<T>> cities = at(options3Items, selected[0]);
                items = cities == null ? null : at(cities, selected[1]);
            }
        }
    }

    private static <E> E at(List<E> list, int index) {
        return list == null || index >= list.size() ? null : list.get(index);
    }

    private static class Column extends BaseAdapter {
        private final Context context;
        private final int column;
        private final int[] selected;
        private List<?> items = Collections.emptyList();

        Column(Context context, int column, int[] selected) {
            this.context = context;
            this.column = column;
            this.selected = selected;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = convertView == null ? new TextView(context) : (TextView) convertView;
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding, padding, padding);
            text.setGravity(Gravity.CENTER);
            Object item = items.get(position);
            // A Map item shows its "name" entry here. Android-PickerView shows getPickerViewText()
            // for IPickerViewData items and toString() for any other item, so a Map would show as
            // its whole toString() there.
            text.setText(item instanceof Map ? String.valueOf(((Map<?, ?>) item).get("name")) : String.valueOf(item));
            boolean chosen = position == selected[column];
            text.setTextColor(chosen ? Color.BLACK : Color.GRAY);
            text.setBackgroundColor(chosen ? Color.parseColor("#e8e8e8") : Color.TRANSPARENT);
            return text;
        }
    }
}
