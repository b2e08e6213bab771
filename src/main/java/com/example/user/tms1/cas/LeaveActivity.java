/*
 * Lists the leave records of the current driver. Each onResume calls getData, which posts
 * loginName from AccessClass.getDriverId() to "driInFactoryRestFul/attendanceList_app" on a worker
 * thread. A status of "200" parses "ROOT" into Leave objects and sends message 2, so showData
 * binds them to the list view. Any other status, or a JSON error, sends message 3, which shows an
 * error toast. The title bar's right button opens LeaveAddActivity.
 */
package com.example.user.tms1.cas;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.example.user.tms1.R;
import com.example.user.tms1.casModel.Leave;
import com.example.user.tms1.casModel.LeaveAdapter;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.OkhttpUtilsForCas;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveActivity extends BaseTitleBarActivity {
    AccessClass aClass = new AccessClass(LeaveActivity.this);
    /**
     * Replaced with the parsed list on the worker thread before message 2 is posted.
     */
    List<Leave> leaveList = new ArrayList<>();

    //主线程消息处理
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 2 means leaveList is loaded; message 3 means the request or parsing failed.
            switch (msg.what) {
                case 2:
                    showData();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "出错了", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave);
        initTitleBarView(true, "请假管理", "新增");
    }

    @Override
    public void onTitleBarRightClick() {
        Intent intent = new Intent(this, LeaveAddActivity.class);
        startActivity(intent);
        // Reloads right after starting the add screen, and onResume reloads again on return.
        getData();
    }

    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormBody formBody = new FormBody.Builder()
                        .add("loginName", aClass.getDriverId())
                        .build();
                String data = OkhttpUtilsForCas.okHttp_postFromParameters("driInFactoryRestFul/attendanceList_app",formBody);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // optString returns an empty string when "status" is missing, so a missing
                    // status counts as a failure rather than throwing.
                    String status = jsonObject.optString("status");
                    if (status.equals("200")) {
                        Gson gson = new Gson();
                        // getJSONArray throws if "ROOT" is missing, and the catch below reports
                        // that as message 3.
                        JSONArray dataarray = jsonObject.getJSONArray("ROOT");
                        leaveList = gson.fromJson(dataarray.toString(), new TypeToken<List<Leave>>() {
                        }.getType());
                        mhandler.sendEmptyMessage(2);
                    } else {
                        mhandler.sendEmptyMessage(3);
                    }
                } catch (JSONException e) {
                    mhandler.sendEmptyMessage(3);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display after onCreate and whenever the screen returns to the front, such
        // as after LeaveAddActivity finishes.
        getData();
    }

    private void showData() {
        // A new adapter is built on every load, so the list always shows the latest fetch.
        LeaveAdapter leaveAdapter = new LeaveAdapter(this, R.layout.item_leave_list, leaveList);
        ListView lvleavelist = (ListView) findViewById(R.id.lvleavelist);
        lvleavelist.setAdapter(leaveAdapter);
    }


}
