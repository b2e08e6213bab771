/*
 * Shows the signed-in user's historical statements as a list and opens MyAccountActivity for a
 * tapped one. onCreate starts a worker thread that posts the login name to
 * statementRestFul2App/queryStatement2history. The worker parses the reply's ROOT array into
 * MyStatement objects with Gson and signals mhandler, which then runs showlist on the main thread.
 * myStatementList is the state they share: the worker replaces it, and the click listener indexes
 * into it.
 */
package com.example.user.tms1.casBaozhang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.user.tms1.R;
import com.example.user.tms1.casutils.BaseTitleBarActivity;
import com.example.user.tms1.utils.AccessClass;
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

public class MyStatementDetailHisActivity extends BaseTitleBarActivity {

    /**
     * Supplies the login name that getData posts on the worker thread.
     */
    public AccessClass aClass = new AccessClass(this);
    /**
     * Empty until getData replaces it on the worker thread. The assignment happens before message
     * 2 is sent, so showlist binds the parsed list rather than this empty one.
     */
    private List<MyStatement> myStatementList=new ArrayList<>();
    /**
     * Created on the main thread while the activity is built, so handleMessage runs there. what 1
     * toasts the "msg" bundle entry ("出错了" if none) and what 2 builds the list.
     */
    private Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                   // The JSONException path sends what 1 with no bundle; it shows "出错了".
                   String s= msg.getData().getString("msg", "出错了");
                    Toast.makeText(getApplicationContext(),s,Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    showlist();
                    break;
                default:
                    break;
            }
        }
    };
    Map myStatementmap=new HashMap<String,Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_statement_detail_his);


        initTitleBarView(true, "历史结算单列表");

        // The network call blocks, so it runs off the main thread, and views are touched only
        // later through mhandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();

    }

    private void getData() {
        //后台返回数据 为实体类
        String urlPath = "statementRestFul2App/queryStatement2history";
        FormBody params = new FormBody.Builder()
                .add("loginName", aClass.getUserName())
                .build();
        String result = OkhttpUtilsForCas.okHttp_postFromParameters(urlPath, params);
        JSONObject jsonObject;
        JSONArray jsonArray;
        try {
            jsonObject = new JSONObject(result);
            String ret = jsonObject.optString("status");
            // ROOT is read before status is checked, so a reply without a ROOT array goes to the
            // catch and sends what 1 even when status is "200".
            jsonArray = jsonObject.getJSONArray("ROOT");
            // Only the exact text "200" counts as success; optString gives "" when status is
            // absent, which also takes the error branch.
            if (!ret.equals("200")) {
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("msg", "出错了");
                msg.setData(bundle);
                mhandler.sendMessage(msg);

            } else {
                //数据返回正确
                Gson gson=new Gson();
                // The TypeToken keeps the element type List<MyStatement> at run time, so Gson
                // builds MyStatement objects rather than maps.
                myStatementList=gson.fromJson(jsonArray.toString(),new TypeToken<List<MyStatement>>(){}.getType());
                mhandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(1);
            e.printStackTrace();
        }

    }

    private void showlist() {
        MyStatementHisAdapter arrayAdapter=new MyStatementHisAdapter(MyStatementDetailHisActivity.this,R.layout.item_mystatementhis,myStatementList);
        ListView listView=(ListView)findViewById(R.id.lvstalisthis);
        listView.setAdapter(arrayAdapter);
        // One Intent is reused for every tap and putExtra overwrites "statementNum" each time, so
        // tapping row 2 sends the statementNum of myStatementList.get(2).
        final Intent intent = new Intent(this, MyAccountActivity.class);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                intent.putExtra("statementNum",myStatementList.get(position).getStatementNum());
                startActivity(intent);
            }
        });

    }
}
