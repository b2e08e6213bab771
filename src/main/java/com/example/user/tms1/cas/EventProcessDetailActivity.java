/*
 * Shows the text passed in the acci_comments extra in one TextView; EventprocessActivity fills
 * that extra from the tapped progress entry.
 */
package com.example.user.tms1.cas;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.example.user.tms1.R;
import com.example.user.tms1.casutils.BaseTitleBarActivity;

public class EventProcessDetailActivity extends BaseTitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_process_detail);
        initTitleBarView(true,"事件进度详情");
        TextView textView = (TextView)findViewById(R.id.txteventprocessdetail);
        Intent intent = getIntent();
        String acci = intent.getStringExtra("acci_comments");
        textView.setText(acci);

    }
}
