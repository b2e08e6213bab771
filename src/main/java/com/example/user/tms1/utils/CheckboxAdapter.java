package com.example.user.tms1.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.user.tms1.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Task rows with a checkbox and a detail button. A ticked row has an entry in state; unticking
 * removes it.
 */
public class CheckboxAdapter extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, Object>> listData;
    MyClickListener mListener;
    public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

    public CheckboxAdapter(Context context, ArrayList<HashMap<String, Object>> listData, MyClickListener listener) {
        this.context = context;
        this.listData = listData;
        this.mListener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_checkbox_task, null);
        HashMap<String, Object> map = listData.get(position);
        ((TextView) view.findViewById(R.id.task_taskNo)).setText((String) map.get("task_taskNo"));
        ((TextView) view.findViewById(R.id.task_open)).setText((String) map.get("task_open"));
        ((TextView) view.findViewById(R.id.task_dispatchNo)).setText((String) map.get("task_dispatchNo"));
        ((TextView) view.findViewById(R.id.task_carName)).setText((String) map.get("task_carName"));
        ((TextView) view.findViewById(R.id.task_driverName)).setText((String) map.get("task_driverName"));
        ((TextView) view.findViewById(R.id.task_vehicleNum)).setText((String) map.get("task_vehicleNum"));
        ((TextView) view.findViewById(R.id.task_takeAddress)).setText((String) map.get("task_takeAddress"));
        ((TextView) view.findViewById(R.id.task_endToDate)).setText((String) map.get("task_endToDate"));
        ((TextView) view.findViewById(R.id.task_disDate)).setText((String) map.get("task_disDate"));
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.task_check);
        checkBox.setChecked(state.get(position) != null);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    state.put(position, isChecked);
                } else {
                    state.remove(position);
                }
            }
        });
        Button detail = (Button) view.findViewById(R.id.task_detail_btn);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.myOnClick(position, v);
            }
        });
        return view;
    }

    public interface MyClickListener {
        void myOnClick(int position, View v);
    }
}
