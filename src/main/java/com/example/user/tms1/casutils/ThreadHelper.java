/*
 * Starts each given Runnable on a new maximum-priority thread and keeps no reference to it.
 */
package com.example.user.tms1.casutils;

public class ThreadHelper {

    public static void excuteThread(Runnable run) {
        Thread t = new Thread(run);
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }
}
