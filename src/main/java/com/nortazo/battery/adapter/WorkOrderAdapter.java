/*
 * Feeds a list view with work orders held as Gson LinkedTreeMap rows, one row per order, showing
 * its id, type, a role-dependent third field and two dates. The constructor or setList supplies
 * the list, and getCount, getItem and getView read it by position. getView reuses row views
 * through a ViewHolder stored as the view tag. Dates are formatted by the owning MainActivity's
 * getYYmmdd, and the role comes from the application's shared preferences.
 */
package com.nortazo.battery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortazo.battery.R;
import com.nortazo.battery.activity.MainActivity;
import com.nortazo.battery.application.MyApplication;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class WorkOrderAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    private List<LinkedTreeMap<String, Object>> mList;
    private MainActivity mContext;
    private int mPosition = -1;

    /**
     * Swaps only the list reference and does not call notifyDataSetChanged, so a list already on
     * screen redraws only once the caller triggers that.
     */
    public void setList(List<LinkedTreeMap<String, Object>> list){
        mList = list;
    }

    public WorkOrderAdapter(MainActivity context, List<LinkedTreeMap<String, Object>> list) {
        mList = list;
        mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Needs a non-null list.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever rows are inserted or the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a new row is inflated and its five TextViews looked up. A recycled row gets its
        // holder back from the tag, so setTag must stay in this branch.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_workorder,null);
            viewHolder.txt_worknumber = (TextView) convertView.findViewById(R.id.txt_worknumber);
            viewHolder.txt_wordtype = (TextView) convertView.findViewById(R.id.txt_wordtype);
            viewHolder.txt_yunyings = (TextView) convertView.findViewById(R.id.txt_yunyings);
            viewHolder.txt_cjdate = (TextView) convertView.findViewById(R.id.txt_cjdate);
            viewHolder.txt_ywdate = (TextView) convertView.findViewById(R.id.txt_ywdate);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        LinkedTreeMap<String,Object> map = mList.get(position);
        // Gson stores JSON numbers in a LinkedTreeMap as Double, hence this cast, which is then
        // truncated for display: 1234.0 is shown as 1234.
        Double workorderId = (Double) map.get("workorderId");
        viewHolder.txt_worknumber.setText(workorderId == null ? "工单单号：0" : "工单单号："+(int) (double) workorderId);
        String actTypeStr = (String) map.get("actTypeStr");
        viewHolder.txt_wordtype.setText(actTypeStr == null ? "工单类型：0" : "工单类型："+actTypeStr);
        // When the roleSign preference equals "repair", the third field shows the remark. Any
        // other value, including an absent key, shows the serving station name.
        if (MyApplication.getInstance().sharedPreferences.getString("roleSign","").equals("repair")){
            String remark = (String) map.get("remark");
            viewHolder.txt_yunyings.setText(remark == null ? "备注：0" : "备注："+remark);
        }else {
            String servingName = (String) map.get("servingName");
            viewHolder.txt_yunyings.setText(servingName == null ? "运营站：0" : "运营站："+servingName);
        }
        String createTime = (String) map.get("createTime");
        // A null date shows 0 instead of going through getYYmmdd.
        viewHolder.txt_cjdate.setText(createTime == null ? "创建时间：0" : "创建时间："+ mContext.getYYmmdd(createTime));
        String requiredDate = (String) map.get("requiredDate");
        viewHolder.txt_ywdate.setText(requiredDate == null ? "预完时间：0" : "预完时间："+ mContext.getYYmmdd(requiredDate));
        return convertView;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    /**
     * Caches a row's five TextViews so getView skips findViewById on recycled rows.
     */
    public static class ViewHolder{
        TextView txt_worknumber,txt_wordtype,txt_yunyings,txt_cjdate,txt_ywdate;
    }
}
