package app.pridevex.vpncore.satellitev2ray.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.pridevex.vpncore.satellitev2ray.utils.dnsUtil.dnsActivity;
import androidx.lifecycle.ViewModelLazy;

import kotlin.jvm.JvmClassMappingKt;
import unnamed.PreferenceSyncViewModel;
import unnamed.ServerListViewModel;
import unnamed.StringDecoder;
import unnamed.StringRes;

/** The launcher: the home screen that opens each of the app's screens. */
public class OpenVPNClient extends OpenVPNClientBase {
    public LinearLayout entries;
    public final ViewModelLazy<ServerListViewModel> serverListViewModel = new ViewModelLazy<>(JvmClassMappingKt.getKotlinClass(ServerListViewModel.class),
            new ComponentStoreLookup(this), new ComponentFactoryLookup(this), new ComponentExtrasLookup(null, this));
    public final ViewModelLazy<PreferenceSyncViewModel> preferenceSyncViewModel = new ViewModelLazy<>(JvmClassMappingKt.getKotlinClass(PreferenceSyncViewModel.class),
            new ComponentStoreLookup(this), new ComponentFactoryLookup(this), new ComponentExtrasLookup(null, this));

    public static String aKiUrl() {
        return StringDecoder.decode("", "");
    }

    public static String aUrl(Context context) {
        return StringDecoder.decode("", "");
    }

    public static String decodeKey(String key) {
        return key;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serverListViewModel.getValue();
        preferenceSyncViewModel.getValue().registerPreferenceListener();
        entries = new LinearLayout(this);
        entries.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(entries);
        setContentView(scroll);
        addEntry(StringRes.advance_settings, new Intent(this, advanceSettings.class));
        addEntry(StringRes.web_title, new Intent(this, webActivity.class).putExtra(StringDecoder.decode("", ""), ""));
        addEntry(StringRes.dns_title, new Intent(this, dnsActivity.class));
        addEntry(StringRes.wifiTetheringTitle, new Intent(this, wifiTethering.class));
    }

    public final void addEntry(int label, Intent intent) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> startActivity(intent));
        entries.addView(button);
    }
}
