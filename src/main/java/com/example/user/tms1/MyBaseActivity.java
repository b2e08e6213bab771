/*
 * Base activity that fixes the setup order for its subclasses. onCreate sets the subclass's
 * layout, keeps the soft keyboard hidden and pans instead of resizing, stores the activity as
 * context, then calls initView, initData and bindEvent in that order. It also hides the keyboard
 * and clears focus when a touch lands outside a focused EditText, and offers a toast-then-finish
 * helper and a one-second repeat-tap check that subclasses call themselves.
 */
package com.example.user.tms1;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public abstract class MyBaseActivity extends AppCompatActivity{
    //加载布局
    public abstract int getLayoutId();

    //初始化控件
    public abstract void initView();

    //绑定控件事件
    public abstract void bindEvent();

    //初始化传递的数据
    public abstract void initData();

    public Context context;

    protected long lastClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        //全局设置虚拟软件盘弹出布局不改变
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                |WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Set before the three hooks run, so each of them can use context.
        context  = this;
        initView();
        initData();
        bindEvent();
    }

    //提示信息后退出
    public void errorExit(String info)
    {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() { // 2000ms后执行Runnable中的run方法，退出当前Activity
            public void run() {
                // The activity may already be finishing during the 2 s delay, and this check skips
                // a second finish.
                if (!isFinishing())
                    finish(); // 结束当前Activity
            }
        }, 2000);
    }

    /*
     * 监听是否点击了输入框需要点击的区域，还需要判断是否已经点击了EditText需要点击的区域
     * 点击EditText的事件，忽略它，点击其他区域则把EditText的焦点和当前键盘
     * 隐藏。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the press starts the check, so a drag that begins inside the field keeps focus.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /*
     * 判定是否需要隐藏
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            // The bounds are exclusive, so a touch exactly on the field's edge counts as outside
            // and hides the keyboard.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev
                    .getY() < bottom);
        }
        return false;
    }

    /*
     * 隐藏软键盘
     */
    private void HideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /*
     * 判断1秒内是否点击了多次
     */
    protected boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClick;
        // Each call overwrites lastClick, so taps 900 ms apart all report true after the first
        // one. The first call reports false, because lastClick starts at 0.
        if (timeD < 1000) {
            lastClick = time;
            return true;
        }
        lastClick = time;
        return false;
    }
}
