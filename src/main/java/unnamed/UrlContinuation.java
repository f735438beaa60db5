/*
 * Runs as a one-step coroutine that asks OpenVPNClient for the remote config URL and stores it in
 * NetworkSettings via setJson. RemoteConfigFetcher's companion launches it on the IO dispatcher,
 * so the lookup runs off the main thread.
 */
package unnamed;

import android.content.Context;

import app.pridevex.vpncore.satellitev2ray.activities.OpenVPNClient;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class UrlContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public int label;
    public UrlContinuation(NetworkSettings settings, Context context, Continuation completion){
        super(2, completion);
        this.settings = settings;
        this.context = context;
    }

  public final NetworkSettings settings;
  public final Context context;

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // There are no suspension points, so only state 0 is valid; resuming in any other state
        // throws.
        switch(label) {
            case 0:
                ResultKt.throwOnFailure(result);
                settings.setJson(OpenVPNClient.remoteConfigUrl(context));
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException(StringDecoder.decode("", ""));
        }
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Copies settings and context into a fresh instance for each start, so the launched
        // coroutine does not share this object's label.
        return new UrlContinuation(settings, context, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return invoke((CoroutineScope) scope, (Continuation) completion);
    }

    public final Object invoke(CoroutineScope scope, Continuation completion) {
        return ((UrlContinuation) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

}
