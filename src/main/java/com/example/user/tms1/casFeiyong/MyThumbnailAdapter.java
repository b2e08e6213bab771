/*
 * Feeds an AdapterView one thumbnail cell per MyBitmap in the caller's list, showing each item's
 * decoded bitmap.
 */
package com.example.user.tms1.casFeiyong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.user.tms1.R;

import java.util.List;

/**
 * 网格中显示所选图片的缩略图。列表按引用保存，调用方增删后重新设置适配器即可。
 */
public class MyThumbnailAdapter extends BaseAdapter {

    private Context context;
    /**
     * The same list object the caller holds. Its size and contents at each call decide what the
     * grid shows.
     */
    private List<MyBitmap> list;

    public MyThumbnailAdapter(Context context, List<MyBitmap> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell when one is offered and inflates a new one only when none is.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_thumbnail, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
        // A null bitmap leaves the cell's image empty.
        imageView.setImageBitmap(list.get(position).getBm());
        return convertView;
    }
}
