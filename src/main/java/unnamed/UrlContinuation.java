package unnamed;

import android.content.Context;

import app.pridevex.vpncore.satellitev2ray.activities.OpenVPNClient;

public final class UrlContinuation extends Zl implements ta {
    public int label;
    public UrlContinuation(AppSettings settings, Context context, Y5 completion){
        super(2, completion);
        this.settings = settings;
        this.context = context;
    }

  public final AppSettings settings;
  public final Context context;

    @Override
    public final Object h(Object result) {
        Hb.c();
        switch(label) {
            case 0:
                Dj.b(result);
                settings.setJson(OpenVPNClient.aUrl(context));
                return ho.a;
            default:
                throw new IllegalStateException(StringEncoder.decode("", ""));
        }
    }

    @Override
    public final Y5 a(Object value, Y5 completion) {
        return new UrlContinuation(settings, context, completion);
    }

    @Override
    public Object j(Object p1, Object p2) {
        return invoke((l6) p1, (Y5) p2);
    }

    public final Object invoke(l6 scope, Y5 completion) {
        return ((UrlContinuation) a(scope, completion)).h(ho.a);
    }

}
