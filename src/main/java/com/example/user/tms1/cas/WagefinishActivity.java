/*
 * Lists one month's trip records of type "A" or "B" for the account that AccessClass reports.
 * onCreate reads the monthid and types extras sent by WageActivity, sets the title, and starts
 * getData on a worker thread. getData posts the month and account to the endpoint chosen by types
 * and uses Gson to parse the salaryinfo array into wagefinishList. The main-thread handler then
 * shows a toast on failure (message 1) or binds the list through WagefinishAdapter (message 2).
 */
package com.example.user.tms1.cas;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.example.user.tms1.R;
import com.example.user.tms1.casModel.Wagefinish;
import com.example.user.tms1.casModel.WagefinishAdapter;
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

public class WagefinishActivity extends BaseTitleBarActivity {
    String monthid;
    String types;
    /**
     * getData replaces this list wholesale before it sends message 2, so showData reads the
     * freshly parsed result.
     */
    List<Wagefinish> wagefinishList=new ArrayList<>();
    private Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    Toast.makeText(getApplicationContext(),"没有数据，",Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    showData();
                    break;
            }
        }
    };
    ListView listView;
    AccessClass accessClass=new AccessClass(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wagefinish);
        Intent intent=getIntent();
        monthid=intent.getStringExtra("monthid");
        types=intent.getStringExtra("types");
        // Only "A" gets the first title; "B" and any other value get the second.
        if (types.equals("A")){
        initTitleBarView(true,"出车明细");
        }else {
            initTitleBarView(true,"回货明细");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();
    }
    private void getData(){
        FormBody formBody=new FormBody.Builder().add("monthid",monthid)
                .add("phoneno",accessClass.getUserAccount())
                .build();
        String url;
         // Only "B" selects the return-goods endpoint; "A" and any other value query the
         // finish-info endpoint.
         if (types.equals("B")){
        url="returngoodsInfoRestFul/queryreturngoodsinfo";
         }else {
         url="finishInfoRestFul/queryfinishinfo";
         }
        String json= OkhttpUtilsForCas.okHttp_postFromParameters(url,formBody);
        Log.i("ssss",json);
        try {
            JSONObject mjson=new JSONObject(json);
            // Success means "code" equals "200"; any other code, a reply that is not JSON, or one
            // lacking salaryinfo ends in message 1.
            String status=mjson.optString("code");
            if (!status.equals("200")){
                mhandler.sendEmptyMessage(1);
            }else {
                JSONArray salary=mjson.getJSONArray("salaryinfo");
                Gson gson=new Gson();
                wagefinishList=gson.fromJson(salary.toString(),new TypeToken<List<Wagefinish>>(){}.getType());
                mhandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(1);
            e.printStackTrace();
        }
    }
    private void showData(){
        // types is also passed to the adapter, and the ListView is looked up here, only once data
        // has arrived.
        WagefinishAdapter wagefinishAdapter=new WagefinishAdapter(this,R.layout.item_wagefinish,wagefinishList,types);
        listView= (ListView) findViewById(R.id.lvwagefinish);
        listView.setAdapter(wagefinishAdapter);
    }
}
