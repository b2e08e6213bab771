/*
 * Shows Task1 items in a read-only history list built from the constructor's layout. Each row has
 * labelled plate, route, time and dispatch number, a count with a unit suffix, the type and the
 * status name. There are no checkboxes, buttons or callbacks. getView looks up the eight text
 * views once per inflated row, caches them in a ViewHolder tag and rewrites their text on every
 * bind.
 */
package com.example.user.tms1.casModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.user.tms1.R;

import java.util.List;

/**
 * 历史车辆线路页面适配器
 */

public class TaskHisAdapter extends ArrayAdapter<Task1> {
    private int resourceId;

    public TaskHisAdapter(Context context, int textViewResourceId, List<Task1> objects){
        super(context,textViewResourceId,objects);
        resourceId=textViewResourceId;
    }

    class ViewHolder{
        TextView plateno;
        TextView num;
        TextView type;
        TextView startcity;
        TextView endcity;
        TextView time;
        TextView dispatchno;
        TextView statusName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        Task1 task1=getItem(position);
        View view;
        ViewHolder viewHolder;
        if(convertView==null){
            view= LayoutInflater.from(getContext()).inflate(resourceId,parent,false);
            viewHolder = new ViewHolder();
            // These ids end in 1, so the row layout passed in must define them and not the ids
            // Task1Adapter uses, or the lookups return null and setText fails.
            viewHolder.plateno=(TextView)view.findViewById(R.id.txtplateno1);
            viewHolder.num=(TextView)view.findViewById(R.id.txtnum1);
            viewHolder.type=(TextView)view.findViewById(R.id.txttype1);
            viewHolder.startcity=(TextView)view.findViewById(R.id.txtstartcity1);
            viewHolder.endcity=(TextView)view.findViewById(R.id.txtendcity1);
            viewHolder.time=(TextView)view.findViewById(R.id.txttime1);
            viewHolder.dispatchno=(TextView)view.findViewById(R.id.txtdispatchno1);
            viewHolder.statusName=(TextView)view.findViewById(R.id.txtstatusName1);

            view.setTag(viewHolder);
        }
        else
        {
            view=convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.plateno.setText("车牌："+task1.getPlateno());
        // The count is followed by a unit suffix, so a num of 5 displays as 5辆.
        viewHolder.num.setText(task1.getNum()+"辆");
        viewHolder.type.setText(task1.getType());
        viewHolder.startcity.setText("起始地："+task1.getStartcity());
        viewHolder.endcity.setText("目的地："+task1.getEndcity());
        viewHolder.time.setText("时间是："+task1.getTime());
        viewHolder.dispatchno.setText("订单："+task1.getDispatchno());
        viewHolder.statusName.setText(task1.getStatusName());

        return view;
    }

}
