/*
 * A started service in which each start command schedules one delayed job on the main looper. The
 * job promotes opened apps in SQLiteDb and, when the completed count reaches the session's key
 * size, broadcasts the finish. Several starts each schedule their own job.
 */
package com.lanleren.justcashpro.helper;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lanleren.justcashpro.app.MyApplication;

/**
 * Started by Dialog when the user opens a challenge app. One minute later every opened app (3) is
 * marked completed (4); when the completed count reaches the challenge size, "my_action" is sent
 * with state 2. Then the service stops itself.
 */
public class TimerService extends Service {

    /**
     * 60 * 1000 ms is one minute.
     */
    private static final long OPEN_TIME = 60 * 1000;

    /**
     * Main looper, so the delayed job runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SQLiteDb db = MyApplication.getInstance().getSqLiteDb();
                SessionManager session = MyApplication.getInstance().getSessionManager();
                db.completeOpenedApps();
                // Example: with a key size of 3, a completed count of 3 sends state 2, and so does
                // a count above 3.
                if (db.getChallengeAppCountComplete() >= session.getKeySize()) {
                    Intent done = new Intent("my_action");
                    done.putExtra("state", 2);
                    sendBroadcast(done);
                }
                // stopSelf(startId) stops the service only if no later start has arrived, so an
                // earlier job does not end the service while a newer one is still waiting.
                stopSelf(startId);
            }
        }, OPEN_TIME);
        // Not sticky: if the process dies within the minute, the service is not recreated and the
        // pending job never runs.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
