/*
 * Feeds an adapter-backed list widget with vehicle rows from a pass-card scan response, showing
 * car type, VIN and color for each entry. getView inflates a row only when no convertView is
 * offered and caches the row's three TextViews in a ViewHolder stored as the view's tag, so
 * recycled rows only receive new text.
 */
package com.example.user.tms1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.user.tms1.R;
import com.example.user.tms1.bean.PassCardScanResponseBean;

import java.util.List;

public class PassCardAdapter extends BaseAdapter {

	private Context context;
	private List<PassCardScanResponseBean.EntityBean.VinsBean> list;

	public PassCardAdapter(Context context, List<PassCardScanResponseBean.EntityBean.VinsBean> list) {
		this.context = context;
		this.list = list;
	}
	@Override
	public int getCount() {
		// The row count follows the list given to the constructor, which is the only place the
		// list is assigned.
		return list.size();
	}

	@Override
	public PassCardScanResponseBean.EntityBean.VinsBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id follows the row position rather than a particular
		// vehicle.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The row is inflated with no parent, so its root's layout attributes are not resolved
			// against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pass_card, null);
			holder.carType = (TextView) convertView.findViewById(R.id.tv_car_type);
			holder.vin = (TextView) convertView.findViewById(R.id.tv_vin_info);
			holder.carColor = (TextView) convertView.findViewById(R.id.tv_car_color);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.carType.setText(list.get(position).getCarTypeName());
		holder.vin.setText(list.get(position).getVin());
		holder.carColor.setText(list.get(position).getCarColor());
		return convertView;
	}

	private static class ViewHolder {
		private TextView carType, vin, carColor;
	}
}
