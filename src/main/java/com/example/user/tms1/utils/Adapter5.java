/*
 * Feeds a list view from a list of maps, one map per row, using the row position as the item id.
 * Each row is an item5 layout showing the vin string, the takeTelphone string and the row's ID
 * string.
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

public class Adapter5 extends BaseAdapter{

    Context context;
    ArrayList<HashMap<String, Object>> listData;
    public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
    public Adapter5(Context context, ArrayList<HashMap<String, Object>> listData) {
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
        // convertView is not reused, so every call inflates a new row view with no parent layout
        // params.
        View view = LayoutInflater.from(context).inflate(R.layout.item5, null);
        TextView tv_key_vin = (TextView) view.findViewById(R.id.key_vin);
        tv_key_vin.setText((String)listData.get(position).get("vin"));
        TextView tv_key_scanTime= (TextView) view.findViewById(R.id.key_scanTime);
        // The key_scanTime view is filled from the map's "takeTelphone" entry; that entry, like
        // the others, must be a String or absent.
        tv_key_scanTime.setText((String) listData.get(position).get("takeTelphone"));
        TextView id= (TextView)view.findViewById(R.id.ID);
        id.setText((String) listData.get(position).get("ID"));
        return view;

    }

}
