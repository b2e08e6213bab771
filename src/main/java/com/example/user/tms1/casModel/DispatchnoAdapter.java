/*
 * Backs a list view with a caller-supplied list of Dispatchno records and turns each one into a
 * row of five labelled text lines. getView inflates item_dispatchno only when no recycled row is
 * offered. It caches the five text views in a ViewHolder stored as the row's tag, so later binds
 * only reset the text.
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

public class DispatchnoAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The constructor replaces this with the caller's list, so the adapter reads that list
     * directly and later edits to it show once the list view is told to refresh.
     */
    private List<Dispatchno> mList = new ArrayList<>();

    public DispatchnoAdapter(Context context,List<Dispatchno> list)
    {
        mContext=context;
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
        // The position doubles as the id, so an item's id shifts when items are inserted or
        // removed ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        View view;
        Dispatchno dispatchno=mList.get(position);
        if(convertView==null)
        {
            vh=new ViewHolder();
            view= LayoutInflater.from(mContext).inflate(R.layout.item_dispatchno,null);
            vh.name=(TextView)view.findViewById(R.id.txtname);
            vh.address=(TextView)view.findViewById(R.id.txtaddress);
            vh.person=(TextView)view.findViewById(R.id.txtperson);
            vh.telephone=(TextView)view.findViewById(R.id.txttelephone);
            vh.peizhi=(TextView)view.findViewById(R.id.txtpeizhi);
            view.setTag(vh);
        }
        else
        {
            view=convertView;
            vh=(ViewHolder)view.getTag();
        }

        // Each value follows a fixed label, and string concatenation turns a null getter result
        // into the word null after that label.
        vh.name.setText("店名："+dispatchno.getName());
        vh.address.setText("地址："+dispatchno.getAddress());
        vh.person.setText("联系人："+dispatchno.getPerson());
        vh.telephone.setText("电话："+dispatchno.getTelephone());
        vh.peizhi.setText("状态："+dispatchno.getPeizhi());

        return view;
    }

    class ViewHolder
    {
        TextView name;
        TextView address;
        TextView person;
        TextView telephone;
        TextView peizhi;
    }
}
