/*
 * Binds Gson-parsed maps to ListView rows inflated from adapter_newbattery, showing groupCode,
 * slot, a formatted productionDate, batteryCode and scan_state, and lets the user reset a row's
 * productionDate. A tap on the row's rel_outdate area runs setStartMyDate, which hands the item to
 * UpBatteryActivity through selectRow. It then opens a DateUtil date-time picker whose result
 * overwrites that map's productionDate in place before notifyDataSetChanged redraws the rows.
 * setNewList swaps the data, and setPosition marks the single row shown in red.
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
import com.nortazo.battery.activity.UpBatteryActivity;
import com.nortazo.battery.utils.DateUtil;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class UpBatteryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<LinkedTreeMap<String, Object>> mList;
    private UpBatteryActivity mContext;
    /**
     * -1 matches no row, so none is red before setPosition.
     */
    private int mPosition = -1; //表示Item的位置

    public UpBatteryAdapter(UpBatteryActivity mContext, List<LinkedTreeMap<String, Object>> list) {
        this.mList = list;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Swaps the reference only; a notifyDataSetChanged call is needed to redraw.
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
        // Inflate once per new view and cache the children in the holder stored as the tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_newbattery, null);
            holder.txt_beidl = (TextView) convertView.findViewById(R.id.txt_beidl);
            holder.txt_alwayslook = (TextView) convertView.findViewById(R.id.txt_alwayslook);
            holder.txt_zhudy = (TextView) convertView.findViewById(R.id.txt_zhudy);
            holder.txt_zhudl = (TextView) convertView.findViewById(R.id.txt_zhudl);
            holder.txt_beidy = (TextView) convertView.findViewById(R.id.txt_beidy);
            holder.tablelayout = (TableLayout) convertView.findViewById(R.id.tablelayout);
            holder.rel_outdate = (RelativeLayout) convertView.findViewById(R.id.rel_outdate);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //选中项红色背景，其余白色背景
        if (mPosition == position) {
            holder.tablelayout.setBackgroundColor(Color.RED);
        }else{
            // White must be set too, since a recycled view can still be red from its earlier row.
            holder.tablelayout.setBackgroundColor(Color.WHITE);
        }


        final LinkedTreeMap<String, Object> item = mList.get(position);
        holder.txt_alwayslook.setText("" + item.get("groupCode"));
        // Gson yields Double for numbers; the cast keeps the whole part, e.g. 2.0 gives "2", and a
        // missing slot throws NullPointerException.
        holder.txt_zhudy.setText("" + (int) ((Double) item.get("slot")).doubleValue());
        // productionDate is cast to String and formatted by the activity's getYYmmdd; after a pick
        // it holds the string the picker returned.
        holder.txt_zhudl.setText("" + mContext.getYYmmdd((String) item.get("productionDate")));

        String batteryCode = (String)item.get("batteryCode");
        // An absent, empty or literal "null" code shows as a blank cell.
        if (!TextUtils.isEmpty(batteryCode) && !batteryCode.equals("null")) {
            holder.txt_beidy.setText("" + item.get("batteryCode"));
        } else {
            holder.txt_beidy.setText("");
        }

        holder.txt_beidl.setText("" + item.get("scan_state"));

        // holder is set in two branches, so the listener captures this final copy.
        final ViewHolder finalHolder = holder;
        // Reattached on every bind so a recycled view uses this row's position and item.
        holder.rel_outdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStartMyDate(finalHolder.txt_zhudl, position, item);
            }
        });
        return convertView;
    }

    private void setStartMyDate(TextView txt_zhudl, final int position, final LinkedTreeMap<String, Object> item) {
        // Passes the item and the position plus two to the activity, e.g. 2 for the first row.
        mContext.selectRow(item, position + 2);
        DateUtil.alertTimerPicker(mContext, TimePickerView.Type.ALL, "yyyy-MM-dd HH:mm:ss", new DateUtil.TimerPickerCallBack() {
            @Override
            public void onTimeSelect(String data) {
                // Rewrites productionDate only at the captured position; a list shortened by
                // setNewList before the pick has no matching index, so nothing changes.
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
        RelativeLayout rel_outdate;
        TextView txt_alwayslook;
        TextView txt_zhudy;
        TextView txt_zhudl;
        TextView txt_beidy;
        TextView txt_beidl;
        TableLayout tablelayout;
    }


    /**
     * @param position 选中 Item 的位置
     */
    public void setPosition(int position) {
        mPosition = position;
    }
}
