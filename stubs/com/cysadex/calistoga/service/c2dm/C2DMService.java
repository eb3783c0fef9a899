// Stand-in for the push-messaging (C2DM) registration service, which this machine lacks.
package com.cysadex.calistoga.service.c2dm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cysadex.calistoga.util.Logger;

/**
 * Accepts com.alrodor.c2dm.REGISTER, logs it and stops. The pushes themselves reach C2DMReceiver;
 * here the backend replacement (takePushes) and the host deliver them.
 */
public final class C2DMService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("C2DMService", "push registration not available: "
                + (intent == null ? null : intent.getAction()));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
