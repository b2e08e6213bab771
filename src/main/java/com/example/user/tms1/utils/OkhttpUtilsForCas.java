package com.example.user.tms1.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.example.user.tms1.conn.NetTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP helper for the CAS server (base NetTool.server); call it off the main thread.
 * Every method returns the body, or "网络错误" on failure.
 */
public class OkhttpUtilsForCas {

    public static String okHttp_postFromParameters(String path, RequestBody body) {
        return post(path, body);
    }

    public static String okHttp_postJsonParameters(String path, String json) {
        return post(path, RequestBody.create(OkhttpUtils.JSON_TYPE, json));
    }

    public static String okHttp_uploadMultiFiles(String path, Bitmap bmp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", System.currentTimeMillis() + ".jpg", RequestBody.create(MediaType.parse("image/jpeg"), out.toByteArray()))
                .build();
        return post(path, body);
    }

    public static String okHttp_uploadMultiFiles2(String path, File file, String id, String userName) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .addFormDataPart("id", id)
                .addFormDataPart("userName", userName)
                .build();
        return post(path, body);
    }

    private static String post(String path, RequestBody body) {
        Request request = new Request.Builder().url(NetTool.server + path).post(body).build();
        try (Response response = OkhttpUtils.client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                String result = response.body().string();
                Log.d("OkhttpUtilsForCas", path + "\n" + result);
                return result;
            }
            Log.e("OkhttpUtilsForCas", path + " code " + response.code());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "网络错误";
    }
}
