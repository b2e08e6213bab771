/*
 * Feeds a list view from a list of maps, one map per row, using the row position as the item id.
 * Each row is an item4 layout whose four lines show the vin, dealerName, takeAddress and taskUser
 * strings. A fifth text view, selected, carries the row's ID string.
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

public class Adapter4 extends BaseAdapter{

    Context context;
    ArrayList<HashMap<String, Object>> listData;
    public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
    public Adapter4(Context context, ArrayList<HashMap<String, Object>> listData) {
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
        // convertView is ignored, so each call inflates a fresh row view with no parent layout
        // params.
        View view = LayoutInflater.from(context).inflate(R.layout.item4, null);
        TextView line1 = (TextView)view.findViewById(R.id.line1);
        line1.setText((String)listData.get(position).get("vin"));
        TextView line2= (TextView) view.findViewById(R.id.line2);
        line2.setText((String) listData.get(position).get("dealerName"));
        TextView line3 = (TextView) view.findViewById(R.id.line3);
        line3.setText((String)listData.get(position).get("takeAddress"));
        TextView line4= (TextView) view.findViewById(R.id.line4);
        line4.setText((String) listData.get(position).get("taskUser"));
        // The view with id "selected" receives the map's "ID" value, so code holding a row view
        // can read that row's ID back from its text.
        TextView id= (TextView) view.findViewById(R.id.selected);
        id.setText((String) listData.get(position).get("ID"));
        return view;
    }
}
