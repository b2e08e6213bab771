/*
 * Shows the signed-in driver's dispatch tasks in a checkbox list, lets the driver open or close
 * the checked tasks, and posts the phone's location for the open task. A worker thread fetches
 * dispatch/task into Str_task, and runnableUi then turns that reply into row maps for
 * CheckboxAdapter on the UI thread. Location fixes go from onLocationChanged through mHandler to a
 * worker that posts tranapp/saveLoca, but only while the saved task-open flag says an open task
 * exists. Worker threads report back through ReHandler message codes. A saved task-close flag
 * stepping through 1, 3 and 0 links a successful close to the next successful upload, which
 * broadcasts the stop action.
 */
package com.example.user.tms1.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.user.tms1.R;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.CheckboxAdapter;
import com.example.user.tms1.utils.GDUtils;
import com.example.user.tms1.utils.OkhttpUtils;
import com.example.user.tms1.view.ConfirmDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as its own location listener in GDLocation, so the client's fixes arrive in
 * onLocationChanged.
 */
public class MyFunctionActivity extends AppCompatActivity implements AMapLocationListener {

    private Button back;
    /**
     * Built in the field initializer with the activity as context. Every flag this screen shares
     * (task-open, task-close, re-login, period, dispatch number) goes through its paired save and
     * get calls.
     */
    public AccessClass aClass = new AccessClass(this);
    /**
     * Created in onCreate on the UI thread. LoadData's worker posts runnableUi through it, so the
     * list is built on the UI thread after Str_task is set.
     */
    private Handler handler = null;
    private BottomNavigationView mNavigationView;
    private ListView list;
    /**
     * Raw reply body of dispatch/task. The worker in Message_Task writes it, and runnableUi and
     * JsonArray_Task read it afterwards.
     */
    private String Str_task;
    /**
     * Display text for one row's open state. JsonArray_Task overwrites it for each row before
     * building that row's label.
     */
    private String openDis = "0";
    /**
     * taskNo_msg through driverName_msg name the task whose track ToString and ToString2 report.
     * They are set by Message_Task on re-login, by opening a task or by closing one. Only
     * taskNo_msg starts as an empty string; the others are null until set and so appear as the
     * text null in the request body.
     */
    private String taskNo_msg = "";
    private String dispatchNo_msg;
    private String carName_msg;
    private String driverName_msg;
    private String province;
    private String city;
    private String district;

