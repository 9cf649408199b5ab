/*
 * Shows lifecycle events as ListView rows of two text cells, date and event, read from Gson-parsed
 * maps under the keys eventTime and event. setList swaps the backing list. getView inflates
 * adapter_lifecycle only when no view is offered for reuse, keeps its TextViews in a ViewHolder
 * tag and refills them on each bind.
 */
package com.nortazo.battery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortazo.battery.R;
import com.nortazo.battery.activity.RepairBatteryActivity;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class LifeCycleAdapter  extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<LinkedTreeMap<String, Object>> mList;
    private RepairBatteryActivity mContext;


    /**
     * Set through setPosition; -1 until then.
     */
    private int mPosition = -1; //表示Item的位置
    public LifeCycleAdapter(RepairBatteryActivity context, List<LinkedTreeMap<String, Object>> mList) {
        this.mList = mList;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference only; call notifyDataSetChanged afterwards so the ListView
     * rebinds.
     */
    public void setList(List<LinkedTreeMap<String, Object>> mList) {
        this.mList = mList;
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

        // Inflate and cache the two TextViews only when no view is offered for reuse.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_lifecycle, null);
            holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
            holder.txt_event = (TextView) convertView.findViewById(R.id.txt_event);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        LinkedTreeMap<String, Object> item = mList.get(position);
        // Both values are cast to String, so a non-string value throws ClassCastException, and a
        // missing one is shown as the text "null".
        String eventTime = (String) item.get("eventTime");
        holder.txt_date.setText("" + eventTime);
        String event = (String) item.get("event");
        holder.txt_event.setText("" + event);

        return convertView;
    }

    public static class ViewHolder {
        TextView txt_date;
        TextView txt_event;
    }

    /**
     * @param position 选中 Item 的位置
     */
    public void setPosition(int position) {
        mPosition = position;
    }
}
