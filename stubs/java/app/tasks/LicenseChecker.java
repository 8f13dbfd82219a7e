/*
 * Stand-in for the Play licensing client (the app's LicenseChecker). The Play licensing service
 * and its licence server can't be had here, so no service is ever bound and every check is
 * refused: checkAccess answers NOT_LICENSED (561) on the checker's thread. Nothing sets it to
 * another answer.
 */
package app.tasks;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

public class LicenseChecker implements ServiceConnection {
    public static final int NOT_LICENSED = 561;

    /** The bound licensing service; stays null, since none can be bound. */
    public Object service;
    public final Context context;
    public final Handler handler;

    public LicenseChecker(Context context) {
        this.context = context;
        HandlerThread thread = new HandlerThread("background thread");
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    /** Checks the licence through the service the intent names: always refused here. */
    public synchronized void checkAccess(Intent serviceIntent, final LicenseCheckerCallback callback) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                callback.handleResultCode(NOT_LICENSED);
            }
        });
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
