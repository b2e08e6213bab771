/*
 * Shows the positions reported for one task and opens LoactionAddActivity to add another. A worker
 * thread posts the task's dispatch number and the user name. It parses ROOT into locationList with
 * Gson and sends what=2, so showData builds an adapter on the main thread. Data is fetched in
 * onCreate and again in every onResume, so a first start sends two requests and returning from the
 * add screen reloads the list.
 */
package com.example.user.tms1.cas;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.example.user.tms1.R;
import com.example.user.tms1.casModel.Location;
import com.example.user.tms1.casModel.LocationAdapter;
import com.example.user.tms1.casModel.Task1;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.OkhttpUtilsForCas;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationListActivity extends BaseTitleBarActivity {
    private List<Location> locationList = new ArrayList<>();
    private Task1 task1;
    //访问本地
    public AccessClass aClass = new AccessClass(this);
    /**
     * Only what=2 is handled. The error paths send what=1, which has no effect on screen.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case 2:
                    showData();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_list);
        initTitleBarView(true,"在途列表","新增");
        task1 = (Task1) getIntent().getSerializableExtra("task");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        });
        thread.start();

    }

    //新增按钮
    @Override
    public void onTitleBarRightClick(){
        super.onTitleBarRightClick();
        // Adding is allowed only when the task status is "11" and a schedule number is set. Any
        // other status shows the status name instead.
        if(task1.getStatus().equals("11")) {
            if(task1.getSchedulenum() == null || task1.getSchedulenum().equals("")){
                Toast.makeText(getApplicationContext(),"请先开启调度单！",Toast.LENGTH_SHORT).show();
            }
            else {
                Intent intent = new Intent(this, LoactionAddActivity.class);
                intent.putExtra("task", task1);
                startActivity(intent);
            }
         }
        else {
            Toast.makeText(getApplicationContext(),"调度单已处于-"+task1.getStatusName()+"-状态，不能录入位置信息",Toast.LENGTH_SHORT).show();
        }

    }
    //获取在途列表
    private void getData(){
        String re = OkhttpUtilsForCas.okHttp_postFromParameters("locationRestFul/getMyLocation", new FormBody.Builder()
                .add("dispathchno", task1.getDispatchno())
                .add("uname", aClass.getUserName())
                .build());
        try {
            JSONObject job = new JSONObject(re);
            String status = job.optString("status");
            // ROOT is read before the status check, so a reply without it goes to the catch and
            // sends what=1.
            JSONArray jsonArray = job.getJSONArray("ROOT");
            if (!status.equals("200")) {
                Message message = new Message();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("msg", "出错了");
                message.setData(bundle);
                mhandler.sendMessage(message);
            } else {
                Gson gson = new Gson();
                Type type = new TypeToken<List<Location>>(){}.getType();
                // The whole list is replaced on the worker thread before what=2 is posted.
                // showData reads it afterwards.
                locationList = gson.fromJson(jsonArray.toString(),type);
                mhandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(1);
            e.printStackTrace();
        }
    }

    private void showData(){
        // A new adapter is built on every load rather than updating the old one.
        LocationAdapter adapter = new LocationAdapter(this, locationList);
        ListView listView = findViewById(R.id.lvlocationlist);
        listView.setAdapter(adapter);

    }
    //返回页面时重新读取列表
    @Override
    protected void onResume(){
        super.onResume();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        });
        thread.start();
    }
}
