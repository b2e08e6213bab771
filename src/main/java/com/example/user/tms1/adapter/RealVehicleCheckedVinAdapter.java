/*
 * Lists VINs for a real-vehicle check, displaying only entries whose isChecked value is 1 and
 * collapsing every other entry to a hidden row. Each visible row shows VIN, color, type, a
 * check-state label and a delivery label derived from isOutStock. Views are reused through a
 * ViewHolder kept in the row's tag, and setData swaps in a new list and redraws.
 */
package com.example.user.tms1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.user.tms1.R;
import com.example.user.tms1.UI.DrawKayBean2;

import java.util.List;

public class RealVehicleCheckedVinAdapter extends BaseAdapter {

	private Context context;
	private List<DrawKayBean2.VinsBean> vins;

	public RealVehicleCheckedVinAdapter(Context context, List<DrawKayBean2.VinsBean> vins) {
		this.context = context;
		this.vins = vins;

	}

	@Override
	public int getCount() {
		// Counts every VIN, including hidden ones, so hidden entries still occupy positions.
		return vins.size();
	}

	@Override
	public DrawKayBean2.VinsBean getItem(int position) {
		return vins.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_real_vehicle_checked_vin, null);
			holder = new ViewHolder();
			holder.ll_vin_info = (LinearLayout) convertView.findViewById(R.id.ll_vin_info);
			holder.tv_car_vin = (TextView) convertView.findViewById(R.id.tv_car_vin);
			holder.tv_car_color = (TextView) convertView.findViewById(R.id.tv_car_color);
			holder.tv_car_type = (TextView) convertView.findViewById(R.id.tv_car_type);
			holder.tv_car_check_state = (TextView) convertView.findViewById(R.id.tv_car_check_state);
			holder.tv_car_delivery_state = (TextView) convertView.findViewById(R.id.tv_car_delivery_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DrawKayBean2.VinsBean vin = vins.get(position);

		// Rows for VINs not marked 1 stay in the list but are set to GONE. Visibility is set in
		// both branches, so a recycled row never keeps the previous item's visibility.
		if (vin.getIsChecked() == 1) {
			holder.ll_vin_info.setVisibility(View.VISIBLE);
			holder.tv_car_vin.setText(vin.getVin());
			holder.tv_car_color.setText(vin.getCarColor());
			holder.tv_car_type.setText(vin.getCarType());
			if (vin.getIsChecked() == 0) {
				holder.tv_car_check_state.setText("未核对");
			} else {
				holder.tv_car_check_state.setText("已核对");
			}
			// Any positive isOutStock counts as out of stock (delivered); zero or a negative value
			// shows not delivered.
			if (vin.getIsOutStock() > 0) {
				holder.tv_car_delivery_state.setText("已出库");
			} else {
				holder.tv_car_delivery_state.setText("未出库");
			}
			holder.tv_car_vin.setText(vin.getVin());
		} else {
			holder.ll_vin_info.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Stores the new list by reference, not a copy, then asks the list view to redraw.
	 */
	public void setData(List<DrawKayBean2.VinsBean> vins) {
		this.vins = vins;
		notifyDataSetChanged();
	}

	private static class ViewHolder {

		private LinearLayout ll_vin_info;
		private TextView tv_car_vin, tv_car_color, tv_car_type, tv_car_check_state, tv_car_delivery_state;
	}
}
