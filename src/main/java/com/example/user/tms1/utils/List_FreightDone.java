package com.example.user.tms1.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.example.user.tms1.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One checkbox per String item. A ticked row has an entry in state; unticking removes it.
 */
public class List_FreightDone extends BaseAdapter {
    Context context;
    ArrayList listData;
    public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

    public List_FreightDone(Context context, ArrayList listData) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_freight_done, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.freight_done_cb);
        checkBox.setText((String) listData.get(position));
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
        return view;
    }
}
