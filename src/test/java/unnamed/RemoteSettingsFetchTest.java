/*
 * Tests the launcher's two fetchers, ConfigFetcher and RemoteConfigFetcher, against a local
 * HttpServer that each test starts on a free port and stops afterwards. The server counts requests
 * and answers with the current status and body fields, which tests change between calls; both
 * fields are volatile because the server thread reads them. The fetchers' own requests never reach
 * this server, so the tests hand each fetcher's OkHttp callback a plain request through
 * fetchThroughCallback and then read what the launcher's log window shows. Results reach the
 * listeners through the main looper, so every wait idles it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.pridevex.vpncore.satellitev2ray.activities.OpenVPNClient;

@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsFetchTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NetworkSettings settings = NetworkSettings.getInstance(context);
    /**
     * Counts requests that actually reached the server, letting a test prove none did.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private volatile int status = 200;
    private volatile String body = "{}";
    private HttpServer server;
    private String url;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port; backlog 0 leaves the choice of backlog to the
        // system.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, including /settings.
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The exact length is sent before the body, so clients read exactly these bytes.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/settings";
    }

    @After
    public void stop() {
        // Stops at once, with no delay for exchanges still running.
        server.stop(0);
    }

    /**
     * Polls up to 500 times, idling the main looper each round so posted results run, and sleeping
     * 10 ms, about 5 s in all; the final assert fails the test if the condition never held.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The app's answer: a message at the top, the flag under the app's package name; the keys are hidden. */
    private String answer(String text, boolean on) throws Exception {
        JSONObject app = new JSONObject().put(StringDecoder.decode("", ""), on);
        return new JSONObject().put(StringDecoder.decode("", ""), text).put(context.getPackageName(), app).toString();
    }

    /**
     * The fetcher's own OkHttp callback (an anonymous class of the fetcher): the request it is given
     * carries no header, so the answer comes from the local server.
     */
    private void fetchThroughCallback(Object fetcher, okhttp3.OkHttpClient client) throws Exception {
        okhttp3.Callback callback = null;
        // Tries the fetcher's numbered inner classes $1, $2 and so on until one implements
        // Callback; Class.forName throws if none does, which ends the loop with an error.
        for (int i = 1; callback == null; i++) {
            Class<?> type = Class.forName(fetcher.getClass().getName() + "$" + i);
            if (okhttp3.Callback.class.isAssignableFrom(type)) {
                // The first declared constructor is called with the fetcher alone, as the
                // enclosing instance of the inner class.
                java.lang.reflect.Constructor<?> make = type.getDeclaredConstructors()[0];
                make.setAccessible(true);
                callback = (okhttp3.Callback) make.newInstance(fetcher);
            }
        }
        // enqueue runs the request on OkHttp's own threads, so the result arrives later and
        // callers wait for it.
        client.newCall(new okhttp3.Request.Builder().url(url).build()).enqueue(callback);
    }

    /** The entries the launcher's log window shows. */
    private static String shown(OpenVPNClient launcher) {
        StringBuilder text = new StringBuilder();
        for (Object entry : launcher.logAdapter.entries) {
            // Each line is the level, a space and the formatted message, for example "INFO hello".
            text.append(((LogEntry) entry).getLevel()).append(' ').append(((LogEntry) entry).format(null)).append('\n');
        }
        return text.toString();
    }

    /** Starts the launcher on a clear log and waits for its two fetches to end (each in an error here). */
    private static OpenVPNClient startLauncher() throws Exception {
        Logger.clear();
        OpenVPNClient launcher = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        // The split keeps trailing empties, so three pieces means exactly two "ERROR Error: "
        // entries, one for each fetch: "ERROR Error: a\nERROR Error: b\n" splits into three.
        await(() -> shown(launcher).split("ERROR Error: ", -1).length == 3);
        assertNotNull(launcher.configFetcher.job);
        assertNotNull(launcher.remoteConfigFetcher.fetchJob);
        return launcher;
    }

    /** Has the fetcher's callback take the local server's answer, and returns what the launcher's cleared log then shows. */
    private String answered(OpenVPNClient launcher, Object fetcher, okhttp3.OkHttpClient client) throws Exception {
        // The log is cleared and the looper idled first, so entries posted by earlier fetches are
        // not counted as this answer.
        Logger.clear();
        shadowOf(Looper.getMainLooper()).idle();
        fetchThroughCallback(fetcher, client);
        await(() -> !launcher.logAdapter.entries.isEmpty());
        return shown(launcher);
    }

    @Test
    public void launcherFetchesTheStoredUrlsWhenItStarts() throws Exception {
        // The URLs are stored Base64-encoded, the form in which the launcher reads and decodes
        // them at start.
        String stored = java.util.Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8));
        settings.setVersion(stored);
        settings.setJson(stored);

        OpenVPNClient launcher = startLauncher();

        // Both URLs were read and decoded (a bad one fails on its scheme); the hidden header names stop the requests
        assertEquals("ERROR Error: name is empty\nERROR Error: name is empty\n", shown(launcher));
        // The count stays 0: both fetches failed before any request reached the server.
        assertEquals(0, requests.get());
    }

    @Test
    public void answersHttpErrorsAndNonJsonReachTheLaunchersLog() throws Exception {
        OpenVPNClient launcher = startLauncher();
        ConfigFetcher fetcher = launcher.configFetcher;

        body = answer("hello", true);
        // The message at the top of the answer is logged at INFO level.
        assertEquals("INFO hello\n", answered(launcher, fetcher, fetcher.client));

        status = 500;
        // A non-2xx status is logged with its code.
        assertEquals("ERROR HTTP error: 500\n", answered(launcher, fetcher, fetcher.client));

        status = 200;
        body = "<html>";
        String log = answered(launcher, fetcher, fetcher.client);
        // Only the prefix is checked, since the rest is the parser's own error text.
        assertTrue(log, log.startsWith("ERROR Failed to parse data: "));

        // an answer without the app's package is an error too (its text is hidden)
        body = "{}";
        // The entry is at ERROR level and has an empty message, so the line is just "ERROR "
        // followed by the newline.
        assertEquals("ERROR \n", answered(launcher, fetcher, fetcher.client));
    }

    @Test
    public void remoteFetcherHandsOnConfigTheValuesItReads() throws Exception {
        OpenVPNClient launcher = startLauncher();
        RemoteConfigFetcher fetcher = launcher.remoteConfigFetcher;

        // every value sits under the same hidden key, so the one boolean is read as the title and the message
        body = answer("v2", true);
        assertEquals("INFO true: true\n", answered(launcher, fetcher, fetcher.httpClient));

        status = 404;
        // The remote fetcher reports a non-2xx status with its code, just as the first fetcher
        // does.
        assertEquals("ERROR HTTP error: 404\n", answered(launcher, fetcher, fetcher.httpClient));
    }

    @Test
    public void answersReachTheListenersOnTheMainThread() throws Exception {
        java.util.List<Boolean> onMain = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The fetchers are built directly, without the launcher, so only the listeners set here
        // receive the results.
        ConfigFetcher fetcher = new ConfigFetcher(context, "", false, settings);
        fetcher.setListener(new ConfigFetcher.ResultListener() {
            @Override public void onError(String error) { }
            @Override public void onResult(boolean enabled, String message) { onMain.add(Looper.getMainLooper().isCurrentThread()); }
        });
        RemoteConfigFetcher remote = new RemoteConfigFetcher(context, "", false, settings);
        remote.setListener(new RemoteConfigFetcher.ResultListener() {
            @Override public void onError(String error) { }
            @Override public void onConfig(boolean enabled, String version, String title, String message, String url,
                    boolean forceUpdate, String data) { onMain.add(Looper.getMainLooper().isCurrentThread()); }
        });

        body = answer("hello", true);
        fetchThroughCallback(fetcher, fetcher.client);
        fetchThroughCallback(remote, remote.httpClient);
        // Two callbacks are expected, one for each fetcher, before their threads are compared.
        await(() -> onMain.size() == 2);
        // Both listeners ran on the main looper thread even though OkHttp delivered the answers on
        // its own threads.
        assertEquals(java.util.Arrays.asList(true, true), onMain);
    }

    @Test
    public void companionsStoreTheLaunchersUrlValuesOnTheIoDispatcher() throws Exception {
        // Starting from "old" lets the wait below see that the companions actually wrote new
        // values.
        settings.setVersion("old");
        settings.setJson("old");

        ConfigFetcher.Companion.sendUrl(settings);
        RemoteConfigFetcher.companion.launch(context, settings);

        // The companions store the values off the main thread, so the test polls until both equal
        // the launcher's URL values.
        await(() -> settings.getUpdateUrl().equals(OpenVPNClient.configUrl())
                && settings.getSubject().equals(OpenVPNClient.remoteConfigUrl(context)));
    }
}
