/*
 * Shows the driver's stored location history as a list of time and address rows. onCreate starts a
 * background thread that posts the driver identity to "tranapp/loca", keeps the raw response in
 * Str_task and sends message 1 (failure) or 2 (success) to mHandler. On message 2, Str_task is
 * parsed again, each dataList entry becomes a map in listData, and an Adapter3 over that list is
 * bound to the ListView. The back button and the action bar home arrow both finish the activity.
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
import com.example.user.tms1.utils.Adapter3;
import com.example.user.tms1.utils.OkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的轨迹界面
 */
public class MyTrajectoryActivity  extends AppCompatActivity implements View.OnClickListener{


    public  AccessClass aClass=new AccessClass(this);
    //保存从url获取的String
    private String Str_task;
    /**
     * The driver id concatenated with the user name, matching the upUser that MyMissionActivity
     * attaches to uploaded locations.
     */
    private String upUser;
    private ListView list;//任务序列
    Adapter3 listItemAdapter ;
    private Handler handler = null;

    /**
     * Rows for Adapter3, each keyed by "taskTime" and "trajectoryAddress".
     */
    ArrayList<HashMap<String, Object>> listData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mytrajectory_activity);
        list=(ListView)findViewById((R.id.list));
        handler = new Handler();
        init();
        LoadData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_Back) {
            finish();
        }
    }

    //发送请求，在新的线程中完成
    private void LoadData() {
        // okHttp_postFromParameters returns the response body directly as a String, so the request
        // is made on a separate thread and results go back through mHandler.
        Thread mThread = new Thread(new Runnable() {
            public void run() {
                Message_Task();
            }
        });
        mThread.start();

    }

    //从url获取数据
    private void Message_Task() {

        String userName = aClass.getUserName();
        String mobile = aClass.getUserAccount();
        String guid = aClass.getGuid();
        upUser=(aClass.getDriverId()+userName);
        String param = "{\"upUser\":\"" + upUser + "\",\"guid\":\"" + guid
                + "\",\"mobile\":\"" + mobile + "\"}";
        Str_task = OkhttpUtils.okHttp_postFromParameters("tranapp/loca", param);
        JSONObject jsonObject = null;
        try {
            // A flag of "0" or a body that is not valid JSON sends message 1; any other flag sends
            // message 2.
            jsonObject = new JSONObject(Str_task);
            String flag = jsonObject.optString("flag");
            if (flag.equals("0")){//获取信息失败
                mHandler.sendEmptyMessage(1);
            }else {
                mHandler.sendEmptyMessage(2);
            }

        } catch (JSONException e) {
            mHandler.sendEmptyMessage(1);
            e.printStackTrace();
        }
    }

    //信息处理
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 shows a failure toast; message 2 builds the list from the response stored
            // in Str_task.
            switch (msg.what) {
                case 1:
                    Toast.makeText(MyTrajectoryActivity.this, "获取轨迹失败", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    JsonArray_Task();
                    break;
            }
        }
    };

    private void JsonArray_Task() {
        try {
            // Parses the stored response again rather than passing data in the message; if
            // dataList is missing, the exception is logged and the adapter is still bound to
            // whatever listData holds.
            JSONObject jsonObject = new JSONObject(Str_task);
            JSONArray array=jsonObject.getJSONArray("dataList");
            if (array.length()!=0){
                for(int i=0;i<array.length();i++){
                    JSONObject jo = array.getJSONObject(i);
                    String tsDate=jo.optString("tsDate");
                    String  address=jo.optString("address");
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    //添加数据
                    map.put("taskTime",tsDate);
                    map.put("trajectoryAddress",address);
                    listData.add(map);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        //定义适配器
        listItemAdapter = new Adapter3(this,listData);
        //为ListView绑定适配器
        list.setAdapter(listItemAdapter);

    }

    private void init() {
        ActionBar actionBar = getSupportActionBar();
        // The layout's own back button is routed to onClick, which finishes the activity.
        findViewById(R.id.btn_Back).setOnClickListener(this);
        if (actionBar != null) {

            actionBar.setHomeButtonEnabled(true);
            // 写上这句后,就能显示返回箭头了!
            actionBar.setDisplayHomeAsUpEnabled(true);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow enabled in init arrives here and closes the screen, the same as the
            // back button.
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
