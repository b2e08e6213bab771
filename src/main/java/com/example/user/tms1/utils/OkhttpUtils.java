package com.example.user.tms1.utils;

import android.accounts.NetworkErrorException;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP helper for the VTMS server. Bodies are JSON text. The base URL is read from the system
 * property "tms.vtms".
 */
public class OkhttpUtils {
    public static String BASE = System.getProperty("tms.vtms", "http://tms.example:4430/vtms/");
    public static String StrERROR;
    static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    static final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS).writeTimeout(20L, TimeUnit.SECONDS).build();

    /**
     * Blocking; call it off the main thread. Returns the body, or "网络错误" on failure.
     */
    public static String okHttp_postFromParameters(String path, String json) {
        Request request = new Request.Builder().url(BASE + path).post(RequestBody.create(JSON_TYPE, json)).build();
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                String result = response.body().string();
                Log.d("OkhttpUtils", path + "\n" + result);
                return result;
            }
            Log.e("OkhttpUtils", path + " code " + response.code());
        } catch (IOException e) {
            e.printStackTrace();
        }
        StrERROR = "网络错误";
        return StrERROR;
    }

    public static <T> void postFromParameters(String path, String json, Class<T> tClass, CallBack<T> callBack) {
        post(path, json, tClass, callBack);
    }

    public static <T> void postFromParametersProgress(String path, String json, Class<T> tClass, CallBack<T> callBack) {
        post(path, json, tClass, callBack);
    }

    /**
     * onStart, then onSuccess or onFailed, then onEnd, all on the main looper.
     */
    private static <T> void post(String path, String json, Class<T> tClass, CallBack<T> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                callBack.onStart();
            }
        });
        Request request = new Request.Builder().url(BASE + path).post(RequestBody.create(JSON_TYPE, json)).build();
        client.newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, final IOException e) {
                StrERROR = "网络错误";
                handler.post(new Runnable() {
                    public void run() {
                        callBack.onFailed(e);
                        callBack.onEnd();
                    }
                });
            }

            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 404) {
                    response.close();
                    StrERROR = "网络错误";
                    handler.post(new Runnable() {
                        public void run() {
                            callBack.onFailed(new NetworkErrorException("网络连接异常"));
                            callBack.onEnd();
                        }
                    });
                    return;
                }
                String result = response.body().string();
                Log.d("OkhttpUtils", path + "\n" + result);
                try {
                    final T result1 = JSON.parseObject(result, tClass);
                    handler.post(new Runnable() {
                        public void run() {
                            callBack.onSuccess(result1);
                            callBack.onEnd();
                        }
                    });
                } catch (JSONException e) {
                    handler.post(new Runnable() {
                        public void run() {
                            callBack.onFailed(e);
                            callBack.onEnd();
                        }
                    });
                }
            }
        });
    }
}
