/*
 * Takes periodic location fixes with the AMap client and uploads each position together with the
 * driver's open tasks. onStartCommand rebuilds the client with a period in minutes read from
 * AccessClass. Each good fix is saved as the latest address, then a worker thread looks up current
 * tasks from CAS or from VTMS, depending on driver type, and uploads one combined record.
 * Broadcasts and error paths all go through the main-looper handler, which stops or restarts the
 * client. An empty task list stops locating until a start broadcast or a new start command.
 */
package com.example.user.tms1;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.user.tms1.JGjpushUtils.MyApplication;
import com.example.user.tms1.bean.BaseBean;
import com.example.user.tms1.bean.TaskBean;
import com.example.user.tms1.bean.UpLocalBean;
import com.example.user.tms1.bean_cas.TaskInfoBean;
import com.example.user.tms1.conn.NetTool;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.CallBack;
import com.example.user.tms1.utils.OkhttpUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MyLocalService extends Service {
    /**
     * Built at field init with the service as context; it supplies the period, account, guid,
     * driver id and type, and stores the latest address.
     */
    public AccessClass aClass = new AccessClass(this);
    /**
     * Static. onStartCommand destroys the client of an earlier start and replaces both, and
     * onDestroy destroys the client.
     */
    private static AMapLocationClient locationClient = null;
    /**
     * Replaced on every start command together with the client; normalLocal and errorLocal change
     * this same instance.
     */
    private static AMapLocationClientOption option = null;
    private String Str_task;
    /**
     * Period in minutes, multiplied by 60000 for the client; for example, 5 becomes 300000 ms.
     */
    private int interval;

    /**
     * Message codes for the handler below; the receiver, the location listener and the network
     * callbacks all send them.
     */
    private static final int START_LOCAL = 1;
    private static final int ERROR = 2;
    private static final int STOP_LOCAL = 3;
    private static final int UPLOAD_LOCAL_SUCCESS = 4;
    public static final String FOUR_HOUR_LOCAL = "com.example.user.tms1.FourHourLocal";
    public static final String TASK_STOP_LOCAL = "com.example.user.tms1.TaskStopLocal";
    public static final String TASK_START_LOCAL = "com.example.user.tms1.TaskStartLocal";

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("MyLocalService", "receiver:  " + action);
            // Both start actions map to the same START_LOCAL message, so a periodic trigger and a
            // task start behave the same way.
            switch (action) {
                case FOUR_HOUR_LOCAL:
                    handler.sendEmptyMessage(START_LOCAL);
                    break;
                case TASK_START_LOCAL:
                    handler.sendEmptyMessage(START_LOCAL);
                    break;
                case TASK_STOP_LOCAL:
                    handler.sendEmptyMessage(STOP_LOCAL);
                    break;
            }
        }
    };

    /**
     * Runs on the main looper, so messages sent from the worker thread and from network callbacks
     * reach the client on one thread. START_LOCAL restarts the client, while ERROR and STOP_LOCAL
     * leave it stopped. When the client is null, as after onDestroy, each case does nothing to it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_LOCAL:
                    Log.d("MyLocalService", "START_LOCAL");
                    if (locationClient != null) {
                        locationClient.stopLocation();
                        normalLocal();
                    }
                    break;
                case ERROR:
                    Log.d("MyLocalService", "ERROR");
                    if (locationClient != null) {
                        locationClient.stopLocation();
                        errorLocal();
                    }
                    break;
                case STOP_LOCAL:
                    Log.d("MyLocalService", "STOP_LOCAL");
                    if (locationClient != null) {
                        locationClient.stopLocation();
                    }
                    break;
                case UPLOAD_LOCAL_SUCCESS:
                    Log.d("MyLocalService", "UPLOAD_LOCAL_SUCCESS");
                    Toast.makeText(MyApplication.getContext(), "上传位置信息成功", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(this);
        option = new AMapLocationClientOption();
        // The stored period must be integer text, because Integer.valueOf throws on null or
        // non-numeric input.
        interval = Integer.valueOf(aClass.getPeriod());
        Log.e("*****", "" + interval);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    Log.d("MyLocalService", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                    // Only error code 0 takes the upload path; any other code sets localError and
                    // leaves the client stopped.
                    if (aMapLocation.getErrorCode() == 0) {
                        // A fix with an empty address is handled as a failure and sent as ERROR,
                        // but it does not set localError.
                        if (aMapLocation.getAddress().isEmpty()) {
                            Log.d("MyLocalService", "没有位置信息");
                            handler.sendEmptyMessage(ERROR);
                        } else {
                            UpLocalBean upLocalBean = new UpLocalBean();
                            upLocalBean.setLongitude(aMapLocation.getLongitude() + "");
                            upLocalBean.setLatitude(aMapLocation.getLatitude() + "");
                            upLocalBean.setAddress(aMapLocation.getAddress());
                            upLocalBean.setProvince(aMapLocation.getProvince());
                            upLocalBean.setCity(aMapLocation.getCity());
                            upLocalBean.setCounty(aMapLocation.getDistrict());
                            String data = JSON.toJSONString(upLocalBean);
                            // Saved before the task lookup, so the latest address is kept even
                            // when no task is open or the upload fails.
                            aClass.saveLatestAddress(data);
                            // This is the first good fix after a failure: the client is restarted
                            // with the normal option and the flag is cleared, but this fix is not
                            // uploaded.
                            if (localError) {
                                locationClient.stopLocation();
                                normalLocal();
                                localError = false;
                            } else {
                                // Runs off the listener because the VTMS path waits for the string
                                // that OkhttpUtils.okHttp_postFromParameters returns.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        // With no driver type stored, this fix gets no task lookup
                                        // and no upload.
                                        if (aClass.getDriverType() == null) {
                                            return;
                                        } else {
                                            //区分是自有司机还是派单
                                            if (aClass.getDriverType().equals("自有司机")) {
                                                getCurrentTaskFromCAS(aMapLocation);
                                            } else {
                                                getCurrentTaskFromVTMS(aMapLocation);
                                            }
                                        }
                                    }
                                }.start();
                            }
                        }
                    } else {
                        localError = true;
                        locationClient.stopLocation();
                        errorLocal();
                    }
                }
            }
        });
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // The period in minutes becomes milliseconds here; for example, 10 gives 600000.
        // startLocation then delivers fixes to the listener above.
        option.setInterval(interval * 60 * 1000);
        option.setGpsFirst(true);
        locationClient.setLocationOption(option);
        locationClient.startLocation();
        // START_STICKY asks the system to recreate the service after it is killed, and this method
        // then runs again; it never reads the intent.
        return START_STICKY;
    }

    /**
     * Set when a fix fails and cleared by the next good fix, which restarts the client instead of
     * uploading.
     */
    private boolean localError = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("MyLocalService", "onCreate");
        IntentFilter filter = new IntentFilter();
        filter.addAction(FOUR_HOUR_LOCAL);
        filter.addAction(TASK_START_LOCAL);
        filter.addAction(TASK_STOP_LOCAL);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // service.
        // At targetSdk 34 a receiver registered without an export flag throws.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MyLocalService", "onDestroy");
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
        if (locationClient != null) {
            locationClient.onDestroy();
            // Nulled so that handler messages arriving after destroy find no client and do
            // nothing.
            locationClient = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and is driven only by start commands and
        // broadcasts.
        return null;
    }

    /**
     * Runs on the worker thread. It posts the account and guid to dispatch/task and collects the
     * task and dispatch numbers of every task whose isOpen is neither 0 nor 2 into comma-separated
     * lists, then uploads them with the fix. The 网络错误 result or a flag other than "1" sends ERROR,
     * and no open tasks sends STOP_LOCAL.
     */
    private void getCurrentTaskFromVTMS(AMapLocation location) {
        String userAccount = aClass.getUserAccount();
        String guid = aClass.getGuid();
        String driverId = aClass.getDriverId();
        String userName = aClass.getUserName();

        String url = "dispatch/task";
        // The account is sent both as driverTelphone and as mobile.
        String content = "{\"driverTelphone\":\"" + userAccount + "\",\"guid\":\"" + guid + "\",\"mobile\":\"" + userAccount + "\"}";
        String data = OkhttpUtils.okHttp_postFromParameters(url, content);
        // The 网络错误 result is handled as a failed lookup, so the client stops through ERROR and
        // nothing is parsed.
        if (data.equals("网络错误")) {
            handler.sendEmptyMessage(ERROR);
            return;
        }
        TaskBean taskBean = JSON.parseObject(data, TaskBean.class);
        if (!taskBean.getFlag().equals("1")) {
            handler.sendEmptyMessage(ERROR);
            return;
        }

        if (taskBean.getDataList().size() == 0) {
            handler.sendEmptyMessage(STOP_LOCAL);
            return;
        }

        UpLocalBean upLocalBean = new UpLocalBean();
        upLocalBean.setMobile(userAccount);
        upLocalBean.setGuid(guid);
        String upUser = driverId + userName;
        String taskNo = "";
        String dispatchNo = "";
        List<TaskBean.DataListBean> lists = taskBean.getDataList();
        for (int i = 0; i < lists.size(); i++) {
            TaskBean.DataListBean dataListBean = lists.get(i);
            // setCarName runs before the closed-task check, so the car name comes from the last
            // task in the list, open or not.
            upLocalBean.setCarName(dataListBean.getCarName());
            if (dataListBean.getIsOpen() == 0 || dataListBean.getIsOpen() == 2) {
                continue;
            }
            // Only the last index gets no trailing comma. With A and B open and C closed, taskNo
            // becomes "A,B,", which is trimmed below to "A,B".
            if (i == taskBean.getDataList().size() - 1) {
                taskNo += dataListBean.getTaskNo();
                dispatchNo += dataListBean.getDispatchNo();
                break;
            }
            taskNo += dataListBean.getTaskNo() + ",";
            dispatchNo += dataListBean.getDispatchNo() + ",";
        }

        // Drops closed tasks from lists, so the check below counts only open ones.
        Iterator<TaskBean.DataListBean> iterator = lists.iterator();
        while (iterator.hasNext()) {
            int isOpen = iterator.next().getIsOpen();
            if (isOpen == 2 || isOpen == 0) {
                iterator.remove();
            }
        }

        // Every task is closed, so there is nothing to report and locating stops.
        if (lists.size() == 0) {
            handler.sendEmptyMessage(STOP_LOCAL);
            return;
        }
        if (taskNo.endsWith(",")) {
            taskNo = taskNo.substring(0, taskNo.length() - 1);
        }
        if (dispatchNo.endsWith(",")) {
            dispatchNo = dispatchNo.substring(0, dispatchNo.length() - 1);
        }
        upLocalBean.setTaskNo(taskNo);
        upLocalBean.setUpUser(upUser);
        upLocalBean.setDispatchNo(dispatchNo);
        upLocalBean.setLongitude(location.getLongitude() + "");
        upLocalBean.setLatitude(location.getLatitude() + "");
        upLocalBean.setProvince(location.getProvince());
        upLocalBean.setCity(location.getCity());
        upLocalBean.setCounty(location.getDistrict());
        upLocalBean.setAddress(location.getAddress());

        Gson gson = new Gson();
        String params = JSON.toJSONString(upLocalBean, JSON.DEFAULT_PARSER_FEATURE, SerializerFeature.EMPTY);
        Log.d("MyLocalService", params);

        // Called on the worker thread with the full record as JSON.
        uploadLocal(params);
    }

    /**
     * 从CAS获取当前运单信息
     */
    private void getCurrentTaskFromCAS(final AMapLocation aMapLocation) {
        // Posts loginName and type 50 to scheduleRestful2app/scheduleinfo through NetTool. On
        // status 200 it drops entries whose locationStatus is 任务结束 or 无 and uploads the fix with
        // the dispatch numbers that remain. A null or emptied list sends STOP_LOCAL. Any other
        // status or a failure sends nothing, so the client keeps running.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("loginName", aClass.getUserName());
        paramsMap.put("type", "50");
        NetTool.getInstance().postWithParam("scheduleRestful2app/scheduleinfo", paramsMap, TaskInfoBean.class, new CallBack<TaskInfoBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(TaskInfoBean taskInfoBean) {
                if (taskInfoBean.getStatus() == 200) {
                    List<TaskInfoBean.ROOTBean> lists = taskInfoBean.getROOT();
                    if (lists == null) {
                        handler.sendEmptyMessage(STOP_LOCAL);
                        return;
                    }
                    Iterator<TaskInfoBean.ROOTBean> iterator = lists.iterator();
                    while (iterator.hasNext()) {
                        TaskInfoBean.ROOTBean rootBean = iterator.next();
                        // Entries with no status are kept, so they count as open and are uploaded.
                        if (rootBean.getLocationStatus() == null) {
                            continue;
                        }
                        switch (rootBean.getLocationStatus()) {
                            case "任务结束":
                                iterator.remove();
                                break;
                            case "无":
                                iterator.remove();
                                break;
                            default:
                                Log.d("MyLocalService", rootBean.getDispatchno());
                                break;
                        }
                    }

                    if (lists.size() == 0) {
                        handler.sendEmptyMessage(STOP_LOCAL);
                        return;
                    }

                    UpLocalBean upLocalBean = new UpLocalBean();
                    upLocalBean.setMobile(aClass.getUserAccount());
                    upLocalBean.setGuid(aClass.getGuid());
                    upLocalBean.setLongitude("" + aMapLocation.getLongitude());
                    upLocalBean.setLatitude("" + aMapLocation.getLatitude());
                    upLocalBean.setProvince(aMapLocation.getProvince());
                    upLocalBean.setCity(aMapLocation.getCity());
                    upLocalBean.setCounty(aMapLocation.getDistrict());
                    upLocalBean.setAddress(aMapLocation.getAddress());
                    String dispatchNo = "";
                    // Each dispatch number is followed by a comma, and the last comma is trimmed
                    // afterwards, so D1 and D2 become "D1,D2". The car name ends up as the plate
                    // of the last remaining entry.
                    for (TaskInfoBean.ROOTBean rootBean : lists
                            ) {
                        dispatchNo += rootBean.getDispatchno() + ",";
                        upLocalBean.setCarName(rootBean.getPlateno());
                    }
                    if (dispatchNo.endsWith(",")) {
                        dispatchNo = dispatchNo.substring(0, dispatchNo.length() - 1);
                    }
                    Log.d("MyLocalService", dispatchNo);
                    upLocalBean.setDispatchNo(dispatchNo);
                    upLocalBean.setUpUser(aClass.getDriverId() + aClass.getUserName());
                    String params = JSON.toJSONString(upLocalBean);
                    uploadLocal(params);
                }
            }

            @Override
            public void onFailed(Exception e) {

            }

            @Override
            public void onEnd() {
            }
        });
    }

    /**
     * Posts the record to tranapp/saveLoca. Only flag 1 sends UPLOAD_LOCAL_SUCCESS, which shows a
     * toast on the main looper. Failures are not reported and leave the client as it is.
     */
    private void uploadLocal(String params) {
        OkhttpUtils.postFromParameters("tranapp/saveLoca", params, BaseBean.class, new CallBack<BaseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseBean baseBean) {
                if (baseBean.getFlag() == 1) {
                    handler.sendEmptyMessage(UPLOAD_LOCAL_SUCCESS);
                }
            }

            @Override
            public void onFailed(Exception e) {

            }

            @Override
            public void onEnd() {

            }
        });
    }

    /**
     * Reapplies the option with the stored period and starts the client; the START_LOCAL handler
     * and a good fix after a failure use it.
     */
    private void normalLocal() {
        option.setInterval(interval * 60 * 1000);
        locationClient.setLocationOption(option);
        locationClient.startLocation();
    }

    /**
     * Applies the same period but leaves the client stopped. After a failure, locating therefore
     * resumes only with a start broadcast or a new start command.
     */
    private void errorLocal() {
        option.setInterval(interval * 60 * 1000);
        locationClient.setLocationOption(option);
        locationClient.stopLocation();
    }
}
