package com.selvezo.ipassport.task;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.selvezo.ipassport.R;
import com.selvezo.ipassport.json.ResponseInfo;
import com.selvezo.ipassport.utils.Prefs;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs in the foreground while the app is in use and, once a minute, posts a ResponseInfo with code
 * 0 and cmd Prefs.KEY_CMD_MSG, which the open screens answer by fetching the user's messages.
 */
public class MainService extends Service {
    private static final String CHANNEL_ID = "ipassport_service";
    private static final int NOTIFICATION_ID = 1;
    private static final long INTERVAL = 60 * 1000;

    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    private Runnable msgRunnable = new Runnable() {
        @Override
        public void run() {
            ResponseInfo info = new ResponseInfo(ResponseInfo.OK);
            info.setCmd(Prefs.KEY_CMD_MSG);
            EventBus.getDefault().post(info);
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.service_channel_name), NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Every start puts the service in the foreground (startForegroundService requires it each
     * time); the minute ticks are scheduled only by the first start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_notification_text))
                .build();
        startForeground(NOTIFICATION_ID, notification);
        if (!running) {
            running = true;
            handler.postDelayed(msgRunnable, INTERVAL);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(msgRunnable);
        running = false;
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
