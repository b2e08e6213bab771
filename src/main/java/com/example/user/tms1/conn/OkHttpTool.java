/*
 * Runs HTTP requests through OkHttp and delivers the parsed results to a CallBack on the Android
 * main thread. getWithoutParam, postWithoutParam, postWithParam and postFile each submit a task to
 * a fixed pool of three threads. That task posts onStart (except in postFile), builds a Request
 * and enqueues it, so the network I/O runs on OkHttp's own threads. Each response is read as text,
 * logged, parsed with fastjson into the requested class and handed back through the main-thread
 * Handler as onSuccess or onFailed, always followed by onEnd.
 */
package com.example.user.tms1.conn;

import android.accounts.NetworkErrorException;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.example.user.tms1.JGjpushUtils.MyApplication;
import com.example.user.tms1.utils.CallBack;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpTool implements NetInterface {
    /**
     * One client per instance, with timeouts and a disk cache; every call from this object reuses
     * its connection pool.
     */
    private OkHttpClient okHttpClient;
    /**
     * Bound to the main looper, so every callBack method posted through it runs on the UI thread,
     * whatever thread OkHttp used for its own callback.
     */
    private Handler handler;
    /**
     * Three core threads and three maximum threads over an unbounded queue: at most three tasks
     * run at once and the rest wait. The keep-alive of 0 has no effect because the core size
     * equals the maximum.
     */
    final ExecutorService priorityThreadPool;
    /**
     * NetTool's singleton creates one instance; a second instance would open another client over
     * the same cache directory.
     */
    public OkHttpTool(){
        this.handler=new Handler(Looper.getMainLooper());
        this.priorityThreadPool=  new ThreadPoolExecutor(3, 3, 0L,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // The client connects within 10 s and reads and writes within 20 s each. The cache lives
        // in an okhttp folder under the app cache dir, capped at 10485760 bytes (10 x 1024 x 1024
        // = 10 MiB). MyApplication.getContext() must already return a context when this runs.
        this.okHttpClient=new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS).writeTimeout(20L, TimeUnit.SECONDS).cache(new Cache(new File(MyApplication.getContext().getCacheDir(), "okhttp"), 10485760L)).build();
    }
    /**
     * This is the only method that looks at the status code before parsing the body.
     */
    @Override
    public <T> void getWithoutParam(String url, Class<T> tClass,  CallBack<T> callBack) {
        // The pool task only posts onStart and enqueues the call; enqueue returns at once, so the
        // pool thread is free again before any response arrives.
        priorityThreadPool.submit(new Runnable() {
            public void run() {
                // onStart is posted before the call is enqueued, and the main looper runs posts in
                // order, so onStart comes before onFailed or onSuccess.
                handler.post(new Runnable() {
                    public void run() {
                        callBack.onStart();
                    }
                });
                // url must be a valid http or https URL; otherwise Request.Builder.url throws
                // inside the pool task and no callBack method runs after onStart.
                final Request request = (new Request.Builder()).url(url).build();
                Log.d("OkHttpTool", "request.url():" + request.url());
                okHttpClient.newCall(request).enqueue(new Callback() {
                    // Transport errors such as timeouts, refused connections or no network arrive
                    // here on an OkHttp thread and are reposted to the main thread.
                    public void onFailure(Call call, final IOException e) {
                        handler.post(new Runnable() {
                            public void run() {
                                callBack.onFailed(e);
                                callBack.onEnd();
                            }
                        });
                    }

                    public void onResponse(Call call, Response response) throws IOException {
                        // Only status 404 becomes a failure; every other code falls through, and
                        // its body is parsed as if the call had succeeded.
                        if(response.code()==404){
                            handler.post(new Runnable() {
                                public void run() {
                                    callBack.onFailed(new NetworkErrorException("网络连接异常"));
                                    callBack.onEnd();
                                }
                            });
                            return;
                        }
                        // string() buffers the whole body in memory and closes it, so the body can
                        // be read only once.
                        String result = response.body().string();
                        Log.d("OkHttpTool", result);
                        try {
                            // fastjson maps the JSON text onto tClass; malformed text throws
                            // JSONException, which is caught below. result1 is final so that the
                            // posted Runnable can capture it.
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
        });
    }

    @Override
    public <T> void getWithParam(String url, FormBody formBody, Class<T> tClass, CallBack<T> callBack) {

    }

    /**
     * Same flow as getWithoutParam, but it sends a POST and has no status check: any response
     * whose body parses reaches onSuccess.
     */
    @Override
    public <T> void postWithoutParam(String url, Class<T> tClass, CallBack<T> callBack) {
        priorityThreadPool.submit(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        callBack.onStart();
                    }
                });
                // OkHttp rejects a POST with no body, so an empty body is created; with a null
                // media type, no Content-Type header is sent.
                Request request = (new Request.Builder()).url(url).post(RequestBody.create((MediaType)null, "")).build();
                OkHttpTool.this.okHttpClient.newCall(request).enqueue(new Callback() {
                    public void onFailure(Call call, final IOException e) {
                        handler.post(new Runnable() {
                            public void run() {
                                callBack.onFailed(e);
                                callBack.onEnd();
                            }
                        });
                    }

                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        // The URL is logged together with the raw body, which helps match each log
                        // line to its endpoint.
                        Log.d("OkHttpTool", url + "\n" + result);
                        try {
                            final T result1 = JSON.parseObject(result, tClass);
                            handler.post(new Runnable() {
                                public void run() {
                                    callBack.onSuccess(result1);
                                    callBack.onEnd();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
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
        });
    }

    /**
     * Same flow as postWithoutParam, but the caller's FormBody is sent as
     * application/x-www-form-urlencoded; NetTool builds that body from its HashMap.
     */
    @Override
    public <T> void postWithParam(String url, FormBody body, Class<T> tClass, CallBack<T> callBack) {
        priorityThreadPool.submit(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        callBack.onStart();
                    }
                });
                Request request = (new Request.Builder()).url(url).post(body).build();
                OkHttpTool.this.okHttpClient.newCall(request).enqueue(new Callback() {
                    public void onFailure(Call call, final IOException e) {
                        handler.post(new Runnable() {
                            public void run() {
                                callBack.onFailed(e);
                                callBack.onEnd();
                            }
                        });
                    }

                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Log.d("OkHttpTool", url + "\n" + result);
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
        });
    }



    /**
     * Uploads a single file as multipart/form-data. Unlike the other methods it posts no onStart,
     * so the callBack sees only onFailed or onSuccess, each followed by onEnd.
     */
    @Override
    public <T> void postFile(String url, File file, Class<T> tClass, CallBack<T> callBack) {
        priorityThreadPool.submit(new Runnable() {
            public void run() {
                // The body streams the file from disk while OkHttp writes the request, so the file
                // must still exist when the call runs; if it does not, the call fails with an
                // IOException reported through onFailure.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                // The part is named file and its filename is file.getName(), so only the base
                // name, not the local path, reaches the server. The part type is octet-stream
                // whatever the image format.
                final RequestBody multipartBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(), requestBody)
                        .build();


                Request request = new Request.Builder()
                        .post(multipartBody)
                        .url(url)
                        .build();

                OkHttpTool.this.okHttpClient.newCall(request).enqueue(new Callback() {
                    public void onFailure(Call call, final IOException e) {
                        handler.post(new Runnable() {
                            public void run() {
                                callBack.onFailed(e);
                                callBack.onEnd();
                            }
                        });
                    }

                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Log.d("OkHttpTool", url + "\n" + result);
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
        });
    }

}
