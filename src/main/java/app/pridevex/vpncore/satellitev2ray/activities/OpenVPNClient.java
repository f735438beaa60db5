/*
 * Builds the home screen in code: a vertical list of buttons, each starting another screen with a
 * fixed intent, and then a log panel fed by LogAdapter. onCreate first forces both lazy view
 * models, so the server list model exists and the preference listener is registered before the UI
 * is built. It then creates a ConfigFetcher and a RemoteConfigFetcher with the shared
 * NetworkSettings and makes this activity the listener of each. Their results and errors go only
 * to Logger.
 */
package app.pridevex.vpncore.satellitev2ray.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.pridevex.vpncore.satellitev2ray.utils.dnsUtil.dnsActivity;
import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pridevex.vpncore.satellitev2ray.R;
import app.pridevex.vpncore.satellitev2ray.adapter.ConfigSpinnerAdapter;
import kotlin.jvm.JvmClassMappingKt;
import unnamed.ConfigFetcher;
import unnamed.LogAdapter;
import unnamed.Logger;
import unnamed.PreferenceSyncViewModel;
import unnamed.RemoteConfigFetcher;
import unnamed.ServerListViewModel;
import unnamed.StringDecoder;

/** The launcher: the home screen that opens each of the app's screens, and fetches the remote settings into its log. */
public class OpenVPNClient extends OpenVPNClientBase implements ConfigFetcher.ResultListener, RemoteConfigFetcher.ResultListener {
    /**
     * Holds the buttons and then the log view, in the order they are added; it must exist before
     * addEntry or showLog is called.
     */
    public LinearLayout entries;
    public ConfigFetcher configFetcher;
    public RemoteConfigFetcher remoteConfigFetcher;
    /**
     * The model is created on the first getValue from the store, factory and extras that the three
     * lookups give; later calls return the same instance.
     */
    public final ViewModelLazy<ServerListViewModel> serverListViewModel = new ViewModelLazy<>(JvmClassMappingKt.getKotlinClass(ServerListViewModel.class),
            new ComponentStoreLookup(this), new ComponentFactoryLookup(this), new ComponentExtrasLookup(null, this));
    public final ViewModelLazy<PreferenceSyncViewModel> preferenceSyncViewModel = new ViewModelLazy<>(JvmClassMappingKt.getKotlinClass(PreferenceSyncViewModel.class),
            new ComponentStoreLookup(this), new ComponentFactoryLookup(this), new ComponentExtrasLookup(null, this));

    public static String configUrl() {
        return StringDecoder.decode("", "");
    }

    public static String remoteConfigUrl(Context context) {
        return StringDecoder.decode("", "");
    }

    public static String decodeKey(String key) {
        return key;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The value is taken only so that the model is created now, while the activity is being
        // created.
        serverListViewModel.getValue();
        preferenceSyncViewModel.getValue().registerPreferenceListener();
        entries = new LinearLayout(this);
        entries.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(entries);
        // The scroll view wraps the whole list, so the log panel scrolls together with the
        // buttons.
        setContentView(scroll);
        addEntry(R.string.advance_settings, new Intent(this, advanceSettings.class));
        // Each intent is built once here, and every click on its button reuses it.
        addEntry(R.string.web_title, new Intent(this, webActivity.class).putExtra(StringDecoder.decode("", ""), ""));
        addEntry(R.string.dns_title, new Intent(this, dnsActivity.class));
        addEntry(R.string.wifiTetheringTitle, new Intent(this, wifiTethering.class));
        // Both picker entries open the same class; they differ only in the extra, "0" or "1".
        addEntry(R.string.server_picker, new Intent(this, ConfigSpinnerAdapter.class).putExtra(StringDecoder.decode("", ""), "0"));
        addEntry(R.string.subscription_picker, new Intent(this, ConfigSpinnerAdapter.class).putExtra(StringDecoder.decode("", ""), "1"));
        // Called after the buttons, so the log panel is the last child of entries.
        showLog();
        configFetcher = new ConfigFetcher(this, StringDecoder.decode("", ""), false, getConfig());
        // The listener is set before the fetch is started, so no result can arrive before this
        // activity is able to receive it.
        configFetcher.setListener(this);
        configFetcher.fetchIfConnected();
        remoteConfigFetcher = new RemoteConfigFetcher(this, StringDecoder.decode("", ""), false, getConfig());
        remoteConfigFetcher.setListener(this);
        remoteConfigFetcher.fetchWhenOnline();
    }

    @Override
    public void onResult(boolean enabled, String message) {
        Logger.log(message);
    }

    @Override
    public void onConfig(boolean enabled, String version, String title, String message, String url, boolean forceUpdate, String data) {
        Logger.log(title, message);
    }

    @Override
    public void onError(String error) {
        Logger.logError(error);
    }

    /**
     * Buttons appear in call order, and each one starts its own intent when clicked.
     */
    public final void addEntry(int label, Intent intent) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> startActivity(intent));
        entries.addView(button);
    }

    /**
     * Set by showLog; it is null until that method runs.
     */
    public LogAdapter logAdapter;

    /** The log window: Logger's entries through LogAdapter, below the entries. */
    public final void showLog() {
        RecyclerView logView = new RecyclerView(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        logView.setLayoutManager(layoutManager);
        logAdapter = new LogAdapter(layoutManager, this);
        logView.setAdapter(logAdapter);
        // The panel has a fixed height of 240 dp, which density turns into pixels: 240 × 2.0 = 480
        // px on a density-2 screen. The cast drops any fraction.
        entries.addView(logView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (240 * getResources().getDisplayMetrics().density)));
    }
}
