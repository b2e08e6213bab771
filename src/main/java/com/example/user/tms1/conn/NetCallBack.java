/*
 * Generic result listener with one success method and one failure method.
 */
package com.example.user.tms1.conn;

public interface NetCallBack<T> {
    public void onSuccess(T result);
    public void onFailed(Exception e);
}
