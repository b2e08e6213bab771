/*
 * Lists notices for the logged-in user and opens NoticeDetailActivity for the tapped one. A worker
 * thread fetches the list in onCreate, Gson parses ROOT into noticelist, and what=2 makes showData
 * bind it on the main thread. Failures send what=1, which the handler ignores, so the list stays
 * empty.
 */
package com.example.user.tms1.cas;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.user.tms1.R;
import com.example.user.tms1.casModel.Notice;
import com.example.user.tms1.casModel.NoticeAdapter;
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

public class NoticeActivity extends BaseTitleBarActivity {
    ListView listView;
    private List<Notice> noticelist = new ArrayList<>();
    AccessClass accessClass = new AccessClass(this);

    /**
     * Runs on the main thread where the activity builds it. Only what=2 triggers a UI update.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case 2:
                    showData();
                    break;
            }
        }
    };
    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        initTitleBarView(true,"通知");
        listView = findViewById(R.id.lvnoticelist);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        });
        thread.start();
    }
    private void getData(){
        // loginName is the logged-in user's name, as the other CAS screens send it.
        String re = OkhttpUtilsForCas.okHttp_postFromParameters("noticeInfoRestFul/getNoticeList", new FormBody.Builder()
                .add("loginName", accessClass.getUserName())
                .build());
        try {
            JSONObject job = new JSONObject(re);
            String status = job.optString("status");
            // ROOT must exist even on an error status, or JSONException sends what=1.
            JSONArray jsonArray = job.getJSONArray("ROOT");
            if (!status.equals("200")) {
                mhandler.sendEmptyMessage(1);
            } else {
                Gson gson = new Gson();
                Type type = new TypeToken<List<Notice>>(){}.getType(); //获得列表的泛型类型
                noticelist = gson.fromJson(jsonArray.toString(),type);

                mhandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(1);
            e.printStackTrace();
        }
    }
    private void showData(){
        NoticeAdapter adapter = new NoticeAdapter(this, noticelist);
        listView.setAdapter(adapter);
        // The listener is set again on each load. position indexes noticelist, the same list the
        // adapter was built from.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Notice noticedetail = noticelist.get(position);
                Intent intent = new Intent(NoticeActivity.this,NoticeDetailActivity.class);
                // putExtra accepts the object, so Notice is Serializable or Parcelable, and the
                // detail screen reads it under the key "noticedetail".
                intent.putExtra("noticedetail",noticedetail);
                startActivity(intent);
            }
        });
    }
}
