/*
 * Binds a caller-supplied list of Location reports to rows inflated from item_locationlist. Each
 * row shows the key point, location and upload time behind fixed labels. The first bind of a row
 * inflates it and caches its three text views in a static ViewHolder stored as the view's tag, and
 * recycled rows reuse that holder.
 */
package com.example.user.tms1.casModel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.user.tms1.R;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends BaseAdapter {

    private Context mContext;
    private List<Location> mList = new ArrayList<>();

    public LocationAdapter(Context context,List<Location> list)
    {
        mContext=context;
        // The caller's list is used as given, so getCount and getView always see its current
        // contents.
        mList=list;
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and change whenever items before them are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        View view;
        Location location=mList.get(position);
        if(convertView==null)
        {
            vh=new ViewHolder();
            view= LayoutInflater.from(mContext).inflate(R.layout.item_locationlist,null);
            vh.keypoint=(TextView)view.findViewById(R.id.txtlocxinxi);
            vh.address=(TextView)view.findViewById(R.id.txtlocweizhi);
            vh.uptime=(TextView)view.findViewById(R.id.txtloctime);
            view.setTag(vh);
        }
        else
        {
            view=convertView;
            vh=(ViewHolder)view.getTag();
        }

        vh.keypoint.setText("在途信息："+location.getKeyPoint());
        vh.address.setText("在途位置："+location.getLocation());
        vh.uptime.setText("提报时间："+location.getUptime());

        return view;
    }

    static class ViewHolder
    {
        TextView keypoint;
        TextView address;
        TextView uptime;
    }
}
