/*
 * Turns a list of Gson-parsed maps into ListView rows inflated from adapter_downbattery, each row
 * showing groupCode, slot, batteryCode and scan_state in four text cells. setNewList swaps the
 * data, and setPosition chooses the one row getView paints red; every other row is painted white.
 * A ViewHolder kept in each view's tag caches the child views, so recycled rows are refilled
 * rather than re-inflated.
 */
package com.nortazo.battery.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.nortazo.battery.R;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class DownBatteryAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<LinkedTreeMap<String, Object>> mList;
    private Context mContext;

    /**
     * -1 means no highlighted row, since ListView positions start at 0.
     */
    private int mPosition = -1; //表示Item的位置
    public DownBatteryAdapter(Context mContext, List<LinkedTreeMap<String, Object>> list) {
        this.mList = list;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Only swaps the reference; notifyDataSetChanged must follow for the list to redraw.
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
        // No view to recycle: inflate one and cache its children so later binds skip findViewById.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_downbattery, null);
            holder.txt_beidl = (TextView) convertView.findViewById(R.id.txt_beidl);
            holder.txt_alwayslook = (TextView) convertView.findViewById(R.id.txt_alwayslook);
            holder.txt_zhudy = (TextView) convertView.findViewById(R.id.txt_zhudy);
            holder.txt_beidy = (TextView) convertView.findViewById(R.id.txt_beidy);
            holder.tablelayout  = (TableLayout) convertView.findViewById(R.id.tablelayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //选中项红色背景，其余白色背景
        if (mPosition == position) {
            holder.tablelayout.setBackgroundColor(Color.RED);
        }else{
            // Reset to white explicitly, or a reused view keeps the red of its earlier row.
            holder.tablelayout.setBackgroundColor(Color.WHITE);
        }
        final LinkedTreeMap<String, Object> item = mList.get(position);
        // Concatenating with "" prints a missing value as "null".
        holder.txt_alwayslook.setText("" + item.get("groupCode"));
        // The Double that Gson produces is truncated to int, e.g. 12.0 becomes "12"; a missing
        // slot throws NullPointerException on unboxing.
        holder.txt_zhudy.setText("" + (int) ((Double) item.get("slot")).doubleValue());
        String batteryCode = (String)item.get("batteryCode");
        // The cell is left blank when the code is absent, empty or the text "null".
        if (!TextUtils.isEmpty(batteryCode) && !batteryCode.equals("null")) {
            holder.txt_beidy.setText("" + item.get("batteryCode"));
        } else {
            holder.txt_beidy.setText("");
        }
        holder.txt_beidl.setText("" + item.get("scan_state"));

        return convertView;
    }

    public static class ViewHolder {
        TextView txt_alwayslook;
        TextView txt_zhudy;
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
