/*
 * Shows one notice's title, type, creation time and abstract, read from the Serializable extra
 * "noticedetail", with a list of video rows below them.
 */
package com.example.user.tms1.cas;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.user.tms1.R;
import com.example.user.tms1.adapter.NoticeDetailsRvAdapter;
import com.example.user.tms1.casModel.Notice;
import com.example.user.tms1.casutils.BaseTitleBarActivity;

/**
 * Shows the notice passed from NoticeActivity's row click under "noticedetail", with its video rows.
 */
public class NoticeDetailActivity extends BaseTitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        initTitleBarView(true,"通知详情");

        // The starting intent must carry a Notice under "noticedetail". Without one, notice is
        // null and the next line throws.
        Notice notice = (Notice) getIntent().getSerializableExtra("noticedetail");
        ((TextView) findViewById(R.id.tv_notice_title)).setText(notice.getTitle());
        ((TextView) findViewById(R.id.tv_notice_type)).setText(notice.getTypeName());
        ((TextView) findViewById(R.id.tv_notice_time)).setText(notice.getCreatetime());
        ((TextView) findViewById(R.id.tv_notice_abstracts)).setText(notice.getAbstracts());
        RecyclerView videos = (RecyclerView) findViewById(R.id.rv_notice_videos);
        // A RecyclerView lays out nothing without a layout manager, so one is set before the
        // adapter.
        videos.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given only this context, and none of the notice's data.
        videos.setAdapter(new NoticeDetailsRvAdapter(this));
    }
}
