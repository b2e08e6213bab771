/*
 * Shows the text passed in the acciComment extra in a single TextView; EventListActivity fills
 * that extra from the selected event's acci_comment.
 */
package com.example.user.tms1.cas;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.example.user.tms1.R;
import com.example.user.tms1.casutils.BaseTitleBarActivity;

public class EventDetailActivity extends BaseTitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        initTitleBarView(true,"上报内容详情");

        TextView textView = (TextView) findViewById(R.id.tv_event_detail);
        Intent intent  = getIntent();
        String acciComment = intent.getStringExtra("acciComment");
        textView.setText(acciComment);

    }
}
