/*
 * Shows one row per vehicle entry with its VIN and a checked-state label, and reuses recycled row
 * views through a ViewHolder kept in the view's tag. The list field sets the row count, the items
 * and the views; setData swaps that list and asks the attached list view to redraw.
 */
package com.example.user.tms1.UI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.user.tms1.R;

import java.util.List;

public class DrawKayAdapter extends ArrayAdapter<DrawKayBean2.VinsBean> {
    private int resourceid;
    private List<DrawKayBean2.VinsBean> list;
    /**
     * textviewid is a layout resource, not a view id: getView inflates it and expects it to
     * contain dkitemvin and dkitemstate.
     */
    DrawKayAdapter(Context context,int textviewid,List<DrawKayBean2.VinsBean> list){
        super(context,textviewid,list);
        this.resourceid=textviewid;
        this.list=list;
    }
    static class ViewHolder{
        TextView dkitemvin,dkitemstate;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //取当前列项
        final DrawKayBean2.VinsBean bean=list.get(position);
        //复用列项视图
        ViewHolder viewHolder;
        View view;
        if(convertView==null){
            view=LayoutInflater.from(getContext()).inflate(resourceid,parent,false);
            viewHolder=new ViewHolder();
            viewHolder.dkitemvin=(TextView)view.findViewById(R.id.dkitemvin);
            viewHolder.dkitemstate=(TextView)view.findViewById(R.id.dkitemstate);
            // Storing the holder on the view lets the else branch get both TextViews from a
            // recycled row without calling findViewById again.
            view.setTag(viewHolder);
        }else{
            view=convertView;
            viewHolder=(ViewHolder)view.getTag();
        }
        // Only 0 gives the first label; any other value, such as 1 or 2, gives the second.
        if(bean.getIsChecked()==0){
            viewHolder.dkitemstate.setText("未核对");
        }
        else{
            viewHolder.dkitemstate.setText("已核对");
        }
        //设置vin内容
        viewHolder.dkitemvin.setText(bean.getVin());
        return view;
    }
    // Rows and items come from the list last given to setData, not the constructor's.
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DrawKayBean2.VinsBean getItem(int position) {
        return list.get(position);
    }

    //设置数据变化时自动更新适配器数据
    public void setData(List<DrawKayBean2.VinsBean> list){
        // Only this field changes; the list handed to super in the constructor is not replaced.
        this.list=list;
        DrawKayAdapter.this.notifyDataSetChanged();
    }


}
