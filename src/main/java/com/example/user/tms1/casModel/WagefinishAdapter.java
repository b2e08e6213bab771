/*
 * Binds a list of Wagefinish records to rows inflated from a layout chosen by the caller, reusing
 * recycled rows through a ViewHolder stored in each row's tag. The types string fixed at
 * construction decides, for every row, whether the shared mileage, coefficient and vehicle cells
 * show the outgoing values or the return-goods values, and which captions label them. The layout
 * must contain all ten ids looked up in getView, because a missing id leaves a null TextView that
 * setText then dereferences.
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

public class WagefinishAdapter extends ArrayAdapter<Wagefinish> {
    /**
     * Layout id inflated for each new row.
     */
    private int resourceId;
    /**
     * Only the exact value "A" selects the outgoing fields, and any other value, "a" included,
     * selects return goods. It must not be null, because getView calls equals on it.
     */
    private String types;

    /**
     * The list goes to ArrayAdapter, which is where getItem(position) reads from.
     */
    public WagefinishAdapter(Context context, int resource, List<Wagefinish> objects,String types) {
        super(context, resource, objects);
        resourceId = resource;
        this.types=types;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Wagefinish wagefinish = getItem(position);
        View view;
        ViewHolder viewHolder;
        // With no recycled row available, a fresh row is inflated and its cells are looked up
        // once. Storing the holder in the tag lets later reuse skip findViewById.
        if (convertView == null) {
            // attachToRoot is false because the list adds the row itself, and passing the parent
            // still applies its layout params.
            view = LayoutInflater.from(getContext()).inflate(resourceId,parent,false);
            viewHolder = new ViewHolder();
            viewHolder.dateManufacture = view.findViewById(R.id.txtchuchangriqi);
            viewHolder.deadheadCoeff = view.findViewById(R.id.txtkongshixitshu);
            viewHolder.deadheadKilo = view.findViewById(R.id.txtkongshilicheng);
            viewHolder.goodsVihicles = view.findViewById(R.id.txtshangpinche);
            viewHolder.mainAuxi = view.findViewById(R.id.txtjiashizhufu);
            viewHolder.drivingCoeff = view.findViewById(R.id.txtchuhexishu);
            viewHolder.tranAddress = view.findViewById(R.id.txtyunsongdidian);
            viewHolder.drivingKilo = view.findViewById(R.id.txtchuchelicheng);
            viewHolder.txtlicheng = view.findViewById(R.id.txtlicheng);
            viewHolder.txtxishu = view.findViewById(R.id.txtxishu);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            // Recycled rows always come from the branch above, so their tag holds a ViewHolder.
            viewHolder = (ViewHolder) view.getTag();
        }
        // Every cell is set again on each bind, so a recycled row never keeps text from the item
        // it showed before.
        viewHolder.dateManufacture.setText(wagefinish.getDateManufacture());
        viewHolder.deadheadCoeff.setText(wagefinish.getDeadheadCoeff());
        viewHolder.deadheadKilo.setText(wagefinish.getDeadheadKilo());
        viewHolder.mainAuxi.setText(wagefinish.getMainAuxi());
        viewHolder.tranAddress.setText(wagefinish.getTranAddress());
        // Example: with types "A" and drivingKilo "120", the mileage cell shows 120 under the
        // outgoing caption. With types "B" the same cell shows returngoodsKilo under the
        // return-goods caption.
        if(types.equals("A")){
            viewHolder.txtlicheng.setText("出车里程");
            viewHolder.txtxishu.setText("出车系数");
            viewHolder.drivingKilo.setText(wagefinish.getDrivingKilo());
            viewHolder.drivingCoeff.setText(wagefinish.getDrivingCoeff());
            viewHolder.goodsVihicles.setText(wagefinish.getGoodsVihicles());
        }else{
            viewHolder.txtlicheng.setText("回货里程");
            viewHolder.txtxishu.setText("回货系数");
            viewHolder.drivingKilo.setText(wagefinish.getReturngoodsKilo());
            viewHolder.drivingCoeff.setText(wagefinish.getReturngoodsCoeff());
            viewHolder.goodsVihicles.setText(wagefinish.getReturngoodsVihicles());
        }

        return view;
    }

    /**
     * txtlicheng and txtxishu hold the captions that switch with types, and the other cells hold
     * record values.
     */
    class ViewHolder {
        TextView tranAddress;//运送地点
        TextView dateManufacture;
        TextView drivingKilo;//里程
        TextView drivingCoeff;//重车系数
        TextView goodsVihicles;//商品车
        TextView deadheadKilo;//空驶里程
        TextView deadheadCoeff;//空驶系数
        TextView mainAuxi;//驾驶主副

        TextView txtlicheng;
        TextView txtxishu;
    }
}
