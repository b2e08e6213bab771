package com.example.user.tms1.casutils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress spinner of the title bar: shown while loading, hidden otherwise.
 */
public class ProgressLoadView extends ProgressBar {

    public ProgressLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading(Activity activity, boolean isCancel) {
        setVisibility(VISIBLE);
    }

    public void stopLoading(boolean gravity) {
        setVisibility(GONE);
    }
}
