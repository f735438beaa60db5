package unnamed;

import app.pridevex.vpncore.satellitev2ray.R;

/** Ids of the generated R.layout. */
public final class LayoutRes {
    public static final int activityWeb = R.layout.activity_web;
    public static final int activityWifiTethering = R.layout.activity_wifi_tethering;
    public static final int activity_advance_settings = R.layout.activity_advance_settings;
    public static final int activity_dns = R.layout.activity_dns;
    public static final int activity_service_selector = R.layout.activity_service_selector;
    public static final int dialogProfileEditor = R.layout.dialog_profile_editor;
    public static final int image_list_item = R.layout.image_list_item;
    public static final int infoDialog = R.layout.info_dialog;
    public static final int item_filter = R.layout.item_filter;
    public static final int list_item_image = R.layout.list_item_image;
    public static final int logEntry = R.layout.log_entry;
    public static final int spinner_dropdown_item = R.layout.spinner_dropdown_item;
    public static final int spinner_item = R.layout.spinner_item;
}
