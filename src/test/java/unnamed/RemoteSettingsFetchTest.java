package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.pridevex.vpncore.satellitev2ray.activities.OpenVPNClient;

@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsFetchTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NetworkSettings settings = NetworkSettings.getInstance(context);
    private final AtomicInteger requests = new AtomicInteger();
    private volatile int status = 200;
    private volatile String body = "{}";
    private HttpServer server;
    private String url;

    /** What the listeners were handed. */
    private String error;
    private String message;
    private Boolean flag;

    private final ConfigFetcher.ResultListener listener = new ConfigFetcher.ResultListener() {
        @Override public void onError(String text) { error = text; }
        @Override public void onResult(boolean z, String text) { flag = z; message = text; }
    };

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/settings";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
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
     * The fetcher's own OkHttp callback (an anonymous class of the first commit): the request it is given
     * carries no header, so the answer comes from the local server.
     */
    private void fetchThroughCallback(Object fetcher, okhttp3.OkHttpClient client) throws Exception {
        okhttp3.Callback callback = null;
        for (int i = 1; callback == null; i++) {
            Class<?> type = Class.forName(fetcher.getClass().getName() + "$" + i);
            if (okhttp3.Callback.class.isAssignableFrom(type)) {
                java.lang.reflect.Constructor<?> make = type.getDeclaredConstructors()[0];
                make.setAccessible(true);
                callback = (okhttp3.Callback) make.newInstance(fetcher);
            }
        }
        client.newCall(new okhttp3.Request.Builder().url(url).build()).enqueue(callback);
    }

    @Test
    public void fetchIfConnectedReadsTheStoredUrlOnTheIoDispatcher() throws Exception {
        settings.setVersion(java.util.Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8)));
        ConfigFetcher fetcher = new ConfigFetcher(context, "", false, settings);
        fetcher.setListener(listener);

        fetcher.fetchIfConnected();

        await(() -> error != null);
        assertNotNull(fetcher.job);
        // The URL was read and decoded (a bad one fails on its scheme); the hidden header names stop the request
        assertEquals("Error: name is empty", error);
        assertEquals(0, requests.get());
    }

    @Test
    public void answersHttpErrorsAndNonJsonReachTheListener() throws Exception {
        ConfigFetcher fetcher = new ConfigFetcher(context, "", false, settings);
        fetcher.setListener(listener);

        body = answer("hello", true);
        fetchThroughCallback(fetcher, fetcher.client);
        await(() -> message != null);
        assertEquals(Boolean.TRUE, flag);
        assertEquals("hello", message);

        status = 500;
        fetchThroughCallback(fetcher, fetcher.client);
        await(() -> error != null);
        assertEquals("HTTP error: 500", error);

        status = 200;
        body = "<html>";
        error = null;
        fetchThroughCallback(fetcher, fetcher.client);
        await(() -> error != null);
        assertTrue(error, error.startsWith("Failed to parse data: "));

        // an answer without the app's package is an error too
        body = "{}";
        error = null;
        message = null;
        fetchThroughCallback(fetcher, fetcher.client);
        await(() -> error != null);
        assertNull(message);
    }

    @Test
    public void remoteFetcherHandsOnConfigTheValuesItReads() throws Exception {
        settings.setJson(java.util.Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8)));
        RemoteConfigFetcher fetcher = new RemoteConfigFetcher(context, "", false, settings);
        String[] got = new String[1];
        fetcher.setListener(new RemoteConfigFetcher.ResultListener() {
            @Override public void onConfig(boolean enabled, String version, String title, String text, String link, boolean force, String data) {
                got[0] = enabled + "|" + version + "|" + force + "|" + title + "|" + text + "|" + link + "|" + data;
            }
            @Override public void onError(String text) { error = text; }
        });

        fetcher.fetchWhenOnline();
        await(() -> error != null);
        assertEquals("Error: name is empty", error);
        assertEquals(0, requests.get());

        // every value sits under the same hidden key, so the one boolean is read as each of them
        body = answer("v2", true);
        fetchThroughCallback(fetcher, fetcher.httpClient);
        await(() -> got[0] != null);
        assertEquals("true|v2|true|true|true|true|true", got[0]);

        status = 404;
        error = null;
        fetchThroughCallback(fetcher, fetcher.httpClient);
        await(() -> error != null);
        assertEquals("HTTP error: 404", error);
    }

    @Test
    public void companionsStoreTheLaunchersUrlValuesOnTheIoDispatcher() throws Exception {
        settings.setVersion("old");
        settings.setJson("old");

        ConfigFetcher.Companion.sendUrl(settings);
        RemoteConfigFetcher.companion.launch(context, settings);

        await(() -> settings.getUpdateUrl().equals(OpenVPNClient.aKiUrl())
                && settings.getSubject().equals(OpenVPNClient.aUrl(context)));
    }
}
