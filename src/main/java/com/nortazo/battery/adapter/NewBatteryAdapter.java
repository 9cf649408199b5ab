/*
 * Binds Gson-parsed maps to ListView rows showing groupCode, slot, a formatted productionDate,
 * batteryCode and scan_state, and lets the user change a row's productionDate. Tapping a row's
 * rel_outdate area calls setStartMyDate, which reports the item to NewBatteryActivity through
 * selectRow and opens a date-time picker from DateUtil. The picker's result is written into that
 * row's map in place, and notifyDataSetChanged makes getView redraw it through the activity's
 * getYYmmdd. Because the maps are edited in place, the list returned by getMyList carries the new
 * dates; setPosition picks the one row painted red.
 */
package com.nortazo.battery.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.nortazo.battery.R;
import com.nortazo.battery.activity.NewBatteryActivity;
import com.nortazo.battery.utils.DateUtil;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class NewBatteryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<LinkedTreeMap<String, Object>> mList;
    private NewBatteryActivity mContext;


    /**
     * -1 highlights no row until setPosition is called.
     */
    private int mPosition = -1; //表示Item的位置

    public NewBatteryAdapter(NewBatteryActivity mContext, List<LinkedTreeMap<String, Object>> list) {
        this.mList = list;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Swaps the reference without notifying; the caller must trigger the redraw.
     */
    public void setNewList(List<LinkedTreeMap<String, Object>> list) {
        this.mList = list;
    }

    public List<LinkedTreeMap<String, Object>> getMyList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_newbattery, null);
            holder.txt_beidl = (TextView) convertView.findViewById(R.id.txt_beidl);
            holder.txt_alwayslook = (TextView) convertView.findViewById(R.id.txt_alwayslook);
            holder.txt_zhudy = (TextView) convertView.findViewById(R.id.txt_zhudy);
            holder.txt_zhudl = (TextView) convertView.findViewById(R.id.txt_zhudl);
            holder.txt_beidy = (TextView) convertView.findViewById(R.id.txt_beidy);
            holder.rel_outdate = (RelativeLayout) convertView.findViewById(R.id.rel_outdate);
            holder.tablelayout = (TableLayout) convertView.findViewById(R.id.tablelayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //选中项红色背景，其余白色背景
        if (mPosition == position) {
            holder.tablelayout.setBackgroundColor(Color.RED);
        } else {
            // Explicit white so a recycled view drops the red of its previous row.
            holder.tablelayout.setBackgroundColor(Color.WHITE);
        }


        final LinkedTreeMap<String, Object> item = mList.get(position);
        holder.txt_alwayslook.setText("" + item.get("groupCode"));
        // Gson keeps numbers as Double; the cast drops the fraction, e.g. 5.0 shows "5", and a
        // missing slot throws NullPointerException.
        holder.txt_zhudy.setText("" + (int) ((Double) item.get("slot")).doubleValue());
        // productionDate is cast to String, so a non-string value throws ClassCastException; the
        // activity's getYYmmdd formats it for display.
        holder.txt_zhudl.setText("" + mContext.getYYmmdd((String) item.get("productionDate")));
        String batteryCode = (String) item.get("batteryCode");
        if (!TextUtils.isEmpty(batteryCode) && !batteryCode.equals("null")) {
            holder.txt_beidy.setText("" + item.get("batteryCode"));
        } else {
            holder.txt_beidy.setText("");
        }

        holder.txt_beidl.setText("" + item.get("scan_state"));
        // holder is assigned in two branches, so the anonymous listener needs a final copy.
        final ViewHolder finalHolder = holder;
        // Set on every bind so a reused view captures this row's position and item, not those of
        // its earlier row.
        holder.rel_outdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStartMyDate(finalHolder.txt_zhudl, position, item);
            }
        });
        return convertView;
    }

    private void setStartMyDate(TextView txt_zhudl, final int position, final LinkedTreeMap<String, Object> item) {
        // Tells the activity the item and the position plus one, e.g. 1 for the first row, before
        // the picker opens.
        mContext.selectRow(item, position + 1);
        DateUtil.alertTimerPicker(mContext, TimePickerView.Type.ALL, "yyyy-MM-dd HH:mm:ss", new DateUtil.TimerPickerCallBack() {
            @Override
            public void onTimeSelect(String data) {
                // Looks for the captured position and rewrites that map's productionDate; if the
                // list was swapped for a shorter one meanwhile, nothing matches and no change is
                // made.
                for (int i = 0; i < mList.size(); i++) {
                    if (i == position) {
                        LinkedTreeMap<String, Object> myMap = mList.get(i);
                        myMap.put("productionDate", "" + data);
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    public static class ViewHolder {
        TextView txt_alwayslook;
        TextView txt_zhudy;
        TextView txt_zhudl;
        TextView txt_beidy;
        TextView txt_beidl;
        RelativeLayout rel_outdate;
        TableLayout tablelayout;
    }

    /**
     * Stores the row that getView paints red on the next redraw.
     */
    public void setPosition(int position) {
        mPosition = position;
    }
}
