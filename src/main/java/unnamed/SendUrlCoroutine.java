package unnamed;

import app.pridevex.vpncore.satellitev2ray.activities.OpenVPNClient;

public final class SendUrlCoroutine extends Zl implements ta {
    public int label;

    public final NetworkSettings settings;

    public SendUrlCoroutine(NetworkSettings networkSettings, Y5 continuation) {
        super(2, continuation);
        this.settings = networkSettings;
    }

    @Override
    public final Y5 a(Object obj, Y5 continuation) {
        return new SendUrlCoroutine(this.settings, continuation);
    }

    @Override
    public final Object h(Object obj) {
        Coroutines.getCoroutineSuspended();
        if (this.label != 0) {
            throw new IllegalStateException(StringDecoder.decode("", ""));
        }
        ResultUtils.throwOnFailure(obj);
        this.settings.setVersion(OpenVPNClient.aKiUrl());
        return ho.a;
    }

    @Override
    public Object j(Object obj, Object obj2) {
        return invokeOn((l6) obj, (Y5) obj2);
    }

    public final Object invokeOn(l6 coroutineScope, Y5 continuation) {
        return ((SendUrlCoroutine) a(coroutineScope, continuation)).h(ho.a);
    }
}
