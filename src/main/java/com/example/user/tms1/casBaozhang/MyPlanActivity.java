/*
 * Loads the plans that belong to one account and lists their numbers. onCreate reads "AccountNum"
 * from the Intent and runs getData on a worker thread. getData posts the number, turns the ROOT
 * array into myPlanList with Gson, and messages mhandler, which runs showView on the main thread.
 * Each row shows a fixed label and a plan number. A tap sends that MyPlan object itself to
 * MyPlanDetailActivity, so the detail screen makes no further request to show it.
 */
package com.example.user.tms1.casBaozhang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.example.user.tms1.R;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.utils.OkhttpUtilsForCas;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlanActivity extends BaseTitleBarActivity {
    private List<MyPlan> myPlanList = new ArrayList<>();
    String AccountNum;
    /**
     * Bound to the main thread. Code 1 toasts the "msg" text ("出错了" if none), and code 2 builds the list from
     * myPlanList.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String message = msg.getData().getString("msg", "出错了");
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // 数据加载完毕，展示列表
                    showView();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_plan);
        initTitleBarView(true,"我的计划单");
        AccountNum=getIntent().getStringExtra("AccountNum");
        ////////////////////////////联网部分////////////////////////////
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a plain Thread because network I/O must stay off Android's main thread;
                // results reach the screen only through mhandler.
                getData();
            }
        }).start();
    }
    /**
     * 联网部分
     */
    private void getData() {
        FormBody formBody = new FormBody.Builder()
                .add("AccountNum",AccountNum)
                .build();
        String urlStrActivity = "statementRestFul2App/MyPlanLoad";
        String responseData = OkhttpUtilsForCas.okHttp_postFromParameters(urlStrActivity, formBody);
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            String status = jsonObject.optString("status");
            // A missing ROOT throws here before status is checked, which sends code 1 without a
            // "msg" bundle, shown as "出错了".
            JSONArray jsonArray = jsonObject.getJSONArray("ROOT");
            if (status.equals("200")) {
                // myPlanList is replaced on the worker thread before the message is sent, so
                // showView, which runs once the message is handled, sees the new list.
                myPlanList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<MyPlan>>() {}.getType());
                mhandler.sendEmptyMessage(2);
            } else {
                // On this non-200 path the "msg" bundle is set explicitly; for example, a reply
                // {"status":"500","ROOT":[]} lands here and toasts 出错了.
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("msg","出错了");
                msg.setData(bundle);
                mhandler.sendMessage(msg);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(1);
            e.printStackTrace();
        }
    }

    /**
     * 展示列表部分
     */
    private void showView(){
        List<Map<String, Object>> datas = new ArrayList<>();
        for(int i=0;i<myPlanList.size();i++) {
            Map<String, Object> map = new LinkedHashMap<>();
            // The keys AccountNum and Modifier are reused here for a fixed label and the plan
            // number; what counts is that they match the from array below, which binds them in
            // order to txtplanname and txtplanname1.
            map.put("AccountNum","计划单号：");
            map.put("Modifier",myPlanList.get(i).getPlanNum());
            datas.add(map);
        }
        // Looked up each time showView runs, and showView runs once for each successful load.
        ListView lvmyplanlist=(ListView)findViewById(R.id.lvmyplanlist);
        SimpleAdapter adapterplan = new SimpleAdapter(this,datas,R.layout.item_myplan,
                new String[]{"AccountNum", "Modifier"},
                new int[]{R.id.txtplanname, R.id.txtplanname1});
        lvmyplanlist.setAdapter(adapterplan);
        lvmyplanlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(MyPlanActivity.this,MyPlanDetailActivity.class);
                // The row position indexes myPlanList because rows were added in list order.
                intent.putExtra("MyPlan",myPlanList.get(position));
                startActivity(intent);
            }
        });
    }
}
