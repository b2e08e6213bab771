/*
 * Static menu of seven contact groups; a tap opens either the route list or the contact group for
 * that entry.
 */
package com.example.user.tms1.cas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.user.tms1.R;
import com.example.user.tms1.casutils.BaseTitleBarActivity;

public class ContactsListActivity extends BaseTitleBarActivity{

    /**
     * Order matters: position + 1 becomes the conid sent to the server, so reordering changes
     * which group each label loads.
     */
    private String[] datas = {"质损专员", "法制专员", "薪酬专员", "回货调度专员", "报账专员", "调度", "同途司机"};
    ListView listView;
    private ArrayAdapter<String> adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_list);
        initTitleBarView(true,"群组");

        listView = (ListView)findViewById(R.id.lvcontactlist);
        adapter = new ArrayAdapter<>(ContactsListActivity.this, android.R.layout.simple_list_item_1, datas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last entry (position 6) opens the route list, which later sends conid "7"
                // with a chosen start and end city. Every other entry sends its own number, so
                // position 0 sends "1".
                if(position==6){
                    Intent intent = new Intent(ContactsListActivity.this,ContactsPathListActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(ContactsListActivity.this,ContactsGroupListActivity.class);
                    intent.putExtra("conid",Integer.toString(position+1));
                    startActivity(intent);
                }

            }
        });
    }


}
