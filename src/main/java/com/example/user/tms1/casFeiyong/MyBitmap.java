package com.example.user.tms1.casFeiyong;

import android.graphics.Bitmap;

/**
 * 选取的图片：文件路径和解码后的缩略图
 */
public class MyBitmap {

    private String path;
    private Bitmap bm;

    public MyBitmap(String path, Bitmap bm) {
        this.path = path;
        this.bm = bm;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBm() {
        return bm;
    }
}
