/*
 * Feeds a list view from a list of maps, one map per row, using the row position as the item id.
 * Each row shows the map's taskTime and trajectoryAddress strings in an item3 layout.
 */
package com.example.user.tms1.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.user.tms1.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Adapter3 extends BaseAdapter{
    Context context;
    ArrayList<HashMap<String, Object>> listData;
    public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
    public Adapter3(Context context, ArrayList<HashMap<String, Object>> listData) {
        this.context = context;
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call because convertView is not reused; a null
        // parent means the layout's root layout params are dropped.
        View view = LayoutInflater.from(context).inflate(R.layout.item3, null);
        TextView tv_taskTime = (TextView) view.findViewById(R.id.taskTime);
        // Both values are cast to String, so each map must hold strings, or nothing, under
        // "taskTime" and "trajectoryAddress".
        tv_taskTime.setText((String)listData.get(position).get("taskTime"));
        TextView tv_trajectoryAddress= (TextView) view.findViewById(R.id.trajectoryAddress);
        tv_trajectoryAddress.setText((String) listData.get(position).get("trajectoryAddress"));
        return view;
    }


}
