package unnamed;

import app.pridevex.vpncore.satellitev2ray.R;

/** Ids of the generated R.anim. */
public final class AnimRes {
    public static final int pulse = R.anim.pulse;
}
