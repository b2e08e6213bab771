/*
 * Turns a list of Eventprocess entries into rows from the constructor's layout, each showing the
 * abstract text and a labelled processing date. Rows are recycled through a ViewHodler tag, so the
 * two text views are looked up only when a row is first inflated.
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

public class EventProessAdapter extends ArrayAdapter<Eventprocess> {
    private int resourceid;

    public EventProessAdapter(Context context,int textViewResourceId,List<Eventprocess> objects){
        super(context,textViewResourceId,objects);
        resourceid=textViewResourceId;
    }

    class ViewHodler
    {
        TextView txteventprocess;
        TextView txteventprocesstime;
    }

    @Override
    public View getView(int position, View convertView,ViewGroup parent){
        Eventprocess eventprocess=getItem(position);
        View view;
        ViewHodler viewHodler;
        if(convertView==null){
            // Passing the parent with attachToRoot false lets the row take its layout parameters
            // from the list, while the list view attaches the row itself.
            view= LayoutInflater.from(getContext()).inflate(resourceid,parent,false);
            viewHodler = new ViewHodler();
            viewHodler.txteventprocess = (TextView) view.findViewById(R.id.txteventprocess);
            viewHodler.txteventprocesstime = (TextView) view.findViewById(R.id.txteventprocesstime);
            view.setTag(viewHodler);
        }
        else
        {
            view=convertView;
            viewHodler = (ViewHodler) view.getTag();
        }
        viewHodler.txteventprocess.setText(eventprocess.getAcci_abstracts());
        viewHodler.txteventprocesstime.setText("处理日期："+eventprocess.getAcci_processdate());

        return view;
    }

}
