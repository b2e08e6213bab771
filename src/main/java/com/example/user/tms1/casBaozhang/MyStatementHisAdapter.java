/*
 * Binds each MyStatement to a row of five text fields: status name, statement number, statement
 * time, oil-ticket need and cash. getView inflates the layout given to the constructor only when
 * no recycled row is offered. It caches the five TextViews in a ViewHolder stored as the row's tag
 * and refills them from the item at that position.
 */
package com.example.user.tms1.casBaozhang;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.user.tms1.R;

import java.util.List;

public class MyStatementHisAdapter extends ArrayAdapter<MyStatement> {
    /**
     * Layout inflated for new rows; the same id is also handed to ArrayAdapter's constructor.
     */
    private int resourceId;
    public MyStatementHisAdapter(Context context, int textViewResourceId, List<MyStatement> objects) {
        super(context, textViewResourceId, objects);
        resourceId=textViewResourceId;
    }

    public interface onItemBtnListener{
        void onCheck(int position,int type);
    }

    private onItemBtnListener onItemBtnListener;

    public void setOnItemBtnListener(MyStatementHisAdapter.onItemBtnListener onItemBtnListener) {
        this.onItemBtnListener = onItemBtnListener;
    }
    /**
     * Holds a row's TextViews so that a recycled row skips findViewById; it is reached through the
     * row's tag.
     */
    class ViewHolder {
        TextView statusName;
        TextView StatementNum;
        TextView StatementTime;
        TextView NeedOilTicket;
        TextView cash;
    }



    public View getView(int position, View convertView, ViewGroup parent) {
        final MyStatement myStatement=getItem(position);
        final ViewHolder holder;
        View view;
        if(convertView==null){
            view=LayoutInflater.from(getContext()).inflate(resourceId,parent,false);
            holder = new ViewHolder();
            holder.statusName=(TextView)view.findViewById(R.id.txtstastatusNamehis);
            holder.StatementNum=(TextView)view.findViewById(R.id.txtstaStatementNumhis);
            holder.StatementTime=(TextView)view.findViewById(R.id.txtstaStatementTimehis);
            holder.NeedOilTicket=(TextView)view.findViewById(R.id.txtstaSNeedOilTickethis);
            holder.cash=(TextView)view.findViewById(R.id.txtstacashhis);
            view.setTag(holder);
        }else{
            // A recycled row already carries the ViewHolder set as its tag when it was first
            // inflated.
            view=convertView;
            holder=(ViewHolder)view.getTag();
        }
        // Every field is written on each call, so a recycled row never keeps values from its
        // earlier item.
        holder.statusName.setText(myStatement.getStatusName());
        holder.StatementNum.setText(myStatement.getStatementNum());
        holder.StatementTime.setText(myStatement.getStatementTime());
        holder.NeedOilTicket.setText(myStatement.getNeedOilTicket());
        holder.cash.setText(myStatement.getCash());

        return view;
    }

}
