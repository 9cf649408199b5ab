/*
 * Binds Gson-parsed maps to ListView rows with six text cells: groupCode, slot, batteryCode, the
 * formatted productionDate, newBatteryCode and scan_state. Tapping the date cell calls
 * setStartMyDate, which passes the item to ReplaceBatteryActivity through selectRow and opens a
 * DateUtil date-time picker. The chosen string replaces that row map's productionDate in place,
 * and notifyDataSetChanged redraws the cell. The owner replaces data through setNewList and
 * highlights one row in red through setPosition. A ViewHolder in each view's tag lets recycled
 * rows be refilled without new lookups.
 */
package com.nortazo.battery.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.nortazo.battery.R;
import com.nortazo.battery.activity.ReplaceBatteryActivity;
import com.nortazo.battery.utils.DateUtil;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class ReplaceBatteryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<LinkedTreeMap<String, Object>> mList;
    private ReplaceBatteryActivity mContext;


    /**
     * -1 leaves every row white until setPosition is called.
     */
    private int mPosition = -1; //表示Item的位置

    public ReplaceBatteryAdapter(ReplaceBatteryActivity mContext, List<LinkedTreeMap<String, Object>> list) {
        this.mList = list;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * No notifyDataSetChanged here; the caller must request the redraw.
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

        // Inflate and cache the child views only when the ListView has no view to reuse.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_replacebattery, null);
            holder.txt_beidl = (TextView) convertView.findViewById(R.id.txt_beidl);
            holder.txt_alwayslook = (TextView) convertView.findViewById(R.id.txt_alwayslook);
            holder.txt_zhudy = (TextView) convertView.findViewById(R.id.txt_zhudy);
            holder.txt_beidy = (TextView) convertView.findViewById(R.id.txt_beidy);
            holder.txt_ccdate = (TextView) convertView.findViewById(R.id.txt_ccdate);
            holder.txt_state = (TextView) convertView.findViewById(R.id.txt_state);
            holder.tablelayout  = (TableLayout) convertView.findViewById(R.id.tablelayout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //选中项红色背景，其余白色背景
        if (mPosition == position) {
            holder.tablelayout.setBackgroundColor(Color.RED);
        }else{
            // A reused view may still be red, so white is set explicitly.
            holder.tablelayout.setBackgroundColor(Color.WHITE);
        }


        final LinkedTreeMap<String, Object> item = mList.get(position);
        holder.txt_alwayslook.setText("" + item.get("groupCode"));
        // Gson numbers arrive as Double; the int cast truncates, so 7.0 shows "7", and a missing
        // slot throws NullPointerException.
        holder.txt_zhudy.setText("" + (int) ((Double) item.get("slot")).doubleValue());
        String batteryCode = (String)item.get("batteryCode");
        if (!TextUtils.isEmpty(batteryCode) && !batteryCode.equals("null")) {
            holder.txt_beidy.setText("" + item.get("batteryCode"));
        } else {
            holder.txt_beidy.setText("");
        }
        // productionDate is cast to String before the activity's getYYmmdd formats it, so a
        // non-string value throws ClassCastException.
        holder.txt_ccdate.setText("" + mContext.getYYmmdd((String) item.get("productionDate")));
        String newBatteryCode = (String)item.get("newBatteryCode");
        // newBatteryCode follows the same rule as batteryCode: absent, empty or the text "null"
        // leaves the cell blank.
        if (!TextUtils.isEmpty(newBatteryCode) && !newBatteryCode.equals("null")) {
            holder.txt_beidl.setText("" + item.get("newBatteryCode"));
        } else {
            holder.txt_beidl.setText("");
        }
        holder.txt_state.setText("" + item.get("scan_state"));
        // Final copy of holder, which is assigned in two branches, for the anonymous listener to
        // capture.
        final ViewHolder finalHolder = holder;
        // Rebound on each call so a recycled cell acts on this row's position and item.
        holder.txt_ccdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStartMyDate(finalHolder.txt_ccdate, position, item);
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        TextView txt_alwayslook;
        TextView txt_zhudy;
        TextView txt_beidy;
        TextView txt_beidl;
        TextView txt_ccdate;
        TextView txt_state;
        TableLayout tablelayout;
    }

    /**
     * @param position 选中 Item 的位置
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    private void setStartMyDate(TextView txt_zhudl, final int position, final LinkedTreeMap<String, Object> item) {
        // Gives the activity the item and the position plus two, e.g. 2 for the first row.
        mContext.selectRow(item, position + 2);
        DateUtil.alertTimerPicker(mContext, TimePickerView.Type.ALL, "yyyy-MM-dd HH:mm:ss", new DateUtil.TimerPickerCallBack() {
            @Override
            public void onTimeSelect(String data) {
                // Only the entry at the captured position is rewritten; if the list was replaced
                // by a shorter one before the pick, no index matches and nothing changes.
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

}
