package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class ConfigFetcher {
    public static final Companion Companion = new Companion();

    public final Context context;

    public final NetworkSettings prefs;

    public final Handler handler;

    public final l6 scope;

    public final Oe client;

    public ConfigFetcher.ResultListener listener;

    public bc job;

    public ConfigFetcher(Context context, String str, boolean z, NetworkSettings networkSettings) {
        NullChecks.checkParam(context, StringDecoder.decode("", ""));
        NullChecks.checkParam(str, StringDecoder.decode("", ""));
        NullChecks.checkParam(networkSettings, StringDecoder.decode("", ""));
        this.context = context;
        this.prefs = networkSettings;
        this.handler = new Handler(Looper.getMainLooper());
        this.scope = ScopeFactory.create(DispatcherProvider.getDispatcher().I(JobFactory.createJob$default(null, 1, null)));
        this.client = buildClient(str, z);
    }

    public static final class Companion {
        public Companion() {
        }

        public final void sendUrl(NetworkSettings networkSettings) {
            NullChecks.checkParam(networkSettings, StringDecoder.decode("", ""));
            CoroutineBuilders.launch$default(ScopeFactory.create(DispatcherProvider.getDispatcher()), null, null, new SendUrlCoroutine(networkSettings, null), 3, null);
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

    public final Oe buildClient(String address, boolean socks) {
        Proxy proxy = null;
        Oe.a builder = new Oe.a().b(60L, TimeUnit.SECONDS).J(60L, TimeUnit.SECONDS).d(true).c(true);
        if (socks) {
            if (NullChecks.areEqual(address, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 10808));
            } else if (NullChecks.areEqual(address, StringDecoder.decode("", ""))) {
                proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(StringDecoder.decode("", ""), 1080));
            }
        }
        if (proxy != null) {
            builder.I(proxy);
        }
        return builder.a();
    }

    public final void cancelJob() {
        bc job = this.job;
        if (job != null) {
            bc.a.a(job, null, 1, null);
        }
    }

    public final void fetchConfig() {
        String url = Base64Util.decodeBase64(this.prefs.getUpdateUrl());
        kj.a builder = new kj.a();
        NullChecks.checkNotNull(url);
        kj request = builder.g(url).b(StringDecoder.decode("", ""), getFetchTag()).b(StringDecoder.decode("", ""), StringDecoder.decode("", "")).b(StringDecoder.decode("", ""), StringDecoder.decode("", "")).a();
        this.client.v(request).e(new j3() {
            @Override
            public void b(g3 call, IOException e) {
                NullChecks.checkParam(call, StringDecoder.decode("", ""));
                NullChecks.checkParam(e, StringDecoder.decode("", ""));
                ConfigFetcher.this.postError("Failed to fetch data: " + e.getMessage());
            }

            @Override
            public void a(g3 call, xj response) {
                try {
                    NullChecks.checkParam(call, StringDecoder.decode("", ""));
                    NullChecks.checkParam(response, StringDecoder.decode("", ""));
                    ConfigFetcher configFetcher = ConfigFetcher.this;
                    Throwable th = null;
                    // The response and its body are closed with the failure that ended their use, if any
                    try {
                        if (!response.y() || response.a() == null) {
                            ConfigFetcher.reportError(configFetcher, "HTTP error: " + response.h());
                        } else {
                            zj body = response.a();
                            String h = null;
                            if (body != null) {
                                try {
                                    h = body.h();
                                } catch (Throwable bodyError) {
                                    CloseableHelper.closeFinally(body, bodyError);
                                    throw bodyError;
                                }
                                CloseableHelper.closeFinally(body, null);
                            }
                            ConfigFetcher.handleResponse(configFetcher, h != null ? h : StringDecoder.decode("", ""));
                        }
                        ho unit = ho.a;
                    } catch (Throwable th2) {
                        th = th2;
                        throw th2;
                    } finally {
                        CloseableHelper.closeFinally(response, th);
                    }
                } catch (Throwable th3) {
                    throw rethrow(th3);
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

    public final void parseResponse(String str) {
        JSONObject jSONObject;
        String str2;
        if (str == null) {
            postError(StringDecoder.decode("", ""));
            return;
        }
        String packageName = this.context.getPackageName();
        try {
            jSONObject = new JSONObject(str);
            String message = jSONObject.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            if (!jSONObject.has(packageName)) {
                postError(StringDecoder.decode("", ""));
                return;
            }
            boolean optBoolean = jSONObject.getJSONObject(packageName).optBoolean(StringDecoder.decode("", ""), false);
            ConfigFetcher.ResultListener resultListener = this.listener;
            if (resultListener != null) {
                str2 = message;
                NullChecks.checkNotNull(str2);
                resultListener.onResult(optBoolean, str2);
            }
        } catch (Exception e) {
            postError("Failed to parse data: " + e.getMessage());
        }
    }

    public final void postError(final String str) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                ConfigFetcher.notifyError(ConfigFetcher.this, str);
            }
        });
    }

    public static final void notifyError(ConfigFetcher configFetcher, String str) {
        NullChecks.checkParam(configFetcher, StringDecoder.decode("", ""));
        NullChecks.checkParam(str, StringDecoder.decode("", ""));
        ConfigFetcher.ResultListener resultListener = configFetcher.listener;
        if (resultListener != null) {
            resultListener.onError(str);
        }
    }

    public final void setListener(ConfigFetcher.ResultListener resultListener) {
        NullChecks.checkParam(resultListener, StringDecoder.decode("", ""));
        this.listener = resultListener;
    }

    final class FetchCoroutine extends Zl implements ta {
        public int label;

        public FetchCoroutine(Y5 continuation) {
            super(2, continuation);
        }

        @Override
        public final Y5 a(Object obj, Y5 continuation) {
            return new FetchCoroutine(continuation);
        }

        public final Object invokeOn(l6 coroutineScope, Y5 continuation) {
            return ((FetchCoroutine) a(coroutineScope, continuation)).h(ho.a);
        }

        @Override
        public final Object h(Object obj) {
            Coroutines.getCoroutineSuspended();
            if (this.label != 0) {
                throw new IllegalStateException(StringDecoder.decode("", ""));
            }
            ResultUtils.throwOnFailure(obj);
            try {
                ConfigFetcher.this.fetchConfig();
            } catch (Exception e) {
                ConfigFetcher.this.postError("Error: " + e.getMessage());
            }
            return ho.a;
        }

        @Override
        public Object j(Object obj, Object obj2) {
            return invokeOn((l6) obj, (Y5) obj2);
        }
    }

    public final void fetchIfConnected() {
        if (DeviceInfoHelper.isNetworkAvailable(this.context)) {
            this.job = CoroutineBuilders.launch$default(this.scope, null, null, new FetchCoroutine(null), 3, null);
        } else {
            postError(StringDecoder.decode("", ""));
        }
    }

    public interface ResultListener {
        void onError(String str);

        void onResult(boolean z, String str);
    }
}
