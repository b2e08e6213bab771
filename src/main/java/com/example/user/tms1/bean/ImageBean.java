/*
 * Pairs the path of a picked picture with the path of its compressed copy. Both are plain strings
 * and stay null until set.
 */
package com.example.user.tms1.bean;

/**
 * 本地选取的图片：原图路径和压缩后的路径
 */
public class ImageBean {

    private String imagePath;
    private String imageCompressPath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageCompressPath() {
        return imageCompressPath;
    }

    public void setImageCompressPath(String imageCompressPath) {
        this.imageCompressPath = imageCompressPath;
    }
}
