/*
 * Creates the player on the first start command and reuses it on later ones. play starts it only
 * when it is idle and not paused, so repeated start commands, or a replay that arrives while the
 * clip still plays, do nothing. START_STICKY has the system restart the service after it is
 * killed, and the start command then begins the cycle again.
 */
package com.example.user.tms1;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.AppUtils;

/**
 * Loops a clip at zero volume and replays it 10 s after each completion. It holds a wake lock from
 * onCreate to onDestroy, where the player is released and a pending replay dropped.
 */
public class ProtectService extends Service implements MediaPlayer.OnCompletionListener{
    private MediaPlayer mediaPlayer;
    public AccessClass aClass = new AccessClass(this);
    /**
     * Checked by play(); only pause() sets it, and nothing in this class resets it.
     */
    private boolean mPausePlay = false;
    /**
     * Bound to the looper of the thread that builds the service; it carries the delayed replays.
     */
    private Handler mHandler = new Handler();
    @Override
    public void onCreate() {
        super.onCreate();
        aClass.acquireWakeLock();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, R.raw.beep);
            mediaPlayer.setVolume(0, 0);
            mediaPlayer.setOnCompletionListener(this);
        }
        play();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void play() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && !mPausePlay) {
            mediaPlayer.start();
            // Each time playback starts, logs whether MyLocalService is running.
            Log.d("ProtectService", "localService is Running:" + AppUtils.isServiceWork(this, "com.example.user.tms1.MyLocalService"));
            Log.e("TS", "播放");
        }
    }

    private void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            Log.e("TS", "停止播放");
        }
        mPausePlay = true;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                play();
                Log.e("TS", "播放完成");
            }
        }, 10000);          //重复执行循环的时间
    }

    @Override
    public void onDestroy() {
        aClass.releaseWakeLock();
        // Drops a queued replay so that no play() runs after the player is released.
        mHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        Log.e("TS", "播放销毁");
        super.onDestroy();
    }
}