    /**
     * Address, longitude and latitude come from the first three comma-separated parts of the
     * GDUtils location string on each fix.
     */
    private String Addrs;
    private String Longitude;
    private String Latitude;
    CheckboxAdapter listItemAdapter;
    /**
     * Row maps the adapter shows. JsonArray_Task appends to them and never clears them, so a fresh
     * list relies on the activity being recreated.
     */
    ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private String upUser;
    private String[] strMsg;
    private String[] strMsg2;
    private boolean firstOpen = true;
    private boolean stopLocatio = true;
    /**
     * Resets the task-open flag to 无 and the task-close flag to 0 before loading. Each creation of
     * this screen therefore starts the close cycle over, and JsonArray_Task alone decides whether
     * an open task exists. GDLocation only configures the client; fixes start when a task is
     * closed through Location.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_function);
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        list = findViewById(R.id.list);
        aClass.saveTaskOpen("无");
        aClass.saveTaskClose("0");
        // The handler must exist before LoadData starts its worker, which posts to it.
        handler = new Handler();
        init();
        LoadData();
        GDLocation();
    }

    /**
     * Enables the action-bar up arrow, which onOptionsItemSelected handles, and wires the back
     * button to finish.
     */
    private void init() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        back = (Button) findViewById(R.id.btn_Back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseView();
            }
        });
    }

    /**
     * Runs the network call off the UI thread, then posts runnableUi. The post follows the
     * assignment of Str_task in the same worker, so runnableUi sees the reply.
     */
    private void LoadData() {
        new Thread(new Runnable() {
            public void run() {
                Message_Task();
                handler.post(runnableUi);
            }
        }).start();
    }

    /**
     * Builds the list only when the reply's flag is anything other than "0". A "0" flag or an
     * unparsable body has already sent message 2 from Message_Task.
     */
    Runnable runnableUi = new Runnable() {

        @Override
        public void run() {
            try {
                JSONObject object = new JSONObject(Str_task);
                String ret = object.optString("flag");
                if (!(ret.equals("0"))) {
                    JsonArray_Task();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Called from a worker thread in myOnClick, right after the dispatch number is saved for the
     * detail screen to read.
     */
    private void Task_datiled() {
        Intent intent = new Intent(this, TaskDatiledActivity.class);
        startActivity(intent);
    }

    private void CloseView() {
        finish();
    }

    /**
     * Posts the account and guid as a hand-built JSON string and keeps the raw reply in Str_task.
     * A flag of "0" or an unparsable reply sends message 2. The method still goes on to read
     * dataList; if that array is missing, the JSONException sends message 2 again.
     */
    private void Message_Task() {

        String account = aClass.getUserAccount(); //调取账户
        String guid = aClass.getGuid();
        String para = "{\"driverTelphone\":\"" + account + "\",\"guid\":\"" + guid + "\",\"mobile\":\"" + account + "\"}";
        Str_task = OkhttpUtils.okHttp_postFromParameters("dispatch/task", para);
        JSONObject object = null;
        try {
            object = new JSONObject(Str_task);
            String ret = object.optString("flag");
            if (ret.equals("0")) {
                ReHandler.sendEmptyMessage(2);
            }
            JSONArray jsonArray = object.getJSONArray("dataList");


            // An empty dataList leaves the taskNo_msg group untouched and keeps the re-login flag
            // as it was.
            if (jsonArray.length() == 0) {
                Log.v("任务为空","任务为空");
            } else {
                // Only right after a login (re-login flag "true") does it recover the open task's
                // identity into the taskNo_msg group, so that location uploads name that task. The
                // flag is then cleared, so later loads skip this step.
                if (aClass.getUserReLogin().equals("true")){
                    if (jsonArray.length() == 0) {
                        Log.v("111111","2222222");

                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            HashMap<String, Object> map2 = new HashMap<>();
                            String taskNo = jsonObject.optString("taskNo");
                            String dispatchNo = jsonObject.optString("dispatchNo");
                            String carName = jsonObject.optString("carName");
                            String driverName = jsonObject.optString("driverName");
                            String vehicleNum = jsonObject.optString("vehicleNum");
                            String takeAddress = jsonObject.optString("takeAddress");
                            String endToDate = jsonObject.optString("endToDate");
                            String disDate = jsonObject.optString("disDate");
                            String isOpen= jsonObject.optString("isOpen");
                            // A later row with isOpen "1" overwrites an earlier one, so the last
                            // open row wins.
                            if (isOpen.equals("1")) {
                                taskNo_msg = taskNo;
                                dispatchNo_msg = dispatchNo;
                                carName_msg = carName;
                                driverName_msg = driverName;
                                Log.v("已开启任务","已开启任务");
                            }
                        }
                    }
                    aClass.saveUserReLogin("false");
                }
            }

        } catch (JSONException e) {
            ReHandler.sendEmptyMessage(2);
            e.printStackTrace();
        }
    }

    /**
     * Turns each dataList entry into one row map. Each map holds labelled display strings plus,
     * under keys ending in 1, the raw values the click handlers read back. The adapter is built
     * after the try block, so a parse error part way still shows the rows added so far, and an
     * empty array shows no rows.
     */
    private void JsonArray_Task() {
        JSONObject object = null;
        try {
            object = new JSONObject(Str_task);
            JSONArray jsonArray = object.getJSONArray("dataList");
            if (jsonArray.length() == 0) {
                Log.v("111111","2222222");

            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String taskNo = jsonObject.optString("taskNo");
                    String dispatchNo = jsonObject.optString("dispatchNo");
                    String carName = jsonObject.optString("carName");
                    String driverName = jsonObject.optString("driverName");
                    String vehicleNum = jsonObject.optString("vehicleNum");
                    String takeAddress = jsonObject.optString("takeAddress");
                    String endToDate = jsonObject.optString("endToDate");
                    String disDate = jsonObject.optString("disDate");
                    String isOpen= jsonObject.optString("isOpen");

                    HashMap<String, Object> map = new HashMap<>();
                    // task_disOpen encodes state against the task number: "0" for a closed task,
                    // and the task number itself otherwise. For example, isOpen "1" with taskNo T9
                    // stores T9, and ListItemClick1 and ListItemClick2 test disOpen.equals(taskNo)
                    // to find open rows. Any isOpen value other than "0", including a missing one
                    // that optString reads as empty, counts as open.
                    String disOpen = "0";
                    if (isOpen.equals("0")){
                        openDis = "未开启";
                        disOpen = "0";
                    }else {
                        openDis = "已开启";
                        // mHandler's worker checks this flag before each upload. It stays set
                        // until onCreate resets it.
                        aClass.saveTaskOpen("存在已开启任务");
                        disOpen = taskNo;
                    }
                    stopLocatio = false;
                    String task_taskNo = "任务号：" + taskNo;
                    String task_open = "任务状态：" + openDis;
                    String task_dispatchNo = "调度单号：" + dispatchNo;
                    String task_carName = "车牌号：" + carName;
                    String task_driverName = "司机：" + driverName;
                    String task_vehicleNum = "数量：" + vehicleNum;
                    String task_takeAddress = "收货区域：" + takeAddress;
                    String task_endToDate = "要求到达时间：" + endToDate;
                    String task_disDate = "调度时间：" + disDate;

                    map.put("task_taskNo", task_taskNo);
                    map.put("task_open", task_open);
                    map.put("task_dispatchNo", task_dispatchNo);
                    map.put("task_carName", task_carName);
                    map.put("task_driverName", task_driverName);
                    map.put("task_vehicleNum", task_vehicleNum);
                    map.put("task_takeAddress", task_takeAddress);
                    map.put("task_endToDate", task_endToDate);
                    map.put("task_disDate", task_disDate);
                    map.put("task_taskNo1", taskNo);
                    map.put("task_dispatchNo1", dispatchNo);
                    map.put("task_carName1", carName);
                    map.put("task_driverName1", driverName);
                    map.put("task_vehicleNum1", vehicleNum);
                    map.put("task_takeAddress1", takeAddress);
                    map.put("task_endToDate1", endToDate);
                    map.put("task_disDate1", disDate);
                    map.put("task_disOpen", disOpen);
                    listData.add(map);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        listItemAdapter = new CheckboxAdapter(MyFunctionActivity.this, listData, mListener);
        list.setAdapter(listItemAdapter);

    }

    /**
     * Overrides dispatchMessage instead of handleMessage, so every message lands in this switch.
     * That includes what 0 from GDLocation, which falls to default. What 1 carries an AMapLocation
     * from onLocationChanged.
     */
    Handler mHandler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                            AMapLocation location = (AMapLocation) msg.obj;
                            //返回定位地址信息
                            String address = GDUtils.getLocationStr(location, 1);
                            // Expects at least three comma-separated parts: address, longitude and
                            // latitude. A shorter string, or any other exception in this block,
                            // goes to the catch. The catch posts a record with empty location
                            // fields through ErrorLocation and shows a failure toast.
                            strMsg = address.split(",");
                            Addrs = strMsg[0];
                            Longitude = strMsg[1];
                            Latitude = strMsg[2];
                            province = location.getProvince();
                            city = location.getCity();
                            district = location.getDistrict();
                            Log.e("TS","定位成功");
                            String addrs = Addrs;
                            String longitude = Longitude;
                            String latitude = Latitude;
                            String Province =province;
                            String City = city;
                            String District = district;
                            new Thread(new Runnable() {
                                public void run() {
                                    // Each fix starts a new worker for the network post. ToString
                                    // reads the fields just assigned above on the UI thread.
                                    String taskOpen = aClass.getTaskOpen();
                                    Log.e("--open--",taskOpen);
                                    if (taskOpen.equals("存在已开启任务") ){
                                        String param = ToString();
                                        String Str_car = OkhttpUtils.okHttp_postFromParameters("tranapp/saveLoca", param);
                                        JSONObject object = null;
                                        try {
                                            object = new JSONObject(Str_car);
                                            String ret = object.optString("flag");
                                            // A flag of "0" means the upload failed (message 6).
                                            // Any other flag counts as success (message 5), which
                                            // also drives the close cycle in ViewReLoad3.
                                            if ((ret.equals("0"))) {
                                                ReHandler.sendEmptyMessage(6);
                                            }else {
                                                ReHandler.sendEmptyMessage(5);
                                            }
                                        } catch (JSONException e) {
                                            ReHandler.sendEmptyMessage(6);
                                            e.printStackTrace();
                                        }
                                        Log.e("TS","有进行中任务，回传轨迹");
                                    }else {
                                        Log.e("TS","无进行中任务，不回传轨迹");
                                    }
                                }
                            }).start();
                    }catch (Exception e){
                        ErrorLocation();
                        Toast.makeText(MyFunctionActivity.this, "定位失败", Toast.LENGTH_LONG).show();
                    }

                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Created on the UI thread when the activity is constructed, so worker threads use it to show
     * toasts and reload the screen. Codes: 1 timer tick, 2 list load failed, 3 and 4 open
     * succeeded or failed, 5 and 6 upload succeeded or failed, 7 and 8 close succeeded or failed,
     * 9 task already open.
     */
    private Handler ReHandler = new Handler() {
        @Override
        public void handleMessage(Message REmsg) {
            switch (REmsg.what) {
                case 1://定时重复发送请求指令
                    Log.e("TS","每隔4秒执行一次");
                    break;
                case 2:
                    Toast.makeText(MyFunctionActivity.this, "获取任务列表失败", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    // A successful open recreates the screen, so the list shows the new open
                    // state.
                    ViewReLoad();
                    Toast.makeText(MyFunctionActivity.this, "开启任务成功", Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    Toast.makeText(MyFunctionActivity.this, "开启任务失败", Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    ViewReLoad3();
                    Toast.makeText(MyFunctionActivity.this, "地理位置回传成功", Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    Toast.makeText(MyFunctionActivity.this, "地理位置回传失败", Toast.LENGTH_LONG).show();
                    break;
                case 7:
                    ViewReLoad2();
                    Toast.makeText(MyFunctionActivity.this, "关闭任务成功", Toast.LENGTH_LONG).show();
                    break;
                case 8:
                    Toast.makeText(MyFunctionActivity.this, "关闭任务失败", Toast.LENGTH_LONG).show();
                    break;
                case 9:
                    Toast.makeText(MyFunctionActivity.this, "任务已开启，请勿重复开启", Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };

    /*****************ListView回调********************/
    private CheckboxAdapter.MyClickListener mListener = new CheckboxAdapter.MyClickListener() {
        String sadadass = "123";
        String sadadasss;
        // Saves the clicked row's dispatch number under the detail screen's key, then starts that
        // screen from a worker thread.
        @Override
        public void myOnClick(int position, View v) {
            HashMap<String, Object> map_task = (HashMap<String, Object>) listItemAdapter.getItem(position);
            // The dispatch number, not the task number, is what the detail screen reads.
            String taskNo = map_task.get("task_dispatchNo1").toString();
            aClass.saveDispatchNo(taskNo);
            if (listData.get(position) != null) {
                new Thread(new Runnable() {
                    public void run() {
                        Task_datiled();
                    }
                }).start();
            }
        }
    };

    /**
     * On a worker thread, opens each row that has an entry in the adapter's state map, whatever
     * Boolean it holds, one request at a time. Rows already open (disOpen equal to taskNo) get
     * message 9 instead of a request. Before each request's reply is read, the row's identity is
     * copied into the taskNo_msg group, so later uploads name the task just requested even if the
     * request then fails.
     */
    public void ListItemClick1(View v) {
        // No adapter while the task list failed to load: there is no row to open.
        if (listItemAdapter == null) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                HashMap<Integer, Boolean> state = listItemAdapter.state;
                for (int i = 0; i < listItemAdapter.getCount(); i++) {//遍历ListView所有行,得到这个ListView所有的数据信息
                    System.out.println("state.get(" + i + ")==" + state.get(i));
                    if (state.get(i) != null) {
                        String account = aClass.getUserAccount(); //调取账户
                        String guid = aClass.getGuid();
                        HashMap<String, Object> map_task = (HashMap<String, Object>) listItemAdapter.getItem(i);
                        String disOpen = map_task.get("task_disOpen").toString();
                        String taskNo = map_task.get("task_taskNo1").toString();
                        if (!(disOpen.equals(taskNo))) {
                            String para = "{\"taskNo\":\"" + taskNo + "\",\"guid\":\"" + guid + "\",\"mobile\":\"" + account + "\"}";
                            String Str_task = OkhttpUtils.okHttp_postFromParameters("dispatch/openTask", para);
                            taskNo_msg = map_task.get("task_taskNo1").toString();
                            dispatchNo_msg = map_task.get("task_dispatchNo1").toString();
                            carName_msg = map_task.get("task_carName1").toString();
                            driverName_msg = map_task.get("task_driverName1").toString();
                            JSONObject object = null;
                            try {
                                object = new JSONObject(Str_task);
                                String ret = object.optString("flag");
                                if (!(ret.equals("0"))) {
                                    // A successful open broadcasts the start action before message
                                    // 3 recreates the screen.
                                    startLocalService();
                                    ReHandler.sendEmptyMessage(3);
                                } else {
                                    ReHandler.sendEmptyMessage(4);
                                }
                            } catch (JSONException e) {
                                ReHandler.sendEmptyMessage(4);
                                e.printStackTrace();
                            }
                        } else {
                            ReHandler.sendEmptyMessage(9);
                            Log.e("TS", "任务已开启");
                        }
                    }
                }
            }
        }).start();

    }


    /**
     * Reads the upload period in minutes and turns it into milliseconds: a period of "5" gives 60
     * × 1000 × 5 = 300000. The arithmetic is int, so periods above 35791 wrap around. Only
     * configures the client for repeated battery-saving fixes; Location calls startLocation later.
     * A period that does not parse lands in the catch and shows 定位失败3.
     */
    private void GDLocation() {
        try {
            int period = Integer.parseInt(aClass.getPeriod());
            int time = 60 * 1000 * period;
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
            locationClient.setLocationListener(this);
            locationOption.setInterval(time);  //设置定位时间间隔，毫秒为单位
            locationOption.setOnceLocation(false);
            locationClient.setLocationOption(locationOption);
            // Message 0 falls to mHandler's default branch and does nothing.
            mHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            Toast.makeText(this, "定位失败3", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Stops and destroys the client and clears the re-login flag. Timer_Location's timer thread
     * calls it on every tick.
     */
    private void GDLocationClose() {
        if (locationClient != null) {
            locationClient.stopLocation();
            Log.e("TS", "停止定位");
        }
        locationClient.onDestroy();
        aClass.saveUserReLogin("false");
    }

    /**
     * Does nothing when no rows were loaded. After the driver confirms, a worker closes each row
     * that has a state entry and is currently open; other rows are skipped with a log line. The
     * dialog is dismissed at once, without waiting for the requests.
     */
    public void ListItemClick2(View v) {
        if (listData != null && listData.size() != 0) {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setConfirmCallBack(new ConfirmDialog.ConfirmCallBack() {
                @Override
                public void onConfirm() {

                    new Thread(new Runnable() {
                        public void run() {
                            HashMap<Integer, Boolean> state = listItemAdapter.state;
                            for (int i = 0; i < listItemAdapter.getCount(); i++) {//遍历ListView所有行,得到这个ListView所有的数据信息
                                System.out.println("state.get(" + i + ")==" + state.get(i));
                                if (state.get(i) != null) {
                                    String account = aClass.getUserAccount(); //调取账户
                                    String guid = aClass.getGuid();
                                    HashMap<String, Object> map_task = (HashMap<String, Object>) listItemAdapter.getItem(i);
                                    String taskNo = map_task.get("task_taskNo1").toString();
                                    String disOpen = map_task.get("task_disOpen").toString();
                                    String dispatchNo = map_task.get("task_dispatchNo1").toString();
                                    String carName = map_task.get("task_carName1").toString();
                                    if (disOpen.equals(taskNo)) {
                                        taskNo_msg = taskNo;
                                        dispatchNo_msg = dispatchNo;
                                        carName_msg = carName;
                                        String para = "{\"taskNo\":\"" + taskNo + "\",\"guid\":\"" + guid + "\",\"mobile\":\"" + account + "\"}";
                                        String Str_task = OkhttpUtils.okHttp_postFromParameters("dispatch/closeTask", para);
                                        JSONObject object = null;
                                        try {
                                            object = new JSONObject(Str_task);
                                            String ret = object.optString("flag");
                                            if (!(ret.equals("0"))) {
                                                // A successful close starts location fixes and sets
                                                // the task-close flag to 1. Message 7 then moves it
                                                // to 3, and the next successful upload (message 5)
                                                // resets it to 0 and broadcasts the stop action. The
                                                // stop broadcast therefore waits for one successful
                                                // upload after the close.
                                                Location();
                                                aClass.saveTaskClose("1");
                                                ReHandler.sendEmptyMessage(7);
                                            } else {
                                                ReHandler.sendEmptyMessage(8);
                                            }
                                        } catch (JSONException e) {
                                            ReHandler.sendEmptyMessage(8);
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Log.e("TS", "任务未开启");
                                    }
                                }
                            }
                        }
                    }).start();
                    dialog.dismiss();
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow clears the re-login flag before leaving, so the next load of this
            // screen skips recovering the open task in Message_Task.
            case android.R.id.home:
                aClass.saveUserReLogin("false");
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fixes arrive on the client's callback and are handed to mHandler as message 1; null results
     * are dropped.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {//异步获取定位结果
        if (amapLocation != null) {
            Message msg = mHandler.obtainMessage();
            msg.obj = amapLocation;
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Releases the location client that a task close started, so no fixes go on arriving for a
     * screen that is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationClient.onDestroy();
    }

    /**
     * Reports a failed fix. ToString2 sends the task identity with every location field empty, and
     * the reply is handled like a normal upload, so a success still counts as message 5. Unlike
     * the path in mHandler, it posts whether or not an open task exists.
     */
    private void ErrorLocation() {
        new Thread(new Runnable() {
            public void run() {
                String param = ToString2();
                String Str_car = OkhttpUtils.okHttp_postFromParameters("tranapp/saveLoca", param);
                JSONObject object = null;
                try {
                    object = new JSONObject(Str_car);
                    String ret = object.optString("flag");
                    if ((ret.equals("0"))) {
                        ReHandler.sendEmptyMessage(6);
                    }else {
                        ReHandler.sendEmptyMessage(5);
                    }
                } catch (JSONException e) {
                    ReHandler.sendEmptyMessage(6);
                    e.printStackTrace();
                }
            }
        }).start();

    }
    /**
     * Starts the repeating fixes configured in GDLocation and records that location is on. The
     * close worker thread calls it.
     */
    public void Location() {
                locationClient.startLocation();
                aClass.saveLocationOpen("true");
    }

    /**
     * Schedules a timer that fires after 1 second and then every 8000 ms, each time sending
     * message 1 and closing the location client. A non-numeric period throws NumberFormatException
     * before anything is scheduled.
     */
    private void Timer_Location() {

        aClass.getLocationOpen();
        int period = Integer.parseInt(aClass.getPeriod());
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                ReHandler.sendEmptyMessage(1);
                GDLocationClose();
                Log.e("TS","2222222");
            }
        };
        Timer timer = new Timer();//创建一个新的计时器
        Integer time = 8000;
        timer.scheduleAtFixedRate(task, 1000, time);//按固定频率重复执行任务
    }


    /**
     * Relaunches this activity with FLAG_ACTIVITY_CLEAR_TOP. With the standard launch mode, that
     * finishes this instance and creates a new one, so onCreate reloads the list and resets the
     * saved flags.
     */
    private void ViewReLoad() {
        Intent intent = new Intent(this, MyFunctionActivity.class);
        // 开启自己，刷新自己
        intent.setClass(this, MyFunctionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);//启动intent
    }

    /**
     * Second step of the close cycle: only a flag of 1, set by a successful close, moves to 3.
     */
    private void ViewReLoad2() {
        String taskClose = aClass.getTaskClose();
        if (taskClose.equals("1")) {
            aClass.saveTaskClose("3");
        }
    }

    /**
     * Last step of the close cycle: on a successful upload while the flag is 3, resets it to 0 and
     * broadcasts the stop action. Uploads at other times leave the flag alone.
     */
    private void ViewReLoad3() {
        String taskClose = aClass.getTaskClose();
        if (taskClose.equals("3")) {
            aClass.saveTaskClose("0");
            stopLocalService();
        }
    }

    /**
     * Builds the saveLoca body by plain string concatenation from the taskNo_msg group and the
     * latest fix. upUser is the driver id followed by the user name, so id 12 and name abc give
     * 12abc.
     */
    public String ToString() {
        String guid = aClass.getGuid();
        String mobile = aClass.getUserAccount();
        String driverId = aClass.getDriverId();
        String userName = aClass.getUserName();
        upUser = driverId + userName;
        String addrs = Addrs;
        String longitude = Longitude;
        String latitude = Latitude;
        String Province = province;
        String City = city;
        String District = district;
        String param = "{\"taskNo\":\"" + taskNo_msg + "\",\"dispatchNo\":\"" + dispatchNo_msg + "\",\"carName\":\"" + carName_msg + "\",\"upUser\":\"" + upUser + "\",\"longitude\":\"" + longitude + "\",\"latitude\":\"" + latitude + "\",\"province\":\"" + Province + "\",\"city\":\"" + City + "\",\"county\":\"" + District + "\",\"address\":\"" + addrs + "\",\"guid\":\"" + guid + "\",\"mobile\":\"" + mobile + "\"}";
        return param;
    }

    /**
     * Same body as ToString but with every location field empty, for fixes that could not be read.
     */
    public String ToString2() {
        String guid = aClass.getGuid();
        String mobile = aClass.getUserAccount();
        String driverId = aClass.getDriverId();
        String userName = aClass.getUserName();
        upUser = driverId + userName;
        String param = "{\"taskNo\":\"" + taskNo_msg + "\",\"dispatchNo\":\"" + dispatchNo_msg + "\",\"carName\":\"" + carName_msg + "\",\"upUser\":\"" + upUser + "\",\"longitude\":\"\",\"latitude\":\"\",\"province\":\"\",\"city\":\"\",\"county\":\"\",\"address\":\"\",\"guid\":\"" + guid + "\",\"mobile\":\"" + mobile + "\"}";
        return param;
    }

    /**
     * Broadcasts the start action with no extras; the task identity is not attached to the intent.
     */
    private void startLocalService() {
        Intent intent = new Intent();
        intent.setAction("com.example.user.tms1.TaskStartLocal");
        sendBroadcast(intent);
    }
    /**
     * Broadcast only from ViewReLoad3, once the close cycle completes.
     */
    private void stopLocalService() {
        Intent intent = new Intent();
        intent.setAction("com.example.user.tms1.TaskStopLocal");
        sendBroadcast(intent);
    }
}
