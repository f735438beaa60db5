/*
 * Fetches a remote JSON configuration over HTTP and hands this app's entry from it to a listener
 * on the main thread. fetchWhenOnline checks connectivity and launches a coroutine on an IO scope
 * that calls fetchRemote. fetchRemote enqueues an OkHttp request whose callback reads the body and
 * passes it to parseResponse. Every result and error is posted through mainHandler, so
 * ResultListener methods run on the main looper, and setListener must be called before results
 * arrive or they are dropped. startFetch, through the companion, launches a separate job that
 * stores a URL into NetworkSettings.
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
import kotlin.jvm.internal.DefaultConstructorMarker;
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

public final class RemoteConfigFetcher {
   public final Context context;
   public final NetworkSettings settings;
   /**
    * Read at parse time by parseResponse and at delivery time by deliverError; while it is null,
    * results and errors are discarded.
    */
   public ResultListener callbackListener;
   public final Handler mainHandler;
   /**
    * IO-dispatched scope with its own parent Job, shared by every coroutine launched from this
    * instance.
    */
   public final CoroutineScope scope;
   /**
    * Holds the last job started by fetchWhenOnline so cancelFetch can cancel it; each later call
    * overwrites it.
    */
   public Job fetchJob;
   public final OkHttpClient httpClient;

   public static final Companion companion = new Companion(null);

   public RemoteConfigFetcher(Context context, String proxyMode, boolean proxy, NetworkSettings settings) {
      Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
      Intrinsics.checkNotNullParameter(proxyMode, StringDecoder.decode("", ""));
      Intrinsics.checkNotNullParameter(settings, StringDecoder.decode("", ""));
      this.context = context;
      this.settings = settings;
      this.mainHandler = new Handler(Looper.getMainLooper());
      this.scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(JobKt.Job(null)));
      // Built once, so every request from this instance shares the same timeouts and proxy.
      this.httpClient = createClient(proxyMode, proxy);
   }

   /**
    * Uses 60-second connect and read timeouts and follows redirects, including those between HTTP
    * and HTTPS. A SOCKS proxy is set only when useProxy is true and proxyMode equals one of two
    * fixed mode strings: port 10808 for the first, 1080 for the second. Any other mode, or
    * useProxy false, connects directly.
    */
   public final OkHttpClient createClient(String proxyMode, boolean useProxy) {
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      TimeUnit unit = TimeUnit.SECONDS;
      OkHttpClient.Builder configured = builder.connectTimeout(60L, unit).readTimeout(60L, unit).followRedirects(true).followSslRedirects(true);
      Proxy proxy = null;
      if (useProxy) {
         if (Intrinsics.areEqual(proxyMode, StringDecoder.decode("", ""))) {
            proxy = new Proxy(Proxy.Type.SOCKS,
                    new InetSocketAddress(StringDecoder.decode("", ""), 10808));
         } else if (Intrinsics.areEqual(proxyMode, StringDecoder.decode("", ""))) {
            proxy = new Proxy(Proxy.Type.SOCKS,
                    new InetSocketAddress(StringDecoder.decode("", ""), 1080));
         }
      }

      if (proxy != null) {
         configured.proxy(proxy);
      }

      return configured.build();
   }

   /**
    * Only the coroutine is cancelled; a call that fetchRemote has already enqueued is not tied to
    * this job and still completes.
    */
   public final void cancelFetch() {
      Job job = this.fetchJob;
      if (job != null) {
         job.cancel((CancellationException) null);
      }

   }

   public final void fetchRemote() {
      // The URL is stored Base64-encoded in the settings. checkNotNull throws if decoding yields
      // null, and a malformed URL makes Request.Builder.url throw; from fetchWhenOnline, both
      // reach FetchTask's catch.
      String url = Base64Util.decodeBase64(this.settings.getSubject());
      Request.Builder builder = new Request.Builder();
      Intrinsics.checkNotNull(url);
      Request request = builder.url(url).header(StringDecoder.decode("", ""), this.getFetchTag())
              .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
              .header(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
              .build();
      // fetchRemote returns at once, and the callback runs later on an OkHttp worker thread.
      this.httpClient.newCall(request).enqueue(new Callback() {
         @Override
         public void onResponse(Call call, Response response) {
            Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
            Intrinsics.checkNotNullParameter(response, StringDecoder.decode("", ""));
            Throwable error = null;

            try {
               // A non-2xx status or missing body is reported with the status code and is never
               // parsed.
               if (!response.isSuccessful() || response.body() == null) {
                  RemoteConfigFetcher.this.reportError("HTTP error: " + response.code());
               } else {
                  ResponseBody body = response.body();
                  String text = null;
                  if (body != null) {
                     Throwable bodyError = null;

                     // The body is closed after reading even on failure; closeFinally adds a close
                     // error to the original one instead of hiding it.
                     try {
                        text = body.string();
                     } catch (Throwable t) {
                        bodyError = t;
                        throw t;
                     } finally {
                        CloseableKt.closeFinally(body, bodyError);
                     }
                  }

                  // A null text is replaced by a fixed fallback string, so parseResponse still
                  // runs.
                  if (text == null) {
                     text = StringDecoder.decode("", "");
                  }

                  RemoteConfigFetcher.this.parseResponse(text);
               }
            } catch (Throwable t) {
               // The throwable is rethrown unchecked after the response is closed, so it escapes
               // to OkHttp instead of becoming an onError call.
               error = t;
               throw sneakyThrow(t);
            } finally {
               CloseableKt.closeFinally(response, error);
            }

         }

         @Override
         public void onFailure(Call call, IOException e) {
            Intrinsics.checkNotNullParameter(call, StringDecoder.decode("", ""));
            Intrinsics.checkNotNullParameter(e, StringDecoder.decode("", ""));
            RemoteConfigFetcher.this.reportError("Failed to fetch data: " + e.getMessage());
         }

         // Rethrows any throwable without declaring it
         private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
         }
      });
   }

   public final String getFetchTag() {
      return StringDecoder.decode("", "");
   }

   /**
    * Expects a JSON object with a top-level version string and an object keyed by this app's
    * package name that holds the flags, texts, url and data. Missing fields fall back to false or
    * empty, but a missing package entry is reported as an error. Example: a package entry holding
    * only the first flag set to true gives onConfig enabled true, forceUpdate false and empty
    * strings.
    */
   public final void parseResponse(String response) {
      if (response != null) {
         String packageName = this.context.getPackageName();

         try {
            JSONObject json = new JSONObject(response);
            String version = json.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            if (!json.has(packageName)) {
               this.reportError(StringDecoder.decode("", ""));
               return;
            }

            JSONObject config = json.getJSONObject(packageName);
            boolean enabled = config.optBoolean(StringDecoder.decode("", ""), false);
            boolean forceUpdate = config.optBoolean(StringDecoder.decode("", ""), false);
            String title = config.optString(StringDecoder.decode("", ""), "");
            if (title == null) {
               title = "";
            }

            String message = config.optString(StringDecoder.decode("", ""), "");
            if (message == null) {
               message = "";
            }

            String url = config.optString(StringDecoder.decode("", ""), "");
            if (url == null) {
               url = "";
            }

            String data = config.optString(StringDecoder.decode("", ""), "");
            if (data == null) {
               data = "";
            }

            // Copied to a local so the posted lambda uses the listener present now; with no
            // listener, the parsed values are discarded and no error is reported.
            ResultListener callbackListener = this.callbackListener;
            if (callbackListener != null) {
               Intrinsics.checkNotNull(version);
               final String shownTitle = title, shownMessage = message, shownUrl = url, shownData = data;
               this.mainHandler.post(() -> callbackListener.onConfig(enabled, version, shownTitle, shownMessage, shownUrl, forceUpdate, shownData));
               return;
            }
         } catch (Exception e) {
            // Reached for malformed JSON, or for a package entry that is not an object, since
            // getJSONObject throws in that case.
            this.reportError("Failed to parse data: " + e.getMessage());
         }
         return;
      }

      this.reportError(StringDecoder.decode("", ""));
   }

   /**
    * Callable from OkHttp and coroutine threads; the message is delivered later on the main
    * thread.
    */
   public final void reportError(String message) {
      this.mainHandler.post(() -> deliverError(this, message));
   }

   /**
    * Looks up the listener when the posted task runs, so a listener set after reportError but
    * before delivery still receives the message; with none, the error is dropped.
    */
   public static final void deliverError(RemoteConfigFetcher fetcher, String message) {
      Intrinsics.checkNotNullParameter(fetcher, StringDecoder.decode("", ""));
      Intrinsics.checkNotNullParameter(message, StringDecoder.decode("", ""));
      ResultListener resultListener = fetcher.callbackListener;
      if (resultListener != null) {
         resultListener.onError(message);
      }

   }

   public final void setListener(ResultListener listener) {
      Intrinsics.checkNotNullParameter(listener, StringDecoder.decode("", ""));
      this.callbackListener = listener;
   }

   /**
    * Reports an error instead of fetching when DeviceInfoHelper finds no network; otherwise runs
    * fetchRemote on the IO scope, so request setup happens off the caller's thread.
    */
   public final void fetchWhenOnline() {
      if (DeviceInfoHelper.isNetworkAvailable(this.context)) {
         // Coroutine body that runs the fetch and reports failures
         final class FetchTask extends SuspendLambda implements Function2<Object, Object, Object> {
            public int label;

            public FetchTask(Continuation completion) {
               super(2, completion);
            }

            @Override
            public final Continuation create(Object value, Continuation completion) {
               return new FetchTask(completion);
            }

            @Override
            public final Object invokeSuspend(Object result) {
               IntrinsicsKt.getCOROUTINE_SUSPENDED();
               // The task has no suspension points, so only state 0 is valid and any other label
               // throws.
               if (label != 0) {
                  throw new IllegalStateException(StringDecoder.decode("", ""));
               }
               ResultKt.throwOnFailure(result);
               try {
                  // Catches only synchronous failures of fetchRemote, such as a bad URL; network
                  // and HTTP errors arrive through the OkHttp callback instead.
                  RemoteConfigFetcher.fetchOn(RemoteConfigFetcher.this);
               } catch (Exception e) {
                  RemoteConfigFetcher.errorOn(RemoteConfigFetcher.this, "Error: " + e.getMessage());
               }
               return Unit.INSTANCE;
            }

            @Override
            public Object invoke(Object scope, Object completion) {
               return invoke((CoroutineScope) scope, (Continuation) completion);
            }

            public final Object invoke(CoroutineScope scope, Continuation completion) {
               // Creates a fresh task for each launch and runs it directly, with Unit as the
               // initial result.
               return ((FetchTask) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            }
         }
         this.fetchJob = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new FetchTask(null));
         return;
      }

      this.reportError(StringDecoder.decode("", ""));
   }

   /**
    * The launched job is not stored in fetchJob, so cancelFetch cannot stop it.
    */
   public static final void startFetch(Context context, NetworkSettings settings) {
      companion.launch(context, settings);
   }

   /**
    * Static forwarders that let FetchTask and other callers reach the instance methods; they add
    * no logic.
    */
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

      public final void launch(Context context, NetworkSettings settings) {
         Intrinsics.checkNotNullParameter(context, StringDecoder.decode("", ""));
         Intrinsics.checkNotNullParameter(settings, StringDecoder.decode("", ""));
         // Each call creates a new IO scope with no parent job, so separate launches are
         // independent and are not cancelled together.
         BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UrlContinuation(settings, context, null));
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }

   /**
    * Both callbacks are invoked only on the main thread, through mainHandler posts.
    */
   public interface ResultListener {
      void onConfig(boolean enabled, String version, String title, String message, String url, boolean forceUpdate, String data);

      void onError(String message);
   }
}
