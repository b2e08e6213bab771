/*
 * Adapts a list of EventList items into rows built from the layout resource passed to the
 * constructor, each with four text fields and two buttons. Rows are recycled through a ViewHolder
 * tag. Each bind reattaches click listeners that pass the row's position to the callback
 * registered with setOnItemBtnListener. That callback has to be registered before any row button
 * is tapped.
 */
package com.example.user.tms1.casModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.user.tms1.R;

import java.util.List;

public class EventListAdapter extends ArrayAdapter<EventList> {

    /**
     * The layout id is kept so getView inflates the same row layout that was handed to the
     * superclass.
     */
    private int resourceid;
    private onItemBtnListener onItemBtnListener;

    public EventListAdapter(Context context,int textViewResourceId,List<EventList> objects){
        super(context,textViewResourceId,objects);
        resourceid=textViewResourceId;
    }

    /**
     * Both callbacks receive the list position of the row whose button was pressed, which is an
     * index into the adapter's items.
     */
    public interface onItemBtnListener
    {
        void onJinduClick(int index);
        void onshangbaoClick(int index);
    }


    class ViewHolder
    {
        TextView ad1_truck_num;
        Button btnjindu;
        Button btnshangbao;
        TextView acci_agent_name;
        TextView acci_createtime;
        TextView acci_comment;
    }

    @Override
    public View getView(int position, View convertView,ViewGroup parent){
        EventList eventList=getItem(position);
        View view;
        EventListAdapter.ViewHolder vh;
        //convertView将之前加载好的布局结构进行缓存，以便之后进行重用。
        if(convertView==null){
            //这个方法对指定的布局文件进行加载，并返回新建的View对象
            view= LayoutInflater.from(getContext()).inflate(resourceid,parent,false);//getContext()获取与该适配器关联的context对象。
            //前面加载都是为了获取该控件的实例，将控件的实例存放到ViewHolder中，在给convertView设置一个标签
            vh = new EventListAdapter.ViewHolder();
            vh.ad1_truck_num = (TextView) view.findViewById(R.id.txtad1_truck_num);
            vh.acci_agent_name = (TextView) view.findViewById(R.id.txtacci_agent_name);
            vh.acci_comment = (TextView) view.findViewById(R.id.txtacci_comment);
            vh.acci_createtime = (TextView) view.findViewById(R.id.txtacci_createtime);
            vh.btnjindu = (Button) view.findViewById(R.id.btnjindu);
            vh.btnshangbao = (Button) view.findViewById(R.id.btnshangbao);

            view.setTag(vh);
        }
        else
        {
            view=convertView;
            vh = (EventListAdapter.ViewHolder) view.getTag();
        }

        vh.ad1_truck_num.setText(eventList.getAd1_truck_num());
        vh.acci_agent_name.setText(eventList.getAcci_agent_name());
        vh.acci_comment.setText(eventList.getAcci_comment());
        vh.acci_createtime.setText(eventList.getAcci_createtime());
        // The listeners are replaced on every bind, so a recycled button reports the position it
        // currently shows, not the one it was first created for.
        vh.btnjindu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemBtnListener.onJinduClick(position);
            }
        });
        vh.btnshangbao.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onItemBtnListener.onshangbaoClick(position);
            }
        });

        return view;
    }

    /**
     * A later call replaces the earlier listener for every row, including rows already on screen.
     */
    public void setOnItemBtnListener(EventListAdapter.onItemBtnListener listener)
    {
        onItemBtnListener=listener;
    }

}
