package com.example.user.tms1.casFeiyong;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 选取的图片：文件路径和解码后的缩略图，上传成功后还有服务器返回的文件名
 */
public class MyBitmap {

    private String path;
    private Bitmap bm;
    private String name;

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

    public String getName() {
        return name;
    }

    /** Set by the upload thread from the reply's fileInfo; stays null when the upload fails. */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Runs on the main thread once the upload of picture has answered. Its name joins names while
     * the picture is still shown; a failed upload takes the picture off pictures and gives false.
     */
    public static boolean uploaded(MyBitmap picture, List<MyBitmap> pictures, List<String> names) {
        if (picture.name == null) {
            pictures.remove(picture);
            return false;
        }
        if (pictures.contains(picture)) {
            names.add(picture.name);
        }
        return true;
    }

    /** True while a shown picture's upload has not answered, so its name is not among names yet. */
    public static boolean uploading(List<MyBitmap> pictures, List<String> names) {
        for (MyBitmap picture : pictures) {
            if (!names.contains(picture.name)) {
                return true;
            }
        }
        return false;
    }
}
