/*
 * Shows the driver's task list from the "dispatch/task" endpoint and lets the driver open or close
 * the checked tasks. A click on the start or finish button copies the adapter's data and drops
 * unchecked rows. It rejects the whole batch if any checked row has the wrong isOpen state, and
 * otherwise joins task and dispatch numbers into comma-separated strings held in fields.
 * startMission and closeMission post those strings, then use flags computed over the full list to
 * start, signal or stop MyLocalService, or to send a one-shot location fix through
 * uploadLocalInfo. Both then reload the list with getMissionData.
 */
package com.example.user.tms1.UI;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.user.tms1.MyBaseActivity;
import com.example.user.tms1.MyLocalService;
import com.example.user.tms1.R;
import com.example.user.tms1.adapter.MyMissionAdapter;
import com.example.user.tms1.bean.BaseBean;
import com.example.user.tms1.bean.TaskBean;
import com.example.user.tms1.bean.UpLocalBean;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.AppUtils;
import com.example.user.tms1.utils.CallBack;
import com.example.user.tms1.utils.OkhttpUtils;
import com.example.user.tms1.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 我的任务界面
 */
public class MyMissionActivity extends MyBaseActivity implements View.OnClickListener {

    FrameLayout backFl;
    TextView titleTv;
    RecyclerView missionRv;
    TextView startMissionTv;
    TextView finishMissionTv;

