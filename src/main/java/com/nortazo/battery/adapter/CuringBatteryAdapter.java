/*
 * Binds a list of Gson-parsed maps to ListView rows, one table row per map, filling four text
 * cells from the keys groupCode, slot, batteryCode and scan_state. The owner supplies the list
 * through the constructor or setNewList and picks a highlighted row through setPosition. getView
 * then paints that row red and every other row white. Row views are recycled through a ViewHolder
 * stored in the view's tag, so each bind rewrites every cell and the background.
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

public class CuringBatteryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<LinkedTreeMap<String, Object>> mList;
    private Context mContext;


    /**
     * Highlighted row index; -1 matches no position, so no row is red until setPosition is called.
     */
    private int mPosition = -1; //表示Item的位置
    public CuringBatteryAdapter(Context mContext, List<LinkedTreeMap<String, Object>> list) {
        this.mList = list;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the list reference only; the caller has to call notifyDataSetChanged for the
     * ListView to show the new rows.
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

        // No view is offered for reuse, so inflate one and cache its children so later binds skip
        // findViewById.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_curingbattery, null);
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
            // The white branch matters because a recycled view may still be red from the row it
            // showed before.
            holder.tablelayout.setBackgroundColor(Color.WHITE);
        }
        final LinkedTreeMap<String, Object> item = mList.get(position);
        // Concatenating with "" prints a missing value as the text "null".
        holder.txt_alwayslook.setText("" + item.get("groupCode"));
        // Gson stores JSON numbers in a LinkedTreeMap as Double; the int cast drops the fraction,
        // so 3.0 shows "3". A missing slot throws NullPointerException on unboxing.
        holder.txt_zhudy.setText("" + (int) ((Double) item.get("slot")).doubleValue());
        String batteryCode = (String)item.get("batteryCode");
        // A missing, empty or literal "null" code leaves the cell blank.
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
