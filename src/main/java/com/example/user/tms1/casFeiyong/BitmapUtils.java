/*
 * Decodes an image file at a reduced power-of-two sample size to keep memory low.
 */
package com.example.user.tms1.casFeiyong;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩
 */
public class BitmapUtils {

    /**
     * 按比例缩小解码，宽高都不超过 800 像素左右。文件无法解码时返回 null。
     */
    public static Bitmap getImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int size = 1;
        // Doubles the size until both sides fit. For example, 3000×2000 goes 1→2→4 and decodes at
        // 750×500.
        while (options.outWidth / size > 800 || options.outHeight / size > 800) {
            size *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = size;
        return BitmapFactory.decodeFile(path, options);
    }
}
