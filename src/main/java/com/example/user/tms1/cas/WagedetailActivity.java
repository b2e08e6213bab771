/*
 * Shows the bonus and fine reason texts that WageActivity passes as the "jiangli" and "chufa"
 * extras, one in each of two text views, with no network call or further input.
 */
package com.example.user.tms1.cas;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.example.user.tms1.R;
import com.example.user.tms1.casutils.BaseTitleBarActivity;

public class WagedetailActivity extends BaseTitleBarActivity {
    TextView jiang;
    TextView fa;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wagedetail);
        initTitleBarView(true,"奖惩明细");
        jiang= (TextView) findViewById(R.id.txtjiang);
        fa= (TextView) findViewById(R.id.txtfa);
        Intent intent=getIntent();
        jiang.setText(intent.getStringExtra("jiangli"));
        fa.setText(intent.getStringExtra("chufa"));
    }
}
