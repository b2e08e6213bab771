/*
 * Declares four hooks reporting an operation's start, end, failure and typed result.
 */
package com.example.user.tms1.utils;

public interface CallBack<T> {
    void onStart();

    void onEnd();

    void onFailed(Exception e);

    void onSuccess(T result);
}
