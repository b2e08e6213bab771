/*
 * Lists dispatch tasks as cards, each showing task and dispatch numbers, vehicle, driver,
 * quantity, receiving area, times and two status labels. The list arrives later through
 * setDataListBeanList, so the adapter shows no rows until then. Selection lives on each
 * DataListBean: tapping a card's checkbox frame flips the bean's checked flag and refreshes, and
 * getData returns the same list so callers can read the selected tasks. Tapping the card body
 * stores its dispatch number through AccessClass and opens TaskDatiledActivity.
 */
package com.example.user.tms1.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.user.tms1.R;
import com.example.user.tms1.UI.TaskDatiledActivity;
import com.example.user.tms1.bean.TaskBean;
import com.example.user.tms1.utils.AccessClass;

import java.util.List;

public class MyMissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<TaskBean.DataListBean> dataListBeanList;
    /**
     * Built from the adapter's context and used to save the dispatch number before navigating.
     */
    public AccessClass aClass;

    public MyMissionAdapter(Context context) {
        this.context = context;
        aClass = new AccessClass(context);
    }

    /**
     * Keeps the given list by reference rather than copying it, then redraws every row.
     */
    public void setDataListBeanList(List<TaskBean.DataListBean> dataListBeanList) {
        this.dataListBeanList = dataListBeanList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mission, parent, false);
        TaskHolder holder = new TaskHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        TaskHolder taskHolder = (TaskHolder) holder;
        TaskBean.DataListBean dataListBean = dataListBeanList.get(position);
        taskHolder.taskNoTv.setText("任 务 号: " + dataListBean.getTaskNo());
        taskHolder.dispatchNoTv.setText("调度单号: " + dataListBean.getDispatchNo());
        taskHolder.carNoTv.setText("车 牌 号: " + dataListBean.getCarName());
        taskHolder.driverNameTv.setText("司 机: " + dataListBean.getDriverName());
        taskHolder.goodsNumTv.setText("数 量: " + dataListBean.getVehicleNum());
        taskHolder.receiveAreaTv.setText("收货区域: " + dataListBean.getTakeAddress());
        taskHolder.orderArriveTimeTv.setText("要求到达时间: " + dataListBean.getEndToDate());
        taskHolder.dispatchTimeTv.setText("调度时间: " + dataListBean.getDisDate());

        // isOpen codes 0, 1 and 2 map to normal, open and closed status labels; any other code
        // leaves the label's current text untouched.
        switch (dataListBean.getIsOpen()) {
            case 0:
                taskHolder.taskStatusTv.setText("任务状态: 正常");
                break;
            case 1:
                taskHolder.taskStatusTv.setText("任务状态: 开启");
                break;
            case 2:
                taskHolder.taskStatusTv.setText("任务状态: 关闭");
                break;
            default:
                break;
        }

        // isSign codes 0, 1 and 2 map to unsigned, partly signed and signed labels; other codes
        // leave the label as it is.
        switch (dataListBean.getIsSign()) {
            case 0:
                taskHolder.taskSignedTv.setText("签收状态: 未签收");
                break;
            case 1:
                taskHolder.taskSignedTv.setText("签收状态: 部分签收");
                break;
            case 2:
                taskHolder.taskSignedTv.setText("签收状态: 已签收");
                break;
            default:
                break;
        }

        //设置checkbox状态
        if (dataListBean.isChecked()) {
            taskHolder.checkBox.setChecked(true);
        } else {
            taskHolder.checkBox.setChecked(false);
        }

        //关闭所有checkbox的点击事件
        taskHolder.checkBox.setClickable(false);

        //点击FrameLayout,改变checkbox的状态
        taskHolder.checkboxFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the bean by the position captured at bind time and flips its flag; the
                // full refresh then redraws the checkbox from the updated flag.
                if (dataListBeanList.get(position).isChecked()) {
                    dataListBeanList.get(position).setChecked(false);
                } else {
                    dataListBeanList.get(position).setChecked(true);
                }
                notifyDataSetChanged();
            }
        });
        taskHolder.taskLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到TaskDatiledActivity
                aClass.saveDispatchNo(dataListBean.getDispatchNo());
                Intent intent = new Intent(context, TaskDatiledActivity.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Returns the live list, including checked flags changed by taps, or null if no list was ever
     * set.
     */
    public List<TaskBean.DataListBean> getData() {
        return dataListBeanList;
    }

    @Override
    public int getItemCount() {
        // Returns zero rows until a list has been supplied.
        return dataListBeanList != null ? dataListBeanList.size() : 0;
    }

    static class TaskHolder extends RecyclerView.ViewHolder {
        FrameLayout checkboxFl;
        CheckBox checkBox;
        TextView taskNoTv, dispatchNoTv, carNoTv, driverNameTv, goodsNumTv, receiveAreaTv, orderArriveTimeTv, dispatchTimeTv, taskStatusTv, taskSignedTv;
        LinearLayout taskLl;

        public TaskHolder(@NonNull View itemView) {
            super(itemView);
            checkboxFl = itemView.findViewById(R.id.checkbox_fl);
            checkBox = itemView.findViewById(R.id.checkbox);
            taskNoTv = itemView.findViewById(R.id.task_no_tv);
            dispatchNoTv = itemView.findViewById(R.id.dispatch_no_tv);
            carNoTv = itemView.findViewById(R.id.car_no_tv);
            driverNameTv = itemView.findViewById(R.id.driver_name_tv);
            goodsNumTv = itemView.findViewById(R.id.goods_num_tv);
            receiveAreaTv = itemView.findViewById(R.id.receive_area_tv);
            orderArriveTimeTv = itemView.findViewById(R.id.order_arrive_time_tv);
            dispatchTimeTv = itemView.findViewById(R.id.dispatch_time_tv);
            taskStatusTv = itemView.findViewById(R.id.task_status_tv);
            taskSignedTv = itemView.findViewById(R.id.task_signed_tv);
            taskLl = itemView.findViewById(R.id.task_ll);
        }
    }
}
