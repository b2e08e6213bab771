/*
 * Feeds a list view from a list of maps, one map per row, using the row position as the item id.
 * getView fills an item2 layout from the map's task_batholithNo, task_furlAddress and
 * task_takeName strings, plus a sign-status line. getItem returns the row's map itself.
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

public class Adapter2 extends BaseAdapter{
    Context context;
    ArrayList<HashMap<String, Object>> listData;
    public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
    public Adapter2(Context context, ArrayList<HashMap<String, Object>> listData) {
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
        // convertView is ignored, so every call inflates a new row view; with a null parent, the
        // layout's root layout params are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item2, null);
        TextView tv_task_batholithNo = (TextView) view.findViewById(R.id.task_batholithNo);
        // Each value is cast to String, so a map holding another type under these keys throws
        // ClassCastException.
        tv_task_batholithNo.setText((String)listData.get(position).get("task_batholithNo"));
        TextView tv_task_furlAddress= (TextView) view.findViewById(R.id.task_furlAddress);
        tv_task_furlAddress.setText((String) listData.get(position).get("task_furlAddress"));
        TextView tv_task_takeName= (TextView) view.findViewById(R.id.task_takeName);
        tv_task_takeName.setText((String) listData.get(position).get("task_takeName"));
        TextView is_sign_tv = (TextView) view.findViewById(R.id.is_sign_tv);
        // The cast unboxes an Integer, so every map must hold a non-null integer under "isSign" or
        // this line throws; 0 shows the unsigned label (未签收), and any other value, such as 1,
        // shows signed (已签收).
        int is_sign = (int) listData.get(position).get("isSign");
        if(is_sign == 0){
            is_sign_tv.setText("签收状态:  "+"未签收");
        }else {
            is_sign_tv.setText("签收状态:  "+"已签收");
        }

        return view;
    }
}
