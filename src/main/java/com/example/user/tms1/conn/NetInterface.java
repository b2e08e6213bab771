/*
 * Contract for asynchronous HTTP calls: each method takes a full URL, the class the JSON response
 * is parsed into, and a CallBack that gets the typed result or the exception; OkHttpTool
 * implements it.
 */
package com.example.user.tms1.conn;

import com.example.user.tms1.utils.CallBack;

import java.io.File;

import okhttp3.FormBody;

public interface NetInterface {
    public <T> void getWithoutParam(String url, Class<T> tClass, CallBack<T> callBack);

    public <T> void getWithParam(String url,FormBody formBody, Class<T> tClass, CallBack<T> callBack);
    public <T> void postWithoutParam(String url, Class<T> tClass, CallBack<T> callBack);
    public <T> void postWithParam(String url, FormBody formBody, Class<T> tClass, CallBack<T> callBack);
    public <T> void postFile(String url, File file, Class<T> tClass, CallBack<T> callBack);
}
