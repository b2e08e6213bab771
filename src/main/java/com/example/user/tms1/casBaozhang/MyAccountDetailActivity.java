/*
 * Shows the cost lines of one account and links on to that account's plans. onCreate takes
 * "AccountNum" from the Intent, starts getData on a worker thread, and wires the button to open
 * MyPlanActivity with the same number. getData posts the number, parses ROOT into
 * myAccountDetailList, and sends code 2 so the main-thread handler runs showView, which fills the
 * ListView through a SimpleAdapter. The button works straight away, whether or not the load has
 * finished.
 */
package com.example.user.tms1.casBaozhang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.user.tms1.R;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.utils.OkhttpUtilsForCas;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountDetailActivity extends BaseTitleBarActivity {
    ListView lvmyaccdetaillist;
    String AccountNum;
    Button btnaccdetoplan;
    private List<MyAccountDetail> myAccountDetailList = new ArrayList<>();
    /**
     * Created on the main thread, so showView runs on the UI thread; it acts only on code 2, which
     * getData sends after a successful parse.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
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
        setContentView(R.layout.activity_my_account_detail);
        initTitleBarView(true,"核算单详情");
        AccountNum=getIntent().getStringExtra("AccountNum");
        ////////////////////////////联网部分////////////////////////////
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread since Android forbids network I/O there; the list
                // reaches the screen only through mhandler.
                getData();
            }
        }).start();
        // Wired on the UI thread right after the thread starts, so the listener is ready whatever
        // the load's progress; it forwards AccountNum as read in onCreate.
        btnaccdetoplan=(Button)findViewById(R.id.btnaccdetoplan);
        btnaccdetoplan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyAccountDetailActivity.this,MyPlanActivity.class);
                intent.putExtra("AccountNum",AccountNum);
                startActivity(intent);
            }
        });
    }
    /**
     * 联网部分
     */
    public void getData() {
        FormBody formBody = new FormBody.Builder()
                .add("AccountNum",AccountNum)
                .build();
        String urlStrActivity = "statementRestFul2App/MyAccountDetail";
        String responseData = OkhttpUtilsForCas.okHttp_postFromParameters(urlStrActivity, formBody);
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            String status = jsonObject.optString("status");
            // Read before the status test, so a reply lacking a ROOT array goes to the catch block
            // even when status is 200.
            JSONArray jsonArray = jsonObject.getJSONArray("ROOT");
            if (status.equals("200")) {
                // CostName and Cost must match the JSON keys exactly for Gson to fill them; keys
                // with no matching field are ignored and such fields stay null.
                myAccountDetailList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<MyAccountDetail>>() {}.getType());
                mhandler.sendEmptyMessage(2);
            } else {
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
        for(int i=0;i<myAccountDetailList.size();i++) {
            // A HashMap is enough because SimpleAdapter looks values up by the keys in its from
            // array, not by map order; "costname" and "cost" must match those keys.
            Map<String, Object> map = new HashMap<>();
            map.put("costname",myAccountDetailList.get(i).getCostName());
            map.put("cost",myAccountDetailList.get(i).getCost());
            datas.add(map);
        }
        lvmyaccdetaillist=(ListView)findViewById(R.id.lvmyaccdetaillist);
        SimpleAdapter adapterplan = new SimpleAdapter(this,datas,R.layout.item_myaccountdetail,
                new String[]{"costname", "cost"},
                new int[]{R.id.txtaccdeCostName, R.id.txtaccdeCost});
        lvmyaccdetaillist.setAdapter(adapterplan);
    }
}
