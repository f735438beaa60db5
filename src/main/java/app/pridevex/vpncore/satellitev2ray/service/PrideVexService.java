/*
 * A started Service that logs each start intent's action and one decoded extra, then returns
 * START_NOT_STICKY so the system does not recreate it after killing it. onBind returns null, so
 * clients cannot bind to it.
 */
package app.pridevex.vpncore.satellitev2ray.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.Logger;
import unnamed.StringDecoder;

/**
 * Stand-in for the app's tunnel engine, whose logic the code does not hold: a plain Service that
 * accepts the start intents the app sends and records the action and the reason it was given through Logger.
 */
public class PrideVexService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // String.valueOf turns a missing action or extra into the text "null" instead of failing.
        Logger.log(String.valueOf(intent.getAction()), String.valueOf(intent.getStringExtra(StringDecoder.decode("", ""))));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
