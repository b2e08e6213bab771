/*
 * Binds each statement to a reusable row view and keeps each row's checkbox state in the checks
 * array, indexed by position, so ticks survive view recycling. The array is static, and each new
 * adapter replaces it with an all-false one sized to its list. Every tick change is reported
 * through onItemBtnListener, which must be set before any box changes, since getView calls it
 * directly.
 */
package com.example.user.tms1.casBaozhang;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.user.tms1.R;

import java.util.List;

public class MyStatementAdapter extends ArrayAdapter<MyStatement> {
    private int resourceId;
    // 用于记录每个CheckBox的状态，默认全部为false
    private static boolean[] checks;

    // 回调接口，用于通知item的选中状态
    public interface onItemBtnListener {
        /**
         * state is 1 when the box was ticked and 0 when it was cleared; pos is the row position.
         */
        void onCheck(int pos, int state);
    }

    private onItemBtnListener onItemBtnListener;

    public void setOnItemBtnListener(onItemBtnListener onItemBtnListener) {
        this.onItemBtnListener = onItemBtnListener;
    }
    public MyStatementAdapter(Context context, int textViewResourceId, List<MyStatement> objects) {
        super(context, textViewResourceId, objects);
        resourceId=textViewResourceId;
        // 初始化设置所有item的CheckBox都没选中
        checks = new boolean[objects.size()];
    }

    class ViewHolder{
        CheckBox checkBox;
        TextView statusName;
        TextView StatementNum;
        TextView StatementTime;
        TextView  NeedOilTicket;
        TextView cash;
        TextView  Modifier;
        TextView  StartTime;
        TextView  EndTime;
        TextView carNameTv;
        TextView firstDriverNameTv;
        TextView secondDriverNameTv;
        LinearLayout secondDriverLl;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyStatement myStatement=getItem(position);
        View view;
        ViewHolder viewHolder;
        // Only a fresh view is inflated and has its children looked up; a recycled view carries
        // its holder in the tag.
        if (convertView==null){
            view= LayoutInflater.from(getContext()).inflate(resourceId,parent,false);
            viewHolder=new ViewHolder();
            viewHolder.checkBox=(CheckBox) view.findViewById(R.id.cbstacheckbox);
            viewHolder.statusName=(TextView)view.findViewById(R.id.txtstastatusName);
            viewHolder.StatementNum=(TextView)view.findViewById(R.id.txtstaStatementNum);
            viewHolder.StatementTime=(TextView)view.findViewById(R.id.txtstaStatementTime);
            viewHolder.NeedOilTicket=(TextView)view.findViewById(R.id.txtstaSNeedOilTicket);
            viewHolder.cash=(TextView)view.findViewById(R.id.txtstacash);
            viewHolder.Modifier=(TextView)view.findViewById(R.id.txtstaModifier);
            viewHolder.StartTime=(TextView)view.findViewById(R.id.txtstaStartTime);
            viewHolder.EndTime=(TextView)view.findViewById(R.id.txtstaEndTime);
            viewHolder.carNameTv = (TextView) view.findViewById(R.id.car_name_tv);
            viewHolder.firstDriverNameTv = (TextView)view.findViewById(R.id.first_driver_tv);
            viewHolder.secondDriverNameTv = (TextView) view.findViewById(R.id.second_driver_tv);
            viewHolder.secondDriverLl = (LinearLayout) view.findViewById(R.id.second_driver_ll);

            view.setTag(viewHolder);
        } else {
            view=convertView;
            viewHolder=(ViewHolder)view.getTag();
        }

        // Attached before setChecked below, which first replaces the previous row's listener; so
        // restoring a recycled box to this position's stored state fires onCheck for this position
        // whenever the value flips.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    onItemBtnListener.onCheck(position, 1);
                } else {
                    onItemBtnListener.onCheck(position, 0);
                }
                // Recorded so the next getView for this position restores the same tick.
                checks[position] = b;
            }
        });

        viewHolder.checkBox.setChecked(checks[position]);
        viewHolder.statusName.setText(myStatement.getStatusName());
        viewHolder.StatementNum.setText(myStatement.getStatementNum());
        viewHolder.StatementTime.setText(myStatement.getStatementTime());
        viewHolder.NeedOilTicket.setText(myStatement.getNeedOilTicket());
        viewHolder.cash.setText(myStatement.getCash());
        viewHolder.Modifier.setText(myStatement.getModifier());
        viewHolder.StartTime.setText(myStatement.getStartTime());
        viewHolder.EndTime.setText(myStatement.getEndTime());
        viewHolder.carNameTv.setText(myStatement.getTruckNum());
        viewHolder.firstDriverNameTv.setText(myStatement.getPrimary());
        // Both branches set visibility because a recycled row may still show the previous row's
        // second driver.
        if(myStatement.getAst()!=null && !myStatement.getAst().isEmpty()){
            viewHolder.secondDriverLl.setVisibility(View.VISIBLE);
            viewHolder.secondDriverNameTv.setText(myStatement.getAst());
        }else{
            viewHolder.secondDriverLl.setVisibility(View.GONE);
        }
        return view;
    }
}
