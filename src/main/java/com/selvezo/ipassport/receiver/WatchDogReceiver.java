package com.selvezo.ipassport.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selvezo.ipassport.activity.LoginActivity;
import com.selvezo.ipassport.task.MainService;
import com.selvezo.ipassport.utils.Prefs;
import com.selvezo.ipassport.ws.TJProtocolIHome;
import com.selvezo.ipassport.ws.TJProtocol;

/**
 * Log-out: clears the saved login, drops the protocol instances, stops the background service and
 * opens the login screen as a new task. Server change: drops the protocol instances, so the next
 * call reads the new server.
 */
public class WatchDogReceiver extends BroadcastReceiver {
    public static final String ACTION_LOGOUT = "com.selvezo.ipassport.ACTION_LOGOUT";
    public static final String ACTION_CHANGE_SERVER = "com.selvezo.ipassport.ACTION_CHANGE_SERVER";

    @Override
    public void onReceive(Context context, Intent intent) {
        TJProtocol.getInstance(context).onDestroy();
        TJProtocolIHome.getInstance(context).onDestroy();
        if (ACTION_LOGOUT.equals(intent.getAction())) {
            Prefs prefs = Prefs.getInstance(context);
            prefs.setTicket(null, null, null, null);
            prefs.putInt(Prefs.KEY_USER_ID, 0);
            context.stopService(new Intent(context, MainService.class));
            context.startActivity(new Intent(context, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }
}
