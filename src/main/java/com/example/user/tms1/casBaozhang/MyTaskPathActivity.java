/*
 * Lists the task paths of one plan and opens the detail screen for a tapped path. The plan number
 * arrives in the "PlanNum" extra, and a worker thread posts it to
 * statementRestFul2App/MyTaskPathLoad. Gson turns the reply's ROOT array into MyTaskPath objects,
 * and mhandler then runs showView on the main thread. showView builds one row per path in list
 * order, so a row's position is also the index of its MyTaskPath in myTaskPathList.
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

public class MyTaskPathActivity extends BaseTitleBarActivity {

    /**
     * Replaced by getData on the worker thread before message 2 is sent and empty until then. Both
     * showView and the click listener read it.
     */
    private List<MyTaskPath> myTaskPathList=new ArrayList<>();

    /**
     * Set from the launching intent in onCreate before the worker thread starts, so getData sees
     * the value read there.
     */
    String PlanNum;
    /**
     * Built on the main thread. what 1 toasts the "msg" bundle entry, or "出错了" when sent from the
     * catch without one, and what 2 shows the list.
     */
    private Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String s= msg.getData().getString("msg", "出错了");
                    Toast.makeText(getApplicationContext(),s,Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    showView();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_task_path);

        initTitleBarView(true, "任务路径列表");

        Intent intent = getIntent();
        PlanNum = intent.getStringExtra("PlanNum");
        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();


    }

    private void getData() {
        String urlPath = "statementRestFul2App/MyTaskPathLoad";
        FormBody params = new FormBody.Builder()
                .add("PlanNum", PlanNum)
                .build();
        String result = OkhttpUtilsForCas.okHttp_postFromParameters(urlPath, params);

        JSONObject jsonObject;
        JSONArray jsonArray;
        try {
            jsonObject = new JSONObject(result);
            String ret = jsonObject.optString("status");
            // ROOT is read before status, so a reply lacking ROOT goes to the catch and sends what
            // 1 whatever the status.
            jsonArray = jsonObject.getJSONArray("ROOT");

            // Success needs status to be exactly "200"; a missing status reads as "" from
            // optString and takes this branch.
            if (!ret.equals("200")) {
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("msg", "出错了");
                msg.setData(bundle);
                mhandler.sendMessage(msg);
            } else {
                Gson gson=new Gson();
                // The TypeToken carries List<MyTaskPath> to Gson at run time, so the elements
                // become MyTaskPath objects.
                myTaskPathList=gson.fromJson(jsonArray.toString(),new TypeToken<List<MyTaskPath>>(){}.getType());
                mhandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(1);
            e.printStackTrace();
        }
    }

    private void showView() {
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < myTaskPathList.size(); i++) {
            Map<String, Object> showItems = new LinkedHashMap<>();
            // Each row pairs a fixed label with the path's sort value; for a path whose sort is
            // "3", the row shows 任务路径序号： and 3.
            showItems.put("AccountNum", "任务路径序号：");
            showItems.put("Modifier", myTaskPathList.get(i).getSort());
            listItems.add(showItems);
        }
        ListView listView = (ListView) findViewById(R.id.lvmypathlist);
        // The from and to arrays match by index, so AccountNum fills txtplanname and Modifier
        // fills txtplanname1.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
                R.layout.item_myplan, new String[]{"AccountNum", "Modifier"}, new int[]{R.id.txtplanname, R.id.txtplanname1});
        listView.setAdapter(simpleAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyTaskPathActivity.this, MyTaskPathDetailActivity.class);
                // MyTaskPath is Serializable, so this uses the Serializable overload, and the
                // detail screen reads it back with getSerializableExtra under the same key.
                intent.putExtra("mytaskpath",myTaskPathList.get(position));
                startActivity(intent);
            }
        });
    }


}
