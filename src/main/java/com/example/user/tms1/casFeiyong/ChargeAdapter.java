/*
 * Binds a list of Charge records to rows inflated from the layout given to the constructor,
 * showing each charge's dispatch number, route, reason, times and approval details. Rows are
 * recycled through a ViewHodler kept in the view's tag, and each row's delete button reports its
 * current position to the listener set by setOnItemBtnListener.
 */
package com.example.user.tms1.casFeiyong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.user.tms1.R;

import java.util.List;

public class ChargeAdapter extends ArrayAdapter<Charge> {
    private int resourceid;
    /**
     * Set through setOnItemBtnListener; it must be set before any delete button is tapped, because
     * the click calls it without a check.
     */
    private onItemBtnListener onItemBtnListener;
    public ChargeAdapter(Context context, int resource, List<Charge> objects) {
        super(context, resource, objects);
        resourceid=resource;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Charge charge=getItem(position);
        View view;
        final  ViewHodler viewHodler;
        // A new row is inflated and its views are looked up once. A recycled row reuses the holder
        // from its tag, so findViewById runs only for new rows.
        if(convertView==null){
            view = LayoutInflater.from(getContext()).inflate(resourceid,parent,false);
            viewHodler=new ViewHodler();
            viewHodler.txtchargelistdis=view.findViewById(R.id.txtchargelistdis);
            viewHodler.txtchargelistqujian=view.findViewById(R.id.txtchargelistqujian);
            viewHodler.txtchargelisttype=view.findViewById(R.id.txtchargelisttype);
            viewHodler.txtchargelistshijian=view.findViewById(R.id.txtchargelistshijian);
            viewHodler.txtchargelistshenpiren=view.findViewById(R.id.txtchargelistshenpiren);
            viewHodler.txtchargelistshenpiedu=view.findViewById(R.id.txtchargelistshenpiedu);
            viewHodler.txtchargelistshenpidanwei=view.findViewById(R.id.txtchargelistshenpidanwei);
            viewHodler.txtchargelistshenpishijan=view.findViewById(R.id.txtchargelistshenpishijan);
            viewHodler.btnchargedele=view.findViewById(R.id.btnchargedele);
            view.setTag(viewHodler);
        }else {
            view=convertView;
            viewHodler=(ViewHodler)view.getTag();
        }
        //将数据绑定到id
        viewHodler.txtchargelistdis.setText(charge.getScheduleno());
        viewHodler.txtchargelistqujian.setText(charge.getStartcity()+"\n"+charge.getEndcity());
        viewHodler.txtchargelisttype.setText(charge.getReason());
        viewHodler.txtchargelistshijian.setText(charge.getCreatetime());
        viewHodler.txtchargelistshenpiren.setText(charge.getApprover());
        viewHodler.txtchargelistshenpiedu.setText(charge.getApprovelimit());
        viewHodler.txtchargelistshenpidanwei.setText(charge.getUnit());
        viewHodler.txtchargelistshenpishijan.setText(charge.getApprovetime());

        // The click listener is replaced on every bind, so a recycled row reports the position it
        // now shows, not the one it was first made for.
        viewHodler.btnchargedele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemBtnListener.onbtnClick(position);
            }
        });
        return view;
    }
    class ViewHodler{
        TextView txtchargelistdis;
        TextView txtchargelistqujian;
        TextView txtchargelisttype;
        TextView txtchargelistshijian;
        TextView txtchargelistshenpiren;
        TextView txtchargelistshenpiedu;
        TextView txtchargelistshenpidanwei;
        TextView txtchargelistshenpishijan;
        Button btnchargedele;
    }
    public void setOnItemBtnListener(onItemBtnListener listener){
        this.onItemBtnListener=listener;
    }
    /**
     * Callback for the delete button; the position indexes this adapter's items, so
     * getItem(position) gives the tapped charge.
     */
    public interface onItemBtnListener{
        void onbtnClick(int position);
    }
}
