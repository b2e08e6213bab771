/*
 * Lets the user report a position for the task passed in the "task" intent extra. onCreate starts
 * a one-shot AMap location fix, which fills the address field through mHandler. A worker thread
 * also loads the in-transit option names into options1Items for the picker. The report button
 * checks the address and option fields, then posts address, option, time and dispatch number on a
 * worker thread. On status 200, "任务开始" also opens the task and starts or signals the local
 * location service, and "任务结束" closes it and may broadcast a stop. Worker threads reach the UI
 * only through mHandler messages.
 */
package com.example.user.tms1.cas;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.user.tms1.MyLocalService;
import com.example.user.tms1.R;
import com.example.user.tms1.bean.BaseBean;
import com.example.user.tms1.bean.UpLocalBean;
import com.example.user.tms1.bean_cas.TaskInfoBean;
import com.example.user.tms1.casModel.Task1;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.conn.NetTool;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.AppUtils;
import com.example.user.tms1.utils.CallBack;
import com.example.user.tms1.utils.OkhttpUtils;
import com.example.user.tms1.utils.OkhttpUtilsForCas;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoactionAddActivity extends BaseTitleBarActivity implements AMapLocationListener{
    Button btnlocAdd;
    EditText editText;
    AMapLocationClient locationClient;
    AMapLocationClientOption locationOption;

    //在途选项
    TextView txtlocaddxinxi;
    /**
     * Holds the ROOT array from the last successful option query. It is written only by getData,
     * and only options1Items is read after that.
     */
    JSONArray jsonarr;
    /**
     * Option names in server order. The picker's selected index points straight into this list.
     * getData appends to it on a worker thread, and while it is empty showPickerView does nothing.
     */
    private List<String> options1Items = new ArrayList<>();

    //时间选择器
    TextView txtlocadddate;

    /**
     * Read from the "task" extra. addData, startMission and closeMission all take the dispatch and
     * task numbers from it, so the extra must be present.
     */
    Task1 task1;
    //访问本地
    public AccessClass aClass = new AccessClass(this);
    /**
     * This handler is created with the activity on the main thread, so worker threads post UI
     * updates through it. what=1 puts message.obj into the address field. what=3 toasts and leaves
     * the screen. what=4 toasts the "msg" string from the bundle, or "出错了" when it has none. Any
     * other code is ignored.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message message){
            super.handleMessage(message);
            switch (message.what){
                case 1:
                    String msg = (String) message.obj;
                    editText.setText(msg);
                    break;

                case 3:
                    Toast.makeText(getApplicationContext(),"保存成功",Toast.LENGTH_SHORT).show();
                    // Leaves this screen. LocationListActivity, which starts it, fetches its list
                    // again in onResume, so the new entry shows there.
                    onBackPressed();
                    break;

                case 4:
                    // getData's parse failure sends an empty message 4 with no bundle data, so the
                    // default text is shown in that case.
                    String re = message.getData().getString("msg", "出错了");
                    Toast.makeText(getApplicationContext(),re,Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loaction_add);
        initTitleBarView(true,"位置上报");
        // The cast requires the extra to be a Task1.
        task1 = (Task1) getIntent().getSerializableExtra("task");
        // The fix reaches editText only through mHandler, which runs on the main thread after
        // onCreate returns. By then init has assigned editText.
        getLoactionGD();
        init();

    }

    private  void init(){
        editText = findViewById(R.id.etxtAddress);
        //在途信息
        txtlocaddxinxi = findViewById(R.id.txtlocaddxinxi);
        txtlocaddxinxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerView();
            }
        });

        //时间选择器
        txtlocadddate = findViewById(R.id.txtlocadddate);
        // The time field starts at the moment the screen opens, in the same pattern that addData
        // posts as "time".
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        txtlocadddate.setText(simpleDateFormat.format(date));
        txtlocadddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdate();
            }
        });
        //上报按钮
        btnlocAdd = findViewById(R.id.btnlocAdd);
        btnlocAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is trimmed before the check, so an address of only spaces is
                // refused. The option text is not trimmed.
                if(editText.getText().toString().trim().isEmpty())
                {
                    Toast.makeText(getApplicationContext(),"位置为空",Toast.LENGTH_SHORT).show();
                }
                else if(txtlocaddxinxi.getText().toString().isEmpty()){
                    Toast.makeText(getApplicationContext(),"请选择在途信息",Toast.LENGTH_SHORT).show();
                }
                else {
                    // The post blocks until the server answers, so it runs off the main thread.
                    // Each valid tap starts its own thread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            addData();
                        }
                    });
                    thread.start();
                }

            }
        });
        // The options load alongside the location fix. Until they arrive, tapping the option field
        // opens nothing.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        });
        thread.start();
    }
    //时间选择
    private void selectdate(){
            // SimpleDateFormat prints the full year for any count of y letters except two, so the
            // chosen time keeps the same layout as the default one.
            TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                        SimpleDateFormat ft = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
                        txtlocadddate.setText(ft.format(date));
                }
            })
                .setType(new boolean[]{true, true, true, true, true, true})// 年月日时分秒全部显示
                .build();
        pvTime.setDate(Calendar.getInstance());//弹出时重设为当前时间
        pvTime.show();
    }

    //获取地址高德
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The error code is only logged. A failed fix has no address, so it takes the
        // saved-address path below.
        if (null != aMapLocation) {
            Log.d("LoactionAddActivity","ErrorCode"+aMapLocation.getErrorCode()+"ErrorInfo:"+aMapLocation.getErrorInfo());
            Log.d("LoactionAddActivity",aMapLocation.getLocationDetail());
            Message message = mHandler.obtainMessage();
            message.what = 1;
            //解析定位结果，无地址时使用最近一次保存的地址
            if(aMapLocation.getAddress().isEmpty()) {
                UpLocalBean bean;
                // "0" means no address was saved yet; the field is then left empty to be typed in.
                if (aClass.getLatestAddress().equals("0")) {
                    bean = new UpLocalBean();
                } else {
                    // The saved address is stored as UpLocalBean JSON, and only its address field
                    // is used here.
                    bean = JSON.parseObject(aClass.getLatestAddress(), UpLocalBean.class);
                }
                message.obj = bean.getAddress();
            }
            else {
                message.obj = aMapLocation.getAddress();
            }
            // Sent as what=1, so handleMessage writes the address on the main thread.
            mHandler.sendMessage(message);
        }
    }
    //初始化定位client
    public void getLoactionGD(){

        // Called from onCreate before init. This client is stopped in onDestroy.
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();

        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // The activity itself receives results in onLocationChanged.
        locationClient.setLocationListener(this);
        // Cache enabled plus one-shot mode means a single result is delivered, and it may come
        // from the cache.
        locationOption.setLocationCacheEnable(true);
        locationOption.setOnceLocation(true);   //执行一次定位

        // 设置定位参数
        locationClient.setLocationOption(locationOption);

        //启动定位
        locationClient.startLocation();
    }

    //获取在途选项
    private void getData(){

        // Sends an empty dispathchno. The response is expected to carry a status and a ROOT array
        // of objects with a "name" field.
        String re = OkhttpUtilsForCas.okHttp_postFromParameters("keyPointRestFul/selectKeyPoint", new FormBody.Builder()
                .add("dispathchno", "")
                .build());
        try {
            JSONObject object = new JSONObject(re);
            // optString turns a numeric status 200 into "200", so both number and string forms
            // pass.
            String status = object.optString("status");
            if (!status.equals("200")) {
                Message message = new Message();
                message.what = 4;
                Bundle bundle = new Bundle();
                bundle.putString("msg", "出错了");
                message.setData(bundle);
                mHandler.sendMessage(message);
            } else {
                jsonarr = object.getJSONArray("ROOT");
                //选项集合
                for (int i = 0; i < jsonarr.length(); i++) {
                    JSONObject job = jsonarr.getJSONObject(i);
                     // If an entry has no "name", JSONException leaves the names already added in
                     // the list and sends message 4.
                     options1Items.add(job.getString("name"));
                }
                // mHandler has no branch for 2, so this message changes nothing on screen. The
                // picker reads options1Items when it is tapped.
                mHandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(4);
            e.printStackTrace();
        }
    }

    //在途选择器
    private void showPickerView() {// 弹出选择器
        if(options1Items.size() == 0)
            return;
         OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int options3, View v) {
                // option1 indexes options1Items, because that same list is passed to setPicker.
                // Only the first level is used.
                String tx = options1Items.get(option1).toString();
                txtlocaddxinxi.setText(tx);
            }
        })
                .setTitleText("选择信息")
                 .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)//设置选中项文字颜色
                .setContentTextSize(20)
                 .build();

        pvOptions.setPicker(options1Items);
        pvOptions.show();
    }

    //上报位置
    private void addData(){
        // Runs on a worker thread and reads the current view texts. scheduleNo carries the task's
        // dispatch number.
        String re = OkhttpUtilsForCas.okHttp_postFromParameters("locationRestFul/saveMyLocation", new FormBody.Builder()
                .add("location1", editText.getText().toString().trim())
                .add("keypoint",txtlocaddxinxi.getText().toString())
                .add("time", txtlocadddate.getText().toString())
                .add("scheduleNo", task1.getDispatchno())
                .add("uname", aClass.getUserName())
                .add("uid","99999")
                .build());
        Log.i("dddd",re);
        try {
            JSONObject object = new JSONObject(re);
            // A missing status throws JSONException, which is only printed, so the user gets no
            // message and the screen stays open.
            String status = object.getString("status");
            if (status.equals("200")){
                // The option text chooses what happens beyond the saved report.
                if(txtlocaddxinxi.getText().toString().equals("任务开始")){
                    // The open request is posted and not awaited. Its callbacks are empty, so the
                    // success toast appears whatever that request returns.
                    startMission(task1.getTaskNum(),task1.getDispatchno(),false);
                    // If the local service is already running it is told by broadcast, otherwise
                    // it is started.
                    if (AppUtils.isServiceWork(LoactionAddActivity.this,"com.example.user.tms1.MyLocalService")){
                        sendBroadcast(new Intent("com.example.user.tms1.TaskStartLocal"));
                    }else{

                        startService(new Intent(LoactionAddActivity.this, MyLocalService.class));
                    }
                    mHandler.sendEmptyMessage(3);
                }
                else if(txtlocaddxinxi.getText().toString().equals("任务结束")){
                    // After closing, the user's schedule list is fetched with type "50" to decide
                    // whether location tracking should stop.
                    closeMission(task1.getTaskNum(), task1.getDispatchno(), false);
                    HashMap<String,String> parameterss= new HashMap<>();
                    parameterss.put("loginName", aClass.getUserName());
                    parameterss.put("type", "50");
                    NetTool.getInstance().postWithParam("scheduleRestful2app/scheduleinfo", parameterss, TaskInfoBean.class, new CallBack<TaskInfoBean>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(TaskInfoBean result) {
                            // Only status 200 shows the toast and leaves the screen. On any other
                            // status or a failure the screen stays, with no message.
                            if (result.getStatus() == 200){
                                List<TaskInfoBean.ROOTBean> list = result.getROOT();
                                //删除所有无需上报, 任务结束的
                                Iterator<TaskInfoBean.ROOTBean> iterator = list.iterator();
                                while (iterator.hasNext()){
                                    // Schedules marked "任务结束" or "无" need no tracking and are
                                    // removed. If none remain, the stop broadcast goes out.
                                    switch(iterator.next().getLocationStatus()){
                                        case "任务结束":
                                        case "无":
                                            iterator.remove();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                if (list.size() == 0){
                                    sendBroadcast(new Intent("com.example.user.tms1.TaskStopLocal"));
                                }
                                mHandler.sendEmptyMessage(3);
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
                else {
                    // Any other option only needs the saved report, so success is shown straight
                    // away.
                    mHandler.sendEmptyMessage(3);

                }
            }else {
                Message message = new Message();
                message.what = 4;
                Bundle bundle = new Bundle();
                bundle.putString("msg", "出错了");
                message.setData(bundle);
                mHandler.sendMessage(message);
            }

        } catch (JSONException e) {
            // A reply that is not JSON is only printed, and the user sees no message.
            e.printStackTrace();
        }
    }

    //销毁高德资源
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the one-shot client before both references are cleared.
        locationClient.stopLocation();	// 停止定位
        locationClient = null;
        locationOption = null;
    }
    /**
     * Builds the JSON body by string concatenation from the task and dispatch numbers plus the
     * stored guid and account. It posts the body to dispatch/openTask with empty callbacks.
     */
    private void startMission(String taskNo, String dispatchNo, boolean b) {
        final String shoujihao = aClass.getUserAccount();
        String post = "{" +
                "\"taskNo\":" + "\"" + taskNo + "\"" +
                ",\"dispatchNo\":" + "\"" + dispatchNo + "\"" +
                ",\"guid\":" + "\"" + aClass.getGuid() + "\"" +
                ",\"mobile\":" + "\"" + shoujihao + "\"" +
                "}";
        OkhttpUtils.postFromParameters("dispatch/openTask", post, BaseBean.class, new CallBack<BaseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseBean result) {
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
     * Posts two requests without waiting on either. The first is the last saved location, refilled
     * with this user, car and task, to tranapp/saveLoca. The second is the same JSON body as
     * startMission, to dispatch/closeTask.
     */
    private void closeMission(final String taskNo, final String dispatchNo, boolean b) {
        final String shoujihao = aClass.getUserAccount();
        String post = "{" +
                "\"taskNo\":" + "\"" + taskNo + "\"" +
                ",\"dispatchNo\":" + "\"" + dispatchNo + "\"" +
                ",\"guid\":" + "\"" + aClass.getGuid() + "\"" +
                ",\"mobile\":" + "\"" + shoujihao + "\"" +
                "}";
        try{
            UpLocalBean bean;
            // Null or "0" means no location was saved, so an empty bean is sent with only the
            // fields set below.
            if (aClass.getLatestAddress() == null || aClass.getLatestAddress().equals("0")){
                bean = new UpLocalBean();
            }
            else {
                bean = JSON.parseObject(aClass.getLatestAddress(), UpLocalBean.class);
            }
            bean.setMobile(aClass.getUserAccount());
            bean.setGuid(aClass.getGuid());
            String driverInfo = aClass.getDriverId();
            String uname = aClass.getUserName();
            bean.setCarName(aClass.getCarName());
            // The driver id and user name are joined with no separator, e.g. "A" and "B" give
            // "AB".
            bean.setUpUser(driverInfo + uname);
            bean.setTaskNo(taskNo);
            bean.setDispatchNo(dispatchNo);
            OkhttpUtils.postFromParameters("tranapp/saveLoca", JSON.toJSONString(bean), BaseBean.class, new CallBack<BaseBean>() {
                @Override
                public void onSuccess(BaseBean result) {

                }

                @Override
                public void onFailed(Exception e) {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onEnd() {

                }
            });
        }
        catch (Exception e){
            // A failure while building the saved-location bean skips saveLoca, but closeTask below
            // is still posted.
            e.printStackTrace();
        }
        OkhttpUtils.postFromParameters("dispatch/closeTask", post, BaseBean.class, new CallBack<BaseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseBean result) {
                Log.d(LoactionAddActivity.class.getSimpleName(), result.toString());
            }

            @Override
            public void onFailed(Exception e) {
                Log.d(LoactionAddActivity.class.getSimpleName(), e.toString());
            }

            @Override
            public void onEnd() {

            }
        });
    }}
