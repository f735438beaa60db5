/*
 * Fetches a remote JSON settings document over HTTP and reports to a listener, on the main thread,
 * whether this app's package entry is enabled, along with a message string. fetchIfConnected
 * checks connectivity and launches FetchCoroutine on an IO-dispatched scope. That coroutine calls
 * fetchConfig, which enqueues an OkHttp request on the client built at construction, which may
 * route through a local SOCKS proxy. The callback passes the body text to parseResponse, or an
 * error to postError, and both deliver through a main-looper Handler. Companion.sendUrl is a
 * separate fire-and-forget launch that stores a value into NetworkSettings.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ConfigFetcher {
    public static final Companion Companion = new Companion();

    public final Context context;

    public final NetworkSettings prefs;

    public final Handler handler;

    public final CoroutineScope scope;

    /**
     * Built once in the constructor, so the proxy choice is fixed for the lifetime of this
     * instance.
     */
    public final OkHttpClient client;

    /**
     * Null until setListener is called; results and errors produced while it is null are dropped.
     */
    public ConfigFetcher.ResultListener listener;

    /**
     * Holds only the most recent launch from fetchIfConnected; a failed connectivity check leaves
     * the previous value in place.
     */
    public Job job;

    public ConfigFetcher(Context context, String proxyMode, boolean useProxy, NetworkSettings networkSettings) {
        Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(proxyMode, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(networkSettings, StringDecoder.decode("", ""));
        this.context = context;
        this.prefs = networkSettings;
        this.handler = new Handler(Looper.getMainLooper());
        // The IO dispatcher plus a fresh parentless Job, so coroutines launched here are not tied
        // to any outside lifecycle and end only through cancelJob or completion.
        this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(JobKt.Job(null)));
        this.client = buildClient(proxyMode, useProxy);
    }

    public static final class Companion {
        public Companion() {
        }

        public final void sendUrl(NetworkSettings networkSettings) {
            Intrinsics.checkNotNullParameter(networkSettings, StringDecoder.decode("", ""));
            // Launches in a throwaway IO scope rather than an instance scope; the returned Job is
            // not kept, so this work cannot be cancelled through this class.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SendUrlCoroutine(networkSettings, null));
        }
    }

    public static final void startFetch(ConfigFetcher configFetcher) {
        configFetcher.fetchConfig();
    }

    public static final void handleResponse(ConfigFetcher configFetcher, String str) {
        configFetcher.parseResponse(str);
    }

    public static final void reportError(ConfigFetcher configFetcher, String str) {
        configFetcher.postError(str);
    }

    public static final void dispatchSendUrl(NetworkSettings networkSettings) {
        Companion.sendUrl(networkSettings);
    }

    public final OkHttpClient buildClient(String proxyMode, boolean useProxy) {
        Proxy proxy = null;
        // Connect and read timeouts are 60 seconds each, and redirects are followed, including
        // switches between HTTP and HTTPS.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(60L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS).followRedirects(true).followSslRedirects(true);
        // A proxy is applied only when useProxy is set and proxyMode matches one of the two
        // recognised modes (local SOCKS port 10808 or 1080); any other mode leaves proxy null and
        // the client connects directly.
        if (useProxy) {
            if (Intrinsics.areEqual(proxyMode, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (Intrinsics.areEqual(proxyMode, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }
        if (proxy != null) {
            builder.proxy(proxy);
        }
        return builder.build();
    }

    /**
     * FetchCoroutine returns as soon as fetchConfig has enqueued the request, so cancelling after
     * that point does not stop the HTTP call or its callback.
     */
    public final void cancelJob() {
        Job job = this.job;
        if (job != null) {
            job.cancel((CancellationException) null);
        }
    }

    public final void fetchConfig() {
        // The update URL is stored Base64-encoded in the settings; a null decode makes
        // checkNotNull throw, and FetchCoroutine catches that and posts it as an error.
        String url = Base64Util.decodeBase64(this.prefs.getUpdateUrl());
        Request.Builder builder = new Request.Builder();
        Intrinsics.checkNotNull(url);
        Request request = builder.url(url).header(StringDecoder.decode("", ""), getFetchTag()).header(StringDecoder.decode("", ""), StringDecoder.decode("", "")).header(StringDecoder.decode("", ""), StringDecoder.decode("", "")).build();
        // enqueue returns immediately and runs the callback on an OkHttp worker thread, which is
        // why results are handed to the main thread through the handler.
        this.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
                Intrinsics.checkNotNullParameter(e, StringDecoder.decode("", ""));
                // Covers connection failures, timeouts and cancellation; the exception message is
                // appended, for example "Failed to fetch data: timeout".
                ConfigFetcher.this.postError("Failed to fetch data: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
                    Intrinsics.checkNotNullParameter(response, StringDecoder.decode("", ""));
                    ConfigFetcher configFetcher = ConfigFetcher.this;
                    Throwable error = null;
                    // The response and its body are closed with the failure that ended their use, if any
                    try {
                        // Any non-2xx status, or a missing body, is reported with the status code,
                        // for example "HTTP error: 404", and nothing is parsed.
                        if (!response.isSuccessful() || response.body() == null) {
                            ConfigFetcher.reportError(configFetcher, "HTTP error: " + response.code());
                        } else {
                            ResponseBody body = response.body();
                            String text = null;
                            if (body != null) {
                                try {
                                    // string() reads the whole body into memory; the body is
                                    // closed on both the failure path and the success path.
                                    text = body.string();
                                } catch (Throwable bodyError) {
                                    CloseableKt.closeFinally(body, bodyError);
                                    throw bodyError;
                                }
                                CloseableKt.closeFinally(body, null);
                            }
                            // A null text is replaced by a fixed fallback string before parsing.
                            ConfigFetcher.handleResponse(configFetcher, text != null ? text : StringDecoder.decode("", ""));
                        }
                    } catch (Throwable t) {
                        error = t;
                        throw t;
                    } finally {
                        // Closes the response in every case, passing along the failure that ended
                        // its use so that a close error is attached to that failure rather than
                        // replacing it.
                        CloseableKt.closeFinally(response, error);
                    }
                } catch (Throwable t) {
                    throw rethrow(t);
                }
            }

            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
                throw (T) th;
            }
        });
    }

    public final String getFetchTag() {
        return StringDecoder.decode("", "");
    }

    /**
     * Requires a top-level entry keyed by this app's package name. The message is read from the
     * top level with a default, and the enabled flag is read from the package's nested object,
     * defaulting to false.
     */
    public final void parseResponse(String response) {
        JSONObject json;
        if (response == null) {
            postError(StringDecoder.decode("", ""));
            return;
        }
        String packageName = this.context.getPackageName();
        try {
            json = new JSONObject(response);
            String message = json.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            if (!json.has(packageName)) {
                postError(StringDecoder.decode("", ""));
                return;
            }
            // getJSONObject throws if the value under the package key is not an object; the catch
            // below turns that into a parse error.
            boolean enabled = json.getJSONObject(packageName).optBoolean(StringDecoder.decode("", ""), false);
            ConfigFetcher.ResultListener resultListener = this.listener;
            if (resultListener != null) {
                // optString with a default never returns null, so this check always passes.
                Intrinsics.checkNotNull(message);
                // The lambda captures the listener read here, so a listener set after this point
                // does not receive this result.
                this.handler.post(() -> resultListener.onResult(enabled, message));
            }
        } catch (Exception e) {
            postError("Failed to parse data: " + e.getMessage());
        }
    }

    /**
     * Posts to the main looper; notifyError reads the listener when the runnable runs, not when it
     * is posted.
     */
    public final void postError(final String str) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                ConfigFetcher.notifyError(ConfigFetcher.this, str);
            }
        });
    }

    public static final void notifyError(ConfigFetcher configFetcher, String str) {
        Intrinsics.checkNotNullParameter(configFetcher, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(str, StringDecoder.decode("", ""));
        ConfigFetcher.ResultListener resultListener = configFetcher.listener;
        if (resultListener != null) {
            resultListener.onError(str);
        }
    }

    public final void setListener(ConfigFetcher.ResultListener resultListener) {
        Intrinsics.checkNotNullParameter(resultListener, StringDecoder.decode("", ""));
        this.listener = resultListener;
    }

    /**
     * A suspend lambda with a single state and no suspension point, so one invokeSuspend call runs
     * it to completion.
     */
    final class FetchCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
        public int label;

        public FetchCoroutine(Continuation continuation) {
            super(2, continuation);
        }

        @Override
        public final Continuation create(Object value, Continuation continuation) {
            return new FetchCoroutine(continuation);
        }

        public final Object invokeOn(CoroutineScope coroutineScope, Continuation continuation) {
            return ((FetchCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object result) {
            IntrinsicsKt.getCOROUTINE_SUSPENDED();
            // Any label other than 0 means the coroutine was resumed a second time, which this
            // single-state body rejects.
            if (this.label != 0) {
                throw new IllegalStateException(StringDecoder.decode("", ""));
            }
            ResultKt.throwOnFailure(result);
            try {
                ConfigFetcher.this.fetchConfig();
            } catch (Exception e) {
                ConfigFetcher.this.postError("Error: " + e.getMessage());
            }
            return Unit.INSTANCE;
        }

        @Override
        public Object invoke(Object scope, Object continuation) {
            return invokeOn((CoroutineScope) scope, (Continuation) continuation);
        }
    }

    public final void fetchIfConnected() {
        // With no network, an error is posted and no coroutine is launched.
        if (DeviceInfoHelper.isNetworkAvailable(this.context)) {
            this.job = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchCoroutine(null));
        } else {
            postError(StringDecoder.decode("", ""));
        }
    }

    /**
     * Both callbacks are invoked on the main thread through the handler.
     */
    public interface ResultListener {
        void onError(String message);

        void onResult(boolean enabled, String message);
    }
}
