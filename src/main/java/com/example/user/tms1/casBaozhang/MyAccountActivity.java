/*
 * Loads the accounts for one statement number and lists them. onCreate reads "statementNum" from
 * the starting Intent and runs getData on a worker thread. getData posts that number, parses the
 * reply's ROOT array into myAccountList with Gson, and signals mhandler with code 2, or code 1 on
 * failure. On the main thread the handler then calls showView, which turns the list into
 * SimpleAdapter rows, and tapping a row opens MyAccountDetailActivity with that row's account
 * number. myAccountList is written on the worker thread and read on the UI thread only after the
 * message arrives.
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

public class MyAccountActivity extends BaseTitleBarActivity {
    /**
     * Starts empty so showView always has a list to walk; getData replaces the list rather than
     * adding to it, and an empty ROOT array gives an empty list, not null.
     */
    private List<MyAccount> myAccountList = new ArrayList<>();
    String statementNum;
    ListView lvmyacclist;
    /**
     * Created on the main thread, so messages sent from the worker thread run here on the UI
     * thread. 1 shows the "msg" text ("出错了" if none) in a Toast, and 2 builds the list.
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
        setContentView(R.layout.activity_my_account);
        initTitleBarView(true,"我的核算单");
        statementNum=getIntent().getStringExtra("statementNum");
        ////////////////////////////联网部分////////////////////////////
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on its own thread because Android forbids network I/O on the main thread;
                // results come back only through mhandler.
                getData();
            }
        }).start();
    }
    /**
     * 联网部分
     */
    private void getData() {
        FormBody formBody = new FormBody.Builder()
                .add("statementNum",statementNum)
                .build();
        String urlStrActivity = "statementRestFul2App/MyAccountLoad";
        String responseData = OkhttpUtilsForCas.okHttp_postFromParameters(urlStrActivity, formBody);
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            String status = jsonObject.optString("status");
            // getJSONArray throws when ROOT is absent or not an array, and this happens before
            // status is tested, so such a reply takes the catch path with no "msg" bundle.
            JSONArray jsonArray = jsonObject.getJSONArray("ROOT");
            if (status.equals("200")) {
                // Gson maps each ROOT element to a MyAccount by exact field name, so keys must be
                // spelled AccountNum and Modifier; the TypeToken keeps the List element type that
                // erasure would otherwise lose.
                myAccountList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<MyAccount>>() {}.getType());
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
        // Rows are added in list order, so row position i is myAccountList index i, which the
        // click listener relies on when it reads the account number.
        for(int i=0;i<myAccountList.size();i++) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("AccountNum",myAccountList.get(i).getAccountNum());
            map.put("Modifier",myAccountList.get(i).getModifier());
            datas.add(map);
        }
        lvmyacclist=(ListView)findViewById(R.id.lvmyacclist);
        SimpleAdapter adapterplan = new SimpleAdapter(this,datas,R.layout.item_myaccount,
                new String[]{"AccountNum", "Modifier"},
                new int[]{R.id.txtaccAccountNum, R.id.txtaccModifier});
        lvmyacclist.setAdapter(adapterplan);
        lvmyacclist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(MyAccountActivity.this,MyAccountDetailActivity.class);
                intent.putExtra("AccountNum",myAccountList.get(position).getAccountNum());
                startActivity(intent);
            }
        });
    }
}
