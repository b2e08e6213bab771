/*
 * Feeds a list view from a caller-supplied list of Notice entries, showing title, type name,
 * creation time and abstract in rows inflated from item_notice. getView looks up the row's text
 * views once when it inflates a row and stores them in a ViewHolder tag. On recycled rows it only
 * overwrites the four texts.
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

/**
 * 公告适配器
 */

public class NoticeAdapter extends BaseAdapter {
    private Context mContext;
    private List<Notice> noticelist = new ArrayList<>();

    public NoticeAdapter(Context context,List<Notice> list)
    {
        mContext=context;
        // The given list replaces the empty default, so passing null makes getCount throw a
        // NullPointerException.
        noticelist=list;
    }
    @Override
    public int getCount() {
        return noticelist.size();
    }

    @Override
    public Object getItem(int position) {
        return noticelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        View view;
        Notice notice=noticelist.get(position);

        if(convertView==null)
        {
            vh=new ViewHolder();
            view= LayoutInflater.from(mContext).inflate(R.layout.item_notice,null);
            vh.title=(TextView)view.findViewById(R.id.txttitle);
            vh.typeName=(TextView)view.findViewById(R.id.txttypeName);
            vh.createtime=(TextView)view.findViewById(R.id.txtcreatetime);
            vh.abstracts=(TextView)view.findViewById(R.id.txtabstracts);
            view.setTag(vh);
        }
        else
        {
            view=convertView;
            vh=(ViewHolder)view.getTag();
        }
        // Values are shown without label prefixes, unlike DispatchnoAdapter and LocationAdapter.
        vh.title.setText(notice.getTitle());
        vh.typeName.setText(notice.getTypeName());
        vh.createtime.setText(notice.getCreatetime());
        vh.abstracts.setText(notice.getAbstracts());
        return view;
    }

    class ViewHolder
    {
        TextView title;
        TextView typeName;
        TextView createtime;
        TextView abstracts;
        TextView viewcnt;
    }
}
