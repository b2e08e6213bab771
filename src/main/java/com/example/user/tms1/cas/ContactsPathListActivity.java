/*
 * Lists the user's routes and opens the route-mate contact group for the one tapped. A worker
 * thread posts the login name to the schedule-path endpoint, parses the ROOT array of a "200"
 * reply into contactsPathList, and signals the main-thread Handler with message 2. showView then
 * maps each path to a row showing its start and end city. A tap forwards that path's cities with
 * conid "7" to ContactsGroupListActivity.
 */
package com.example.user.tms1.cas;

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
import com.example.user.tms1.casModel.ContactsPath;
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

public class ContactsPathListActivity extends BaseTitleBarActivity{

    List<ContactsPath> contactsPathList = new ArrayList<>();
    ListView listView;
    SimpleAdapter adapter;
    /**
     * Built on the main thread during construction, so showView runs where views may be changed.
     * Message 1, sent on failure, is ignored.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==2){
                showView();
            }
        }
    };
    AccessClass accessClass = new AccessClass(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_path_list);
        initTitleBarView(true,"路径列表");
        // The request must stay off the main thread, where Android forbids network I/O.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();
    }

    private void getData() {
        String jsonstr = OkhttpUtilsForCas.okHttp_postFromParameters("scheduleRestful2app/getSchedulePath",
                new FormBody.Builder().add("loginName",accessClass.getUserName()).build());
        try {
            JSONObject jsonObject = new JSONObject(jsonstr);
            String status = jsonObject.optString("status");
            // ROOT is fetched before the status test, so a missing ROOT throws JSONException and
            // takes the failure path.
            final JSONArray jsonArray = jsonObject.getJSONArray("ROOT");
            if(!status.equals("200")){
                mhandler.sendEmptyMessage(1);
            }else{
                contactsPathList = new Gson().fromJson(jsonArray.toString(),new TypeToken<List<ContactsPath>>(){}.getType());
                mhandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(1);
            e.printStackTrace();
        }
    }

    private void showView() {
        List<Map<String,String>> list = new ArrayList<>();
        for (int i = 0; i < contactsPathList.size(); i++) {
            // One map per path. Its keys must match the from array below, because SimpleAdapter
            // copies map.get(key) into the view at the same index of the to array; for example,
            // "startcity" fills txtcontactspathstart.
            Map<String,String> map = new HashMap<>();
            map.put("startcity",contactsPathList.get(i).getStartcity());
            map.put("endcity",contactsPathList.get(i).getEndcity());
            list.add(map);
        }
        listView = (ListView)findViewById(R.id.lvcontactpath);
        adapter = new SimpleAdapter(ContactsPathListActivity.this,list,R.layout.item_contactspath,
                new String[]{"startcity","endcity"},new int[]{R.id.txtcontactspathstart,R.id.txtcontactspathsend});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap position indexes contactsPathList directly, which holds because rows
                // were built in list order with no filtering.
                Toast.makeText(getApplicationContext(),contactsPathList.get(position).getStartcity(),Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(ContactsPathListActivity.this,ContactsGroupListActivity.class);
                // "7" switches ContactsGroupListActivity into route mode, where it reads these two
                // city extras.
                intent.putExtra("conid","7");
                intent.putExtra("startcity",contactsPathList.get(position).getStartcity());
                intent.putExtra("endcity",contactsPathList.get(position).getEndcity());
                startActivity(intent);
            }
        });
    }
}
