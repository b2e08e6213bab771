/*
 * Controller for an already inflated title bar. It looks up the left icon, the title text, the
 * right text and a progress view by id inside the titleView it is given, shows and fills them, and
 * forwards clicks on the icon and the right text to one ITitleViewListener. Every view it edits
 * lives inside that titleView. onClick calls the listener without a null check, so
 * setTitleListener has to run before any click can arrive.
 */
package com.example.user.tms1.casutils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.user.tms1.R;

public class TitleBarLayout extends SupLinearlayout implements View.OnClickListener {

    private ITitleViewListener mListener;

    private ProgressLoadView loadingView;

    public TitleBarLayout(Context context) {
        super(context);
    }

    public void setTitleView(View titleView, boolean isShowBackIcon, String... title) {
        loadingView = (ProgressLoadView) titleView.findViewById(R.id.regularprogressbar);
        setTitle(titleView, isShowBackIcon, title);
    }

    /**
     * Example: {"Orders"} shows only the centre title, and {"Orders","Save"} also shows the right
     * text and wires its click. A call with no title arguments passes an empty array, so neither
     * text changes.
     */
    protected void setTitle(View titleView, boolean isShowBackIcon, String... title) {

        ImageView ivLeft = (ImageView) titleView.findViewById(R.id.title_left_iv);
        // The back icon is only ever made visible here and is never hidden.
        if (ivLeft != null && isShowBackIcon) {
            ivLeft.setVisibility(View.VISIBLE);
            ivLeft.setOnClickListener(this);
        }

        if (title == null) {
            return;
        }

        TextView tvTitle = (TextView) titleView.findViewById(R.id.title_tv);
        if (tvTitle != null && title.length >= 1) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title[0]);
        }

        if (title.length >= 2) {
            TextView tvRight = (TextView) titleView.findViewById(R.id.title_right_tv);
            if (tvRight != null) {
                tvRight.setVisibility(View.VISIBLE);
                tvRight.setText(title[1]);
                tvRight.setOnClickListener(this);
            }
        }

    }

    /**
     * Values are color resource ids resolved through getResources().getColor: the first colors the
     * title and the second colors the right text.
     */
    public void setTitleColor(View titleView, int... color) {
        if (color == null) {
            return;
        }

        TextView tvTitle = (TextView) titleView.findViewById(R.id.title_tv);
        if (tvTitle != null && color.length >= 1) {
            tvTitle.setTextColor(getResources().getColor(color[0]));
        }

        if (color.length >= 2) {
            TextView tvRight = (TextView) titleView.findViewById(R.id.title_right_tv);
            if (tvRight != null) {
                tvRight.setTextColor(getResources().getColor(color[1]));
            }
        }

    }


    //标题右边按钮是否显示
    public void setTitleVisible(View titleView, boolean isVisible) {
        TextView tvRight = (TextView) titleView.findViewById(R.id.title_right_tv);
        if (tvRight != null) {
            tvRight.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    public void startLoading(Activity activity, boolean... isCancel) {
        // Does nothing when setTitleView found no regularprogressbar view, and the same holds in
        // stopLoading.
        if (loadingView != null) {
            loadingView.startLoading(activity, true);
        }
    }

    public void stopLoading(boolean gravity) {
        if (loadingView != null) {
            loadingView.stopLoading(gravity);

        }
    }


    public void setTitleListener(ITitleViewListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two wired views are ignored. The right-text case is last, so it needs
        // no break.
        switch (v.getId()) {
            case R.id.title_left_iv:
                mListener.onTitleBarLeftClick();
                break;
            case R.id.title_right_tv:
                mListener.onTitleBarRightClick();
        }
    }

}
