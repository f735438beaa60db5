/*
 * Runs a foreground service that opens a TCP server socket on a port taken from the start intent
 * and passes each accepted connection to its own ProxyWorker thread. onStartCommand reads the
 * port, creates the notification channel and an ongoing notification that opens wifiTethering, and
 * calls startForeground. It then starts the listener on a separate thread. The static running flag
 * is set when the listener is launched. It is cleared by onDestroy, or by the listener when the
 * socket fails without an interrupt; in that case the service also stops itself. Stopping works by
 * interrupting the listener, whose interrupt override closes the socket so that a blocked accept
 * returns.
 */
package app.pridevex.vpncore.satellitev2ray.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.pridevex.vpncore.satellitev2ray.activities.wifiTethering;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.StringDecoder;
import unnamed.ProxyWorker;
import app.pridevex.vpncore.satellitev2ray.R;

public class ProxyService extends Service {

    public final String label = StringDecoder.decode("", "");
    /**
     * Static, so every instance and caller shares one value.
     */
    public static boolean running;
    /**
     * Assigned in onStartCommand before the thread that calls startListener is launched.
     */
    public int port;
    public ConnectionListener listener;

    /**
     * Daemon, so this thread does not keep the process alive. running becomes true before the
     * socket is bound, so it can be briefly true even if binding then fails.
     */
    public final void startListener() {
        listener = new ConnectionListener(port);
        listener.setDaemon(true);
        listener.start();
        running = true;
    }

    /**
     * The null check covers a destroy that arrives before any start command has run.
     */
    public final void stopListener() {
        if (listener != null)
            listener.interrupt();
    }

    @Override
    public IBinder onBind(Intent intent) {

        StringDecoder.decode("", "");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        // running is cleared at once, without waiting for the socket to close on the other thread.
        new Thread(this::stopListener).start();
        running = false;
        super.onDestroy();
        StringDecoder.decode("", "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a sticky restart can deliver, falls back to 8080. The same default
        // applies when the extra is absent.
        port = intent == null ? 8080 : intent.getIntExtra(StringDecoder.decode("", ""), 8080);

        Intent notificationIntent = new Intent(this, wifiTethering.class);
        // From Android 12 (API S) a PendingIntent must declare its mutability, so older versions
        // pass 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

        // Notification channels exist only from API 26. The channel id is the package name, which
        // the builder below reuses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = getPackageName();
            String channelName = StringDecoder.decode("", "");
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));
            manager.createNotificationChannel(chan);
        }
        Notification notif = new NotificationCompat.Builder(this, getPackageName())
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(StringDecoder.decode("", ""))
                .setContentText(StringDecoder.decode("", ""))
                .setContentIntent(pendingIntent)
                .build();

        // Notification id 1; this call keeps the service running as a foreground service.
        startForeground(1, notif);

        new Thread(this::startListener).start();
        return super.onStartCommand(intent, flags, startId);
    }


    public class ConnectionListener extends Thread {
        public final int port;
        /**
         * Volatile so that interrupt(), called on another thread, sees the socket that run()
         * assigns.
         */
        public volatile ServerSocket serverSocket;

        public ConnectionListener(int port) {
            this.port = port;
        }

        // closing the server socket ends a waiting accept
        @Override
        public void interrupt() {
            // The base interrupt comes first so the flag is already set when accept fails with the
            // socket closed.
            super.interrupt();
            try {
                if (serverSocket != null)
                    serverSocket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            // The socket is assigned to the field and also closed by try-with-resources when the
            // loop ends or throws.
            try (ServerSocket ss = serverSocket = new ServerSocket(port)) {
                while (!interrupted()) {
                    Socket socket = ss.accept();
                    System.out.println(StringDecoder.decode("", ""));
                    new ProxyWorker(socket).start();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A set interrupt flag means the socket was closed on purpose, so the service
                // keeps running. Any other IOException, such as a bind failure, stops the service.
                if (!isInterrupted()) {
                    running = false;
                    stopSelf();
                }
            }
        }
    }
}
