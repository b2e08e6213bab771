/*
 * Renders Task1 items as rows with a checkbox, labelled task details and two buttons, using the
 * constructor's layout and a ViewHolder tag for recycling. Checkbox state lives in checkedMap,
 * keyed by dispatch number, and not in the recycled CheckBox. Every bind reports the row's
 * resulting state to the registered onItemBtnListener through onCheck, and button taps also go
 * through that listener. getView calls onCheck on every bind, so setOnItemBtnListener has to be
 * called before the list draws its first row.
 */
package com.example.user.tms1.casModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.user.tms1.R;

import java.util.HashMap;
import java.util.List;

/**
 * 车辆线路页面适配器
 */

public class Task1Adapter extends ArrayAdapter<Task1> {

    private int resourceId;
    /**
     * Maps dispatchno to checked state. A missing key counts as unchecked, and unchecking stores
     * false instead of removing the key.
     */
    private HashMap<String,Boolean> checkedMap=new HashMap<>();
    private Task1Adapter.onItemBtnListener onItemBtnListener;

    /**
     * Every callback receives a list position; onCheck gets 1 for checked and 0 for unchecked.
     */
    public interface onItemBtnListener
    {
        void onZhuijiaClick(int index);
        void onYichuClick(int index);
        void onCheck(int index,int isCheck);
    }

    public Task1Adapter(Context context, int textViewResourceId, List<Task1> objects){
        super(context,textViewResourceId,objects);
        resourceId=textViewResourceId;
    }

    static class ViewHolder{
        CheckBox schedulenum;
        TextView plateno;
        TextView num;
        TextView type;
        TextView startcity;
        TextView endcity;
        TextView time;
        TextView dispatchno;
        TextView chakan;
        TextView statusName;
        TextView taskNum;
        Button zhuijia;
        Button yichu;
        TextView astDriver;

    }

    public void setOnItemBtnListener(Task1Adapter.onItemBtnListener listener)
    {
        onItemBtnListener=listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        final Task1 task1=getItem(position);
        View view;
        final Task1Adapter.ViewHolder viewHolder;
        if(convertView==null){
            view= LayoutInflater.from(getContext()).inflate(resourceId,parent,false);
            viewHolder = new Task1Adapter.ViewHolder();
            viewHolder.schedulenum = (CheckBox) view.findViewById(R.id.cbschedulenum);
            viewHolder.plateno=(TextView)view.findViewById(R.id.txtplateno);
            viewHolder.num=(TextView)view.findViewById(R.id.txtnum);
            viewHolder.type=(TextView)view.findViewById(R.id.txttype);
            viewHolder.chakan=(TextView)view.findViewById(R.id.txtchakan);
            viewHolder.startcity=(TextView)view.findViewById(R.id.txtstartcity);
            viewHolder.endcity=(TextView)view.findViewById(R.id.txtendcity);
            viewHolder.time=(TextView)view.findViewById(R.id.txttime);
            viewHolder.dispatchno=(TextView)view.findViewById(R.id.txtdispatchno);
            viewHolder.statusName=(TextView)view.findViewById(R.id.txtstatusName);
            viewHolder.taskNum=(TextView)view.findViewById(R.id.txttaskNum);
            viewHolder.astDriver=(TextView) view.findViewById(R.id.txtastDriver);
            viewHolder.zhuijia = (Button) view.findViewById(R.id.btnzhuijia);
            viewHolder.yichu = (Button) view.findViewById(R.id.btnyichu);
            view.setTag(viewHolder);
        }
        else
        {
            view=convertView;
            viewHolder = (Task1Adapter.ViewHolder) view.getTag();
        }

        viewHolder.plateno.setText("板车号："+task1.getPlateno());
        viewHolder.num.setText("数量："+task1.getNum());
        viewHolder.type.setText("类型："+task1.getType());
        viewHolder.startcity.setText("起始："+task1.getStartcity());
        viewHolder.endcity.setText("终点："+task1.getEndcity());
        viewHolder.time.setText("时间："+task1.getTime());
        viewHolder.dispatchno.setText("调度单："+task1.getDispatchno());
        viewHolder.chakan.setText(task1.getChakan());
        viewHolder.statusName.setText(task1.getStatusName());
        // A null task number becomes an empty string, so the row shows the label alone instead of
        // the label followed by null.
        String tasknum=task1.getTaskNum()==null?"":task1.getTaskNum();
        viewHolder.taskNum.setText("任务号："+tasknum);
        viewHolder.astDriver.setText("副司机："+task1.getAstDriver());

        // The position is stored on the checkbox and read back inside the listener, so a recycled
        // checkbox resolves to the item it currently shows.
        viewHolder.schedulenum.setTag(position);
        viewHolder.schedulenum.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int position = (Integer) compoundButton.getTag();
                Task1 task = Task1Adapter.this.getItem(position);
                // For example, ticking the box on row 3 whose dispatchno is D1 stores D1 as true,
                // and the refresh then rebinds row 3 so it reports onCheck(3,1).
                Task1Adapter.this.checkedMap.put(task.getDispatchno(),isChecked);
                Task1Adapter.this.notifyDataSetChanged();
            }
        });

        // containsKey is checked first so get never hands null to the boolean unboxing, and the
        // map only holds values taken from isChecked.
        if (checkedMap.containsKey(getItem(position).getDispatchno()) && checkedMap.get(getItem(position).getDispatchno())) {
            // The listener is already attached, so if the recycled box's state differs, this call
            // fires it, which writes the same state back for this item and requests one more
            // refresh.
            viewHolder.schedulenum.setChecked(true);
            onItemBtnListener.onCheck(position,1);
        } else {
            viewHolder.schedulenum.setChecked(false);
            onItemBtnListener.onCheck(position,0);
        }

        // The click listeners are reset on each bind so the captured position matches the row
        // currently shown.
        viewHolder.zhuijia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemBtnListener.onZhuijiaClick(position);
            }
        });

        viewHolder.yichu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemBtnListener.onYichuClick(position);
            }
        });

        return view;
    }

}
