/*
 * Abstract LinearLayout whose one-argument constructor turns fitsSystemWindows on. The constructor
 * that takes an AttributeSet, used for XML inflation, leaves that setting untouched.
 */
package com.example.user.tms1.casutils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class SupLinearlayout extends LinearLayout {

    public SupLinearlayout(Context context) {
        super(context);

        initTitleParams();
    }

    public SupLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 是否将布局填补到状态栏区域
     */
    void initTitleParams() {
        setFitsSystemWindows(true);
    }
}