    /**
     * Supplies the account, guid, driver id and user name that every request body here is built
     * from.
     */
    public AccessClass aClass = new AccessClass(this);
    private MyMissionAdapter missionAdapter;
    /**
     * Comma-separated accumulators for the pending close and open batches; each path resets them
     * to "" when a batch is rejected, confirmed, cancelled or, for the open pair, in
     * startMission's onEnd, so the next click starts empty.
     */
    private String closeTaskResult = "";
    private String closeDispatchResult = "";
    private String openTaskResult = "";
    private String openDispatchResult = "";
    /**
     * True only when the checked batch covers every task that is currently open, which is what
     * lets closeMission stop the location service.
     */
    private boolean closeAllMission;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_mission;
    }

    @Override
    public void initView() {
        backFl = (FrameLayout) findViewById(R.id.back_fl);
        titleTv = (TextView) findViewById(R.id.title_tv);
        missionRv = (RecyclerView) findViewById(R.id.mission_rv);
        startMissionTv = (TextView) findViewById(R.id.start_mission_tv);
        finishMissionTv = (TextView) findViewById(R.id.finish_mission_tv);
    }

    @Override
    public void initData() {
        titleTv.setText("我的任务");
        LinearLayoutManager manager = new LinearLayoutManager (context, RecyclerView.VERTICAL, false);
        missionAdapter = new MyMissionAdapter(context);
        missionRv.setLayoutManager(manager);
        missionRv.setAdapter(missionAdapter);
        // First load of the list; later loads happen after each successful open or close so the
        // isOpen states shown match the server.
        getMissionData();
    }

    @Override
    public void bindEvent() {
        backFl.setOnClickListener(this);
        startMissionTv.setOnClickListener(this);
        finishMissionTv.setOnClickListener(this);
    }

    /**
     * Sends the driver's mobile as both driverTelphone and mobile; on success the adapter's rows
     * are replaced, and on failure nothing happens, so the old list stays on screen.
     */
    private void getMissionData(){
        String mobile = aClass.getUserAccount();
        String param = "{\"driverTelphone\":\"" + mobile + "\",\"guid\":\"" + aClass.getGuid()
                + "\",\"mobile\":\"" + mobile + "\"}";
        OkhttpUtils.postFromParameters("dispatch/task", param, TaskBean.class, new CallBack<TaskBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(TaskBean taskBean) {
                missionAdapter.setDataListBeanList(taskBean.getDataList());
            }

            @Override
            public void onFailed(Exception e) {

            }

            @Override
            public void onEnd() {

            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_fl) {
            finish();
        } else if (id == R.id.start_mission_tv) {
            // Works on a new list so removing unchecked rows below leaves the adapter's own data
            // untouched.
            List<TaskBean.DataListBean> openMissionList = new ArrayList<>();
            openMissionList.addAll(missionAdapter.getData());
            if (openMissionList.size() == 0){
                return;
            }
            // Decided over the whole list before filtering: true only if no task is open yet,
            // meaning the location service should be started; if any task is already open, only a
            // single location upload is made. Example: states 0, 1, 0 give false.
            boolean mayStartLocal = true;
            for (TaskBean.DataListBean dataListBean : openMissionList) {
                if (dataListBean.getIsOpen() == 1){
                    mayStartLocal = false;
                    Log.d("MyMissionActivity", "有订单已开启或已关闭");
                    break;
                }
            }
            // Captured before unchecked rows are removed, so the decision reflects all tasks, not
            // just the selected ones.
            boolean finalMayStartLocal = mayStartLocal;
            Iterator<TaskBean.DataListBean> iterator = openMissionList.iterator();
            for (; iterator.hasNext(); ) {
                TaskBean.DataListBean dataListBean = iterator.next();
                if (!dataListBean.isChecked()){
                    iterator.remove();
                }
            }
            // Nothing checked after filtering, so the user is asked to select tasks.
            if (openMissionList.size() == 0){
                Toast.makeText(context, "请选择要开启的任务", Toast.LENGTH_SHORT).show();
                return;
            }

            // Any checked row that is already closed (2) or already open (1) aborts the whole
            // batch and clears the accumulators; every other row is appended. Example: rows T1/D1
            // and T2/D2 build "T1,T2," and "D1,D2,".
            for (TaskBean.DataListBean dataListBean : openMissionList) {
                if (dataListBean.getIsOpen() == 2){
                    Toast.makeText(context, "调度单:" + dataListBean.getDispatchNo() + "已关闭\n请确认后重试", Toast.LENGTH_SHORT).show();
                    openTaskResult = "";
                    openDispatchResult = "";
                    return;
                } else if(dataListBean.getIsOpen() == 1){
                    Toast.makeText(context, "调度单:" + dataListBean.getDispatchNo() + "已开启\n请勿重复开启", Toast.LENGTH_SHORT).show();
                    openTaskResult = "";
                    openDispatchResult = "";
                    return;
                }else {
                    openTaskResult += dataListBean.getTaskNo() + ",";
                    openDispatchResult += dataListBean.getDispatchNo() + ",";
                }
            }
            // Drops the trailing comma left by the loop, turning "D1,D2," into "D1,D2".
            if (openDispatchResult.endsWith(",")){
                openDispatchResult = openDispatchResult.substring(0, openDispatchResult.length() - 1);
            }
            if (openTaskResult.endsWith(",")){
                openTaskResult = openTaskResult.substring(0, openTaskResult.length() - 1);
            }
            startMission(openTaskResult, openDispatchResult, finalMayStartLocal);
        } else if (id == R.id.finish_mission_tv) {
            // Reset on every click so a previous batch's result cannot carry over.
            closeAllMission = false;
            List<TaskBean.DataListBean> closeMissionList = new ArrayList<>();
            closeMissionList.addAll(missionAdapter.getData());
            if (closeMissionList.size() == 0){
                return;
            }
            // Counts open tasks across the full list; the count is taken in the same pass that
            // removes unchecked rows, so it still sees every row.
            int mayStopLocal = 0;
            Iterator<TaskBean.DataListBean> iterator1 = closeMissionList.iterator();
            for (; iterator1.hasNext(); ) {
                TaskBean.DataListBean dataListBean = iterator1.next();
                if (dataListBean.getIsOpen() == 1){
                    mayStopLocal++;
                }
                if (!dataListBean.isChecked()){
                    iterator1.remove();
                }
            }
            if (closeMissionList.size() == 0){
                Toast.makeText(context, "请选择要关闭的任务", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only rows that are open (1) may be closed; a closed (2) or unopened (0) row aborts
            // the batch and clears the accumulators.
            for (TaskBean.DataListBean dataListBean : closeMissionList) {
                if (dataListBean.getIsOpen() == 2){
                    Toast.makeText(context, "调度单:" + dataListBean.getDispatchNo() + "已关闭\n请确认后重试", Toast.LENGTH_SHORT).show();
                    closeTaskResult = "";
                    closeDispatchResult = "";
                    return;
                } else if(dataListBean.getIsOpen() == 0){
                    Toast.makeText(context, "调度单:" + dataListBean.getDispatchNo() + "未开启\n请确认后重试", Toast.LENGTH_SHORT).show();
                    closeTaskResult = "";
                    closeDispatchResult = "";
                    return;
                }else {
                    closeTaskResult += dataListBean.getTaskNo() + ",";
                    closeDispatchResult += dataListBean.getDispatchNo() + ",";
                }
            }
            // Every row that reaches here is open, so equal counts mean all open tasks were
            // chosen. Example: 3 open tasks with all 3 checked gives true; with 2 checked it stays
            // false and the service keeps running.
            if (closeMissionList.size() == mayStopLocal) {
                closeAllMission = true;
            }
            // The close request waits for confirmation; the accumulators keep the batch until the
            // user confirms or cancels.
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setConfirmCallBack(new ConfirmDialog.ConfirmCallBack() {
                @Override
                public void onConfirm() {
                    // Trimming happens here rather than before the dialog, so a cancelled batch is
                    // simply cleared.
                    if (closeDispatchResult.endsWith(",")){
                        closeDispatchResult = closeDispatchResult.substring(0, closeDispatchResult.length() - 1);
                    }
                    if (closeTaskResult.endsWith(",")){
                        closeTaskResult = closeTaskResult.substring(0, closeTaskResult.length() - 1);
                    }
                    closeMission(closeTaskResult, closeDispatchResult, closeAllMission);
                    // Safe to clear now because closeMission already received the strings as
                    // arguments.
                    closeTaskResult = "";
                    closeDispatchResult = "";
                    dialog.dismiss();
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                    closeTaskResult = "";
                    closeDispatchResult = "";
                }
            });
            dialog.show();
        }
    }

    //开启任务
    private void startMission(String taskNo, String dispatchNo, boolean finalMayStartLocal) {
        // Posts the joined task and dispatch numbers to "dispatch/openTask"; the location decision
        // made in onClick is applied only after the server reports success.
        String mobile = aClass.getUserAccount();
        String param = "{\"taskNo\":\"" + taskNo + "\",\"dispatchNo\":\"" + dispatchNo
                + "\",\"guid\":\"" + aClass.getGuid() + "\",\"mobile\":\"" + mobile + "\"}";
        OkhttpUtils.postFromParameters("dispatch/openTask", param, BaseBean.class, new CallBack<BaseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseBean baseBean) {
                // When this is the first opened task the tracking service is started, or signalled
                // if it is already running; otherwise one location fix is uploaded for the newly
                // opened tasks.
                if (finalMayStartLocal){
                    // The service is looked up by class name; a running service gets a
                    // TaskStartLocal broadcast instead of a second start.
                    if (AppUtils.isServiceWork(context, "com.example.user.tms1.MyLocalService")) {
                        sendBroadcast(new Intent("com.example.user.tms1.TaskStartLocal"));
                    } else {
                        startService(new Intent(context, MyLocalService.class));
                    }
                }else {
                    uploadLocalInfo(taskNo, dispatchNo);
                }
                Toast.makeText(context, "任务开启成功", Toast.LENGTH_SHORT).show();
                getMissionData();
            }

            @Override
            public void onFailed(Exception e) {
                Toast.makeText(context, "任务开启失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEnd() {
                // Clears the open accumulators so a later click does not append to this batch's
                // numbers.
                openTaskResult = "";
                openDispatchResult = "";
            }
        });
    }

    //关闭任务
    private void closeMission(String taskNo, String dispatchNo, boolean closeAllMission) {
        // Posts the confirmed batch to "dispatch/closeTask"; on success it stops the service only
        // when closeAllMission is set, and uploads one location fix either way.
        String mobile = aClass.getUserAccount();
        String param = "{\"taskNo\":\"" + taskNo + "\",\"dispatchNo\":\"" + dispatchNo
                + "\",\"guid\":\"" + aClass.getGuid() + "\",\"mobile\":\"" + mobile + "\"}";
        OkhttpUtils.postFromParameters("dispatch/closeTask", param, BaseBean.class, new CallBack<BaseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseBean baseBean) {
                Toast.makeText(context, "任务关闭成功", Toast.LENGTH_SHORT).show();
                if (closeAllMission){
                    // The TaskStopLocal broadcast is sent before stopService, so the service is
                    // signalled before it is stopped.
                    sendBroadcast(new Intent("com.example.user.tms1.TaskStopLocal"));
                    stopService(new Intent(context, MyLocalService.class));
                }
                uploadLocalInfo(taskNo, dispatchNo);
                getMissionData();
            }

            @Override
            public void onFailed(Exception e) {
                Toast.makeText(context, "任务关闭失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEnd() {

            }
        });
    }

    //上传位置
    private void uploadLocalInfo(String taskNo, String dispatchNo) {
        // Builds a new client for each call and requests a single high-accuracy, GPS-first fix
        // with address data; mock locations are disabled. The result arrives asynchronously in the
        // listener below.
        AMapLocationClient locationClient = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setGpsFirst(true);
        // HTTP timeout for the location request, in milliseconds (50 seconds).
        option.setHttpTimeOut(50000);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setSensorEnable(true);
        option.setOnceLocation(true);
        option.setMockEnable(false);
        option.setGeoLanguage(AMapLocationClientOption.GeoLanguage.ZH);
        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        option.setNeedAddress(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // An error code of 0 means a usable fix; any other code only shows a failure toast
                // and nothing is uploaded.
                if (aMapLocation.getErrorCode() == 0) {
                    UpLocalBean upLocalBean = new UpLocalBean();
                    upLocalBean.setMobile(aClass.getUserAccount());
                    upLocalBean.setGuid(aClass.getGuid());
                    // upUser is the driver id concatenated with the user name, the same key
                    // MyTrajectoryActivity uses to query stored locations.
                    upLocalBean.setUpUser(aClass.getDriverId() + aClass.getUserName());
                    upLocalBean.setTaskNo(taskNo);
                    upLocalBean.setDispatchNo(dispatchNo);
                    // Coordinates are sent as strings, converted from doubles by concatenating
                    // with "".
                    upLocalBean.setLongitude(aMapLocation.getLongitude() + "");
                    upLocalBean.setLatitude(aMapLocation.getLatitude() + "");
                    upLocalBean.setProvince(aMapLocation.getProvince());
                    upLocalBean.setCity(aMapLocation.getCity());
                    upLocalBean.setCounty(aMapLocation.getDistrict());
                    upLocalBean.setAddress(aMapLocation.getAddress());
                    // The bean is serialized with fastjson and posted to "tranapp/saveLoca";
                    // network failures are ignored.
                    OkhttpUtils.postFromParameters("tranapp/saveLoca", JSON.toJSONString(upLocalBean, JSON.DEFAULT_PARSER_FEATURE, new SerializerFeature[0]), BaseBean.class, new CallBack<BaseBean>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(BaseBean baseBean) {
                            // A flag of 0 shows the server's error message; any other flag is
                            // treated as a successful upload.
                            if (baseBean.getFlag() == 0){
                                Toast.makeText(context, "baseBean.getErrorMessage():" + baseBean.getErrorMessage(), Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(context, "位置上传成功", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailed(Exception e) {

                        }

                        @Override
                        public void onEnd() {

                        }
                    });
                } else {
                    Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Starts the one-shot request; nothing is uploaded until onLocationChanged fires.
        locationClient.startLocation();
    }
}
