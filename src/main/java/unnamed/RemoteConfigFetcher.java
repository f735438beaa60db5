package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class RemoteConfigFetcher {
   public final Context context;
   public final AppSettings listener;
   public ResultListener callbackListener;
   public final Handler mainHandler;
   public final l6 scope;
   public bc fetchJob;
   public final Oe httpClient;

   public static final Companion companion = new Companion(null);

   public RemoteConfigFetcher(Context context, String proxyMode, boolean proxy, AppSettings listener) {
      Fb.e(context, StringEncoder.decode("", ""));
      Fb.e(proxyMode, StringEncoder.decode("", ""));
      Fb.e(listener, StringEncoder.decode("", ""));
      this.context = context;
      this.listener = listener;
      this.mainHandler = new Handler(Looper.getMainLooper());
      this.scope = m6.a(m7.b().I(Tl.b(null, 1, null)));
      this.httpClient = createClient(proxyMode, proxy);
   }

   public final Oe createClient(String proxyMode, boolean useProxy) {
      Oe.a builder = new Oe.a();
      TimeUnit unit = TimeUnit.SECONDS;
      Oe.a configured = builder.b(60L, unit).J(60L, unit).d(true).c(true);
      Proxy proxy = null;
      if (useProxy) {
         if (Fb.a(proxyMode, StringEncoder.decode("", ""))) {
            proxy = new Proxy(Proxy.Type.SOCKS,
                    new InetSocketAddress(StringEncoder.decode("", ""), 10808));
         } else if (Fb.a(proxyMode, StringEncoder.decode("", ""))) {
            proxy = new Proxy(Proxy.Type.SOCKS,
                    new InetSocketAddress(StringEncoder.decode("", ""), 1080));
         }
      }

      if (proxy != null) {
         configured.I(proxy);
      }

      return configured.a();
   }

   public final void cancelFetch() {
      bc job = this.fetchJob;
      if (job != null) {
         bc.a.a(job, null, 1, null);
      }

   }

   public final void fetchRemote() {
      String url = Base64Util.encode(this.listener.getSubject());
      kj.a builder = new kj.a();
      Fb.b(url);
      kj request = builder.g(url).b(StringEncoder.decode("", ""), this.getUrl())
              .b(StringEncoder.decode("", ""), StringEncoder.decode("", ""))
              .b(StringEncoder.decode("", ""), StringEncoder.decode("", ""))
              .a();
      this.httpClient.v(request).e(new j3() {
         @Override
         public void a(g3 call, xj response) {
            Fb.e(call, StringEncoder.decode("", ""));
            Fb.e(response, StringEncoder.decode("", ""));
            Throwable error = null;

            try {
               if (!response.y() || response.a() == null) {
                  RemoteConfigFetcher.this.reportError("HTTP error: " + response.h());
               } else {
                  zj body = response.a();
                  String text = null;
                  if (body != null) {
                     Throwable bodyError = null;

                     try {
                        text = body.h();
                     } catch (Throwable t) {
                        bodyError = t;
                        throw t;
                     } finally {
                        Y3.a(body, bodyError);
                     }
                  }

                  if (text == null) {
                     text = StringEncoder.decode("", "");
                  }

                  RemoteConfigFetcher.this.parseResponse(text);
               }
            } catch (Throwable t) {
               error = t;
               throw sneakyThrow(t);
            } finally {
               Y3.a(response, error);
            }

         }

         @Override
         public void b(g3 call, IOException e) {
            Fb.e(call, StringEncoder.decode("", ""));
            Fb.e(e, StringEncoder.decode("", ""));
            RemoteConfigFetcher.this.reportError("Failed to fetch data: " + e.getMessage());
         }

         // Rethrows any throwable without declaring it
         private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
         }
      });
   }

   public final String getUrl() {
      return StringEncoder.decode("", "");
   }

   public final void parseResponse(String response) {
      if (response != null) {
         String packageName = this.context.getPackageName();

         try {
            JSONObject json = new JSONObject(response);
            String version = json.optString(StringEncoder.decode("", ""), StringEncoder.decode("", ""));
            if (!json.has(packageName)) {
               this.reportError(StringEncoder.decode("", ""));
               return;
            }

            JSONObject config = json.getJSONObject(packageName);
            boolean enabled = config.optBoolean(StringEncoder.decode("", ""), false);
            boolean forceUpdate = config.optBoolean(StringEncoder.decode("", ""), false);
            String title = config.optString(StringEncoder.decode("", ""), "");
            if (title == null) {
               title = "";
            }

            String message = config.optString(StringEncoder.decode("", ""), "");
            if (message == null) {
               message = "";
            }

            String url = config.optString(StringEncoder.decode("", ""), "");
            if (url == null) {
               url = "";
            }

            String data = config.optString(StringEncoder.decode("", ""), "");
            if (data == null) {
               data = "";
            }

            ResultListener callbackListener = this.callbackListener;
            if (callbackListener != null) {
               Fb.b(version);
               callbackListener.onConfig(enabled, version, title, message, url, forceUpdate, data);
               return;
            }
         } catch (Exception e) {
            this.reportError("Failed to parse data: " + e.getMessage());
         }
         return;
      }

      this.reportError(StringEncoder.decode("", ""));
   }

   public final void reportError(String message) {
      this.mainHandler.post(() -> deliverError(this, message));
   }

   public static final void deliverError(RemoteConfigFetcher fetcher, String message) {
      Fb.e(fetcher, StringEncoder.decode("", ""));
      Fb.e(message, StringEncoder.decode("", ""));
      ResultListener resultListener = fetcher.callbackListener;
      if (resultListener != null) {
         resultListener.onError(message);
      }

   }

   public final void setListener(ResultListener listener) {
      Fb.e(listener, StringEncoder.decode("", ""));
      this.callbackListener = listener;
   }

   public final void fetchWhenOnline() {
      if (DeviceInfoHelper.isNetworkAvailable(this.context)) {
         // Coroutine body that runs the fetch and reports failures
         final class FetchTask extends Zl implements ta {
            public int label;

            public FetchTask(Y5 completion) {
               super(2, completion);
            }

            @Override
            public final Y5 a(Object value, Y5 completion) {
               return new FetchTask(completion);
            }

            @Override
            public final Object h(Object result) {
               Hb.c();
               if (label != 0) {
                  throw new IllegalStateException(StringEncoder.decode("", ""));
               }
               Dj.b(result);
               try {
                  RemoteConfigFetcher.fetchOn(RemoteConfigFetcher.this);
               } catch (Exception e) {
                  RemoteConfigFetcher.errorOn(RemoteConfigFetcher.this, "Error: " + e.getMessage());
               }
               return ho.a;
            }

            @Override
            public Object j(Object parent, Object child) {
               return invoke((l6) parent, (Y5) child);
            }

            public final Object invoke(l6 parent, Y5 child) {
               return ((FetchTask) a(parent, child)).h(ho.a);
            }
         }
         this.fetchJob = W2.b(this.scope, null, null, new FetchTask(null), 3, null);
         return;
      }

      this.reportError(StringEncoder.decode("", ""));
   }

   public static final void startFetch(Context context, AppSettings settings) {
      companion.launch(context, settings);
   }

   public static final void fetchOn(RemoteConfigFetcher fetcher) {
      fetcher.fetchRemote();
   }

   public static final void parseOn(RemoteConfigFetcher fetcher, String response) {
      fetcher.parseResponse(response);
   }

   public static final void errorOn(RemoteConfigFetcher fetcher, String message) {
      fetcher.reportError(message);
   }

   public static final class Companion {
      public Companion() {
      }

      public final void launch(Context context, AppSettings listener) {
         Fb.e(context, StringEncoder.decode("", ""));
         Fb.e(listener, StringEncoder.decode("", ""));
         W2.b(m6.a(m7.b()), null, null, new UrlContinuation(listener, context, null), 3, null);
      }

      public Companion(K6 marker) {
         this();
      }
   }

   public interface ResultListener {
      void onConfig(boolean enabled, String version, String title, String message, String url, boolean forceUpdate, String data);

      void onError(String message);
   }
}
