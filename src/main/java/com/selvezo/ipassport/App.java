package com.selvezo.ipassport;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;

import com.selvezo.ipassport.receiver.WatchDogReceiver;

/**
 * The application: keeps its context for App.getCtx(), and registers WatchDogReceiver for the
 * log-out action, which TJProtocolIHome sends without naming a component.
 */
public class App extends Application {
    private static Context ctx;

    public static Context getCtx() {
        return ctx;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = getApplicationContext();
        registerReceiver(new WatchDogReceiver(), new IntentFilter(WatchDogReceiver.ACTION_LOGOUT));
    }
}
