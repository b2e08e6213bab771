/*
 * Activity base that wires a TitleBarLayout to the title_view in the content layout and receives
 * its clicks. A left click goes back, and a right click does nothing unless a subclass overrides
 * it. initTitleBarView looks title_view up with findViewById, so it needs the content view already
 * set.
 */
package com.example.user.tms1.casutils;

import android.os.Bundle;

import com.example.user.tms1.R;

public class BaseTitleBarActivity extends BaseActivity implements ITitleViewListener {

    protected TitleBarLayout mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //设置标题  在setContentView后调用
    protected void initTitleBarView(boolean showBackIocn,String ... title) {
        mTitleView = new TitleBarLayout(this);
        mTitleView.setTitleView(findViewById(R.id.title_view), showBackIocn,title);
        mTitleView.setTitleListener(this);
    }

    //标题左边点击
    @Override
    public void onTitleBarLeftClick() {
        onBackPressed();
    }

    //标题右边点击
    @Override
    public void onTitleBarRightClick() {
    }


    @Override
    protected void onDestroy() {
        if (mTitleView != null && mTitleView.isShown()) {
            mTitleView.stopLoading(true);
        }
        // Drops the title bar, which holds this activity as both its context and its listener.
        mTitleView = null;
        super.onDestroy();
    }



}
