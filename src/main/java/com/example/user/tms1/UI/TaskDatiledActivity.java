/*
 * Fetches the details of the dispatch number stored in AccessClass and lists its vehicles.
 * LoadData runs the blocking POST in Message_Task on a worker thread; that method keeps the raw
 * reply in Str_task, and the thread then posts runnableUi to the main-thread handler. runnableUi
 * parses the reply again and, unless flag is "0", JsonArray_Task turns each dataList entry into a
 * row map for Adapter2. A flag of "0" or an unparseable reply instead sends message 1 to mHandler,
 * which shows a failure toast.
 */
package com.example.user.tms1.UI;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.user.tms1.R;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.Adapter2;
import com.example.user.tms1.utils.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDatiledActivity extends AppCompatActivity implements View.OnClickListener{

    private ListView list;
    public AccessClass aClass = new AccessClass(this);
    private Handler handler = null;
    /**
     * Rows are only ever appended, never cleared; LoadData is called once from onCreate, so each
     * row appears once.
     */
    ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    Adapter2 listItemAdapter;
    private String Str_task;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_datiled);
        list = (ListView)findViewById(R.id.list);
        // Created on the main thread in onCreate, so runnableUi, posted from the worker, runs on
        // the thread that may touch the ListView.
        handler = new Handler();
        init();
        LoadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_Back:
                finish();
                break;
        }
    }

    //加载数据
    private void   LoadData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message_Task();
                handler.post(runnableUi);
            }
        }).start();
    }


    //获取任务详情
    private void Message_Task(){
        String bodyStr;
        String url = "dispatch/disDetil";
        String dispatchNo = aClass.getDispatchNo();
        String userAccount = aClass.getUserAccount();
        bodyStr = "{\"dispatchNo\":\""+dispatchNo+"\",\"guid\":\""+aClass.getGuid()+"\"," +
                "\"mobile\":\""+userAccount+"\"}";
        // Str_task is written on the worker thread and read by runnableUi only after this returns,
        // because the post happens after Message_Task completes.
        Str_task = OkhttpUtils.okHttp_postFromParameters(url, bodyStr);
        try {
            JSONObject jsonObject = new JSONObject(Str_task);
            // Only flag "0" is treated as failure; a missing flag yields an empty string and
            // counts as success.
            if (jsonObject.optString("flag").equals("0")){
                mHandler.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            mHandler.sendEmptyMessage(1);
            e.printStackTrace();
        }
    }
    //执行任务列表的UI
    Runnable runnableUi =new Runnable() {
        @Override
        public void run() {
            try {
                JSONObject jsonObject = new JSONObject(Str_task);
                // Uses the same test as Message_Task, so one reply never produces both the failure
                // toast and the list build.
                if (!jsonObject.optString("flag").equals("0"))
                    JsonArray_Task();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    //解析任务列表
    private void  JsonArray_Task(){

        try {
            JSONObject jsonObject = new JSONObject(Str_task);
            JSONArray jsonArray = jsonObject.getJSONArray("dataList");
            if (jsonArray.length() != 0){
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject object = jsonArray.getJSONObject(i);
                    String batholithNumber = object.optString("vin");
                    String batholithName = object.optString("carTypeName");
                    String furlAddress = object.optString("takeAddress");
                    String takeName = object.optString("takeUser");
                    String takePhone = object.optString("takeTelphone");
                    // Defaults to 0 when the entry has no isSign key.
                    int isSign  = object.optInt("isSign",0);
                    HashMap<String,Object> map = new HashMap<>();
                    // Joins two fields into one cell with four spaces, e.g. vin A1 and type S give
                    // "A1    S"; the taker's name and phone are joined the same way.
                    batholithNumber = batholithNumber + "    "+batholithName;
                    takeName = takeName+"    "+takePhone;
                    map.put("task_batholithNo",batholithNumber);
                    map.put("task_furlAddress",furlAddress);
                    map.put("task_takeName",takeName);
                    map.put("isSign",isSign);
                    listData.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is attached even when dataList is empty, missing or fails to parse, which
        // gives an empty list.
        listItemAdapter = new Adapter2(this,listData);
        list.setAdapter(listItemAdapter);

    }

    //标题栏
    private void  init(){
        ActionBar actionBar = getSupportActionBar();
        findViewById(R.id.btn_Back).setOnClickListener(this);
        if (actionBar!=null){
            // 标题栏有效
            actionBar.setHomeButtonEnabled(true);

            // 设置返回按钮
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    //处理标题栏
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(TaskDatiledActivity.this, "获取任务详情失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
}
