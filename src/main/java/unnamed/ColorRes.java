package unnamed;

import app.pridevex.vpncore.satellitev2ray.R;

/** Ids of the generated R.color. */
public final class ColorRes {
    public static final int accentDisabled = R.color.accentDisabled;
    public static final int accentEnabled = R.color.accentEnabled;
    public static final int checkDefault = R.color.checkDefault;
    public static final int dark_background = R.color.dark_background;
    public static final int iconDisabled = R.color.iconDisabled;
    public static final int iconEnabled = R.color.iconEnabled;
    public static final int primary = R.color.primary;
    public static final int secondary = R.color.secondary;
    public static final int textDisabled = R.color.textDisabled;
    public static final int textEnabled = R.color.textEnabled;
    public static final int white = R.color.white;
}
