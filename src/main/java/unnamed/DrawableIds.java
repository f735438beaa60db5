package unnamed;

import app.pridevex.vpncore.satellitev2ray.R;

/** Ids of the generated R.drawable. */
public final class DrawableIds {
    public static final int backArrowBlack = R.drawable.back_arrow_black;
    public static final int backArrowWhite = R.drawable.back_arrow_white;
    public static final int back_arrow_icon_blk = R.drawable.back_arrow_icon_blk;
    public static final int back_arrow_icon_white = R.drawable.back_arrow_icon_white;
    public static final int back_enter_lock = R.drawable.back_enter_lock;
    public static final int back_enter_lock_close = R.drawable.back_enter_lock_close;
    public static final int defaultFavicon = R.drawable.default_favicon;
    public static final int ic_back_dark = R.drawable.ic_back_dark;
    public static final int ic_back_light = R.drawable.ic_back_light;
    public static final int ic_baseline_expand_more_24 = R.drawable.ic_baseline_expand_more_24;
    public static final int ic_baseline_expand_more_24_light = R.drawable.ic_baseline_expand_more_24_light;
    public static final int ic_notification = R.drawable.ic_notification;
    public static final int itemFrame = R.drawable.item_frame;
    public static final int itemFrameSelected = R.drawable.item_frame_selected;
}
