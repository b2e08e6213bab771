/*
 * Event-management menu: each of two buttons opens EventListActivity with the extra typee, "1" for
 * the first button and "2" for the second.
 */
package com.example.user.tms1.cas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.user.tms1.R;
import com.example.user.tms1.casutils.BaseTitleBarActivity;

public class EventActivity extends BaseTitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        initTitleBarView(true,"事件管理");

        Button btnshigu = (Button) findViewById(R.id.btnShiGu);
        btnshigu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventActivity.this,EventListActivity.class);
                // EventListActivity uses typee both to choose its title and as acci_type_id in its
                // request to the server.
                intent.putExtra("typee","1");
                startActivity(intent);
            }
        });
        Button btnkouche = (Button) findViewById(R.id.btnKouChe);
        btnkouche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventActivity.this,EventListActivity.class);
                intent.putExtra("typee","2");
                startActivity(intent);
            }
        });
    }
}
