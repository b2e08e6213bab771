/*
 * Single entry point that turns a relative path into a full URL by prefixing server, then forwards
 * the call to an OkHttpTool held behind NetInterface. getInstance builds the one instance lazily
 * with double-checked locking. The first call also constructs OkHttpTool, so the application
 * context must already exist at that point.
 */
package com.example.user.tms1.conn;

import com.example.user.tms1.utils.CallBack;

import java.io.File;
import java.util.HashMap;

import okhttp3.FormBody;

public class NetTool {
    private static  NetTool instance ;
    private NetInterface netInterface;
    public static final String test="http://10.255.30.15:8888/gwm_cas/rest/";
    public static final String urlhead="http://10.255.52.97:9999/gwm_cas/rest/";


    /**
     * The base URL comes from the tms.cas system property and is read once, at class load; if the
     * property is not set, the default is used.
     */
    public static final String server=System.getProperty("tms.cas", "http://tms.example:4430/gwm_cas/rest/");
    public static NetTool getInstance(){
        if(instance==null){
            synchronized (NetTool.class){
                if(instance==null){
                    instance = new NetTool();
                }
            }
        }
        return instance;
    }
    private NetTool(){
        netInterface = new OkHttpTool();
    }

    public <T> void postWithParam( String path, HashMap<String, String> params, Class<T> tClass, CallBack<T> callBack){

        FormBody.Builder builder = new FormBody.Builder();
        // A null or empty map never reaches the network: onFailed is called at once on the
        // caller's thread, with no onStart and no onEnd.
        if(params!=null && params.keySet().size()!=0){

            for (String key : params.keySet()) {
                builder.add(key, params.get(key));
            }

            FormBody formBody = builder.build();


            netInterface.postWithParam(server+path,formBody,tClass,callBack);
        }else{
            callBack.onFailed(new IllegalArgumentException("参数不合法"));

        }


    }

    /**
     * Sends a POST with an empty body; unlike postWithParam, there is no argument check.
     */
    public <T> void postWithNoParam( String path,  Class<T> tClass, CallBack<T> callBack){
        netInterface.postWithoutParam(server+path,tClass,callBack);
    }
    public <T> void postFileWithOutParam(String path, File file,Class<T> tClass, CallBack<T> callBack){
        netInterface.postFile(server+path,file,tClass,callBack);
    }
}
