/*
 * Shows a list of Leave records as rows from the layout resource given to the constructor, each
 * with a start time, end time and check-status name set as plain text with no labels. Rows are
 * recycled through a ViewHodler tag, so the three views are found only once per inflated row.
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
 * 请假信息
 */

public class LeaveAdapter extends ArrayAdapter<Leave> {
    private int resourceid;

    public LeaveAdapter(Context context,int textViewResourceId,List<Leave> objects){
        super(context,textViewResourceId,objects);
        resourceid=textViewResourceId;
    }

    class ViewHodler
    {
        TextView starttime;
        TextView endtime;
        TextView is_check_name;

    }

    @Override
    public View getView(int position, View convertView,ViewGroup parent){
        Leave leave=getItem(position);
        View view;
        ViewHodler viewHodler;
        if(convertView==null){
            view= LayoutInflater.from(getContext()).inflate(resourceid,parent,false);
            viewHodler = new ViewHodler();
            viewHodler.starttime = (TextView) view.findViewById(R.id.txtitemstarttime);
            viewHodler.endtime = (TextView) view.findViewById(R.id.txtitemendtime);
            viewHodler.is_check_name = (TextView) view.findViewById(R.id.txtitemis_check_name);
            view.setTag(viewHodler);
        }
        else
        {
            view=convertView;
            viewHodler = (ViewHodler) view.getTag();
        }
        // All three texts are set on every bind, recycled rows included, so no value from an
        // earlier item stays on screen.
        viewHodler.starttime.setText(leave.getStarttime());
        viewHodler.endtime.setText(leave.getEndtime());
        viewHodler.is_check_name.setText(leave.getIs_check_name());

        return view;
    }
}
