package unnamed;

import app.pridevex.vpncore.satellitev2ray.R;

/** Ids of the generated R.style. */
public final class AnimStyles {
    public static final int DarkTheme = R.style.DarkTheme;
    public static final int LightTheme = R.style.LightTheme;
    public static final int altDisabled = R.style.altDisabled;
    public static final int altEnabled = R.style.altEnabled;
    public static final int dialogAnimation = R.style.dialogAnimation;
    public static final int disabled = R.style.disabled;
    public static final int enabled = R.style.enabled;
}
