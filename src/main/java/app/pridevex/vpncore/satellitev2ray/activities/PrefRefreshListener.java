/*
 * Acts as the callback that the settings screen hands to the credentials dialog: on either reset
 * or confirm, it rereads two preference values through the owner and rewrites the two labels, each
 * as a decoded prefix followed by its stored value.
 */
package app.pridevex.vpncore.satellitev2ray.activities;

import android.widget.TextView;

import unnamed.CredentialsDialog;
import unnamed.StringDecoder;

public class PrefRefreshListener implements CredentialsDialog.CredentialsCallback {

    private final advanceSettings owner;
    private final TextView titleView;
    private final TextView subtitleView;

    public PrefRefreshListener(advanceSettings owner, TextView titleView, TextView subtitleView) {
        this.owner = owner;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    /**
     * Both callbacks do the same work, so the labels match the stored preferences whichever way
     * the dialog reports back.
     */
    @Override
    public void onReset() {
        titleView.setText(StringDecoder.decode("", "") + owner.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        subtitleView.setText(StringDecoder.decode("", "") + owner.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
    }

    @Override
    public void onConfirm() {
        titleView.setText(StringDecoder.decode("", "") + owner.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        subtitleView.setText(StringDecoder.decode("", "") + owner.getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
    }
}
