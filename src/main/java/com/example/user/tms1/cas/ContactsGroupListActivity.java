/*
 * Shows one contact group and dials a contact when a row is tapped. onCreate reads the group id
 * from the Intent, plus a start and end city for group "7", and a worker thread posts these with
 * the user name to the contacts endpoint. On a "200" status the ROOT array becomes contactsList,
 * and message 2 goes to the main-thread Handler, which builds one text row per contact. A row's
 * position indexes contactsList, so a tap calls that contact's phone once the CALL_PHONE check
 * passes.
 */
package com.example.user.tms1.cas;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.user.tms1.R;
import com.example.user.tms1.casModel.Contacts;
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

public class ContactsGroupListActivity extends BaseTitleBarActivity{

    List<Contacts> contactsList = new ArrayList<Contacts>();
    ListView listView;
    String contactid,startcity,endcity;
    private ArrayAdapter<String> adapter;
    /**
     * Created during construction on the main thread, so it binds to the main Looper and
     * handleMessage may touch views.
     */
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only message 2 triggers display; the 1 sent on errors arrives here and leaves the
            // screen unchanged.
            if(msg.what==2){
                showData();
            }
        }
    };
    AccessClass accessClass = new AccessClass(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_group_list);
        initTitleBarView(true,"联系人");
        Intent intent = getIntent();
        contactid = intent.getStringExtra("conid");
        // Requires the conid extra, which both screens that launch this one set. Blank cities for
        // the other groups keep every form value below non-null.
        if(contactid.equals("7")){
            startcity = intent.getStringExtra("startcity");
            endcity = intent.getStringExtra("endcity");
        }else{
            startcity = "";
            endcity = "";
        }
        // The request runs off the main thread because Android forbids network I/O on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();
    }
    private void getData() {
        String jsonstr = OkhttpUtilsForCas.okHttp_postFromParameters("addressBookRestFul/queryallContacts",
                new FormBody.Builder().add("id",contactid).add("startcity",startcity).add("endcity",endcity).add("userName",accessClass.getUserName()).build());
        try {
            JSONObject jsonObject = new JSONObject(jsonstr);
            String status = jsonObject.optString("status");
            // ROOT is read before the status check, so a reply without ROOT throws and is handled
            // as a failure. optString turns a numeric 200 into "200", so either form passes the
            // test.
            final JSONArray jsonArray = jsonObject.getJSONArray("ROOT");
            if(!status.equals("200")){
                mhandler.sendEmptyMessage(1);
            }else{
                contactsList = new Gson().fromJson(jsonArray.toString(),new TypeToken<List<Contacts>>(){}.getType());
                mhandler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            mhandler.sendEmptyMessage(1);
            e.printStackTrace();
        }
    }
    private void showData() {
        String[] datas = new String[contactsList.size()];
        for (int i = 0; i < contactsList.size(); i++) {
            if(contactid.equals("7")){
                // Example: group "7" gives "Name  phone" plus a second line with the dispatch
                // date; other groups show only name and phone.
                datas[i] = contactsList.get(i).getName()+"  "+contactsList.get(i).getPhone()+"\r\n调派日期："+contactsList.get(i).getDispatchTime();
            }else{
                datas[i] = contactsList.get(i).getName()+"  "+contactsList.get(i).getPhone();
            }
        }
        listView = (ListView)findViewById(R.id.lvContactGroupList);
        adapter = new ArrayAdapter<>(ContactsGroupListActivity.this, android.R.layout.simple_expandable_list_item_1, datas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                call(contactsList.get(position).getPhone());
            }
        });
    }
    public void  call(String phone){
        // ACTION_CALL dials immediately, so the call starts only when the permission check returns
        // true.
        if (checkReadPermission(Manifest.permission.CALL_PHONE,REQUEST_CALL_PERMISSION)) {
            Intent  intent = new Intent(Intent.ACTION_CALL);
            intent.setData( Uri.parse( "tel:" + phone));
            startActivity(intent);
        }
    }
}
