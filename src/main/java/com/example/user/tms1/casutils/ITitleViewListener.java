/*
 * Callbacks that TitleBarLayout sends when its left icon or its right text is tapped.
 */
package com.example.user.tms1.casutils;

public interface ITitleViewListener {


    /**
     * 当点击顶部的返回按钮
     */
    void onTitleBarLeftClick();

    /**
     * 顶部右边的按钮
     */
    void onTitleBarRightClick();
}
