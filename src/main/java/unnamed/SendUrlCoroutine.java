/*
 * Holds the body of a one-shot coroutine that stores the value returned by OpenVPNClient.configUrl
 * into NetworkSettings through setVersion. ConfigFetcher.Companion.sendUrl launches it on the IO
 * dispatcher. It has a single state and no suspension point, so invokeSuspend runs to completion
 * in one call.
 */
package unnamed;

import app.pridevex.vpncore.satellitev2ray.activities.OpenVPNClient;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SendUrlCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public int label;

    public final NetworkSettings settings;

    public SendUrlCoroutine(NetworkSettings networkSettings, Continuation continuation) {
        super(2, continuation);
        this.settings = networkSettings;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Each copy made for a launch carries the same settings object.
        return new SendUrlCoroutine(this.settings, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Any label other than 0 means a second resumption, which this single-state body rejects.
        if (this.label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        ResultKt.throwOnFailure(result);
        // Runs on an IO thread; an exception from configUrl is not caught here and goes to the
        // coroutine's failure handling.
        this.settings.setVersion(OpenVPNClient.configUrl());
        return Unit.INSTANCE;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        return invokeOn((CoroutineScope) scope, (Continuation) continuation);
    }

    public final Object invokeOn(CoroutineScope coroutineScope, Continuation continuation) {
        return ((SendUrlCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }
}
