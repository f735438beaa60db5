/*
 * Runs a screen that starts and stops ProxyService on a port the user types, so other devices can
 * reach it through this device's local address. Starting goes through four gates in order: the
 * port text must match a pattern, the first non-loopback IPv4 address must start with an expected
 * prefix, a background task must be able to bind the port, and only then is the service started.
 * The port is then saved to preferences and shown with the address. Button visibility and the port
 * field's lock follow the static ProxyService.running flag when views are bound, and the tethering
 * calls change them afterwards.
 */
package app.pridevex.vpncore.satellitev2ray.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.satellitev2ray.service.ProxyService;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

import app.pridevex.vpncore.satellitev2ray.R;
import unnamed.StringDecoder;

/**
 * Extends OpenVPNClientBase, which supplies getConfig() and resString(), used here for theme
 * colours and the title.
 */
public class wifiTethering extends OpenVPNClientBase {
    public Button startButton;
    public Button stopButton;

    public Button infoButton;
    public ImageView settingsIcon;
    public TextView statusText;
    public TextView infoText;
    public EditText portInput;

    public Button refreshButton;
    /**
     * Assigned in onCreate before bindViews runs, because bindViews reads the saved port from it.
     */
    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        this.preferences = this.getSharedPreferences(StringDecoder.decode("", ""), MODE_PRIVATE);

        setContentView(R.layout.activity_wifi_tethering);

        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(this.resString(R.string.wifiTetheringTitle));
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getPrimaryColor());
        toolbar.setTitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isLightTheme() ? R.drawable.back_arrow_black : R.drawable.back_arrow_white);

        setSupportActionBar(toolbar);

        // The back arrow stops the proxy service before finishing, so leaving this way never
        // leaves tethering running.
        toolbar.setNavigationOnClickListener((v) -> {
            this.stopTethering();
            finish();
        });
        this.bindViews();
        this.bindListeners();
    }

    /**
     * Views are read from the freshly set layout. If ProxyService is already running, for example
     * when the screen is reopened, the stop button shows and the port field is locked.
     */
    public final void bindViews() {
        portInput = findViewById(R.id.portInput);
        startButton = findViewById(R.id.startButton);
        stopButton = findViewById(R.id.stopButton);
        settingsIcon = findViewById(R.id.settingsIcon);
        statusText = findViewById(R.id.statusText);
        infoText = findViewById(R.id.infoText);
        infoButton = findViewById(R.id.infoButton);
        refreshButton = findViewById(R.id.refreshButton);
        // The icon is tinted the opposite way to the toolbar text: white on a light theme, black
        // on a dark one.
        settingsIcon.setColorFilter(getConfig().isLightTheme() ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_IN);
        if (ProxyService.running) {
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            portInput.setEnabled(false);
        } else {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }
        // Restores the last port that was started successfully, or a default when none was saved.
        portInput.setText(preferences.getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        findViewById(R.id.startButtonBackground).setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        findViewById(R.id.stopButtonBackground).setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        infoButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        refreshButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
    }

    public final void bindListeners() {
        settingsIcon.setOnClickListener((v) -> {
            onSettingsClick(v);
        });
        refreshButton.setOnClickListener((v) -> {
            this.onRefreshClick(v);
        });
        infoButton.setOnClickListener((v) -> {
            this.onInfoClick(v);
        });
        startButton.setOnClickListener((v) -> {
            this.onStartClick(v);
        });
        stopButton.setOnClickListener((v) -> {
            this.onStopClick(v);
        });
    }

    public final void onSettingsClick(View v) {
        openSettingsScreen();
    }

    public final void onRefreshClick(View v) {
        // recreate() runs onCreate again, so the buttons are rebuilt from the current
        // ProxyService.running value.
        this.restartActivity();
    }

    public final void onInfoClick(View v) {
        showInfoDialog(String.valueOf(Html.fromHtml(StringDecoder.decode("", ""))),
                String.valueOf(Html.fromHtml(StringDecoder.decode("", "")))
        );
    }

    public final void onStartClick(View v) {
        startTethering();
    }

    public final void onStopClick(View v) {
        stopTethering();
    }

    public final void openSettingsScreen() {
        Intent intent = new Intent();
        intent.setClassName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        startActivity(intent);
    }

    private void startTethering() {
        String port = portInput.getText().toString();
        // Integer.parseInt on the next line throws NumberFormatException for text it can't parse,
        // so only text that passes this pattern reaches it.
        if (!port.matches(StringDecoder.decode("", ""))) {
            statusText.setText(StringDecoder.decode("", ""));
            infoText.setText("");
            return;
        }

        int portNumber = Integer.parseInt(port);
        // getLocalAddress(true) gives the first non-loopback IPv4 address, or "" if there is none.
        // If that address lacks the expected prefix, the user is sent to the settings screen and
        // nothing is started.
        if (!getLocalAddress(true).trim().startsWith(StringDecoder.decode("", ""))) {
            this.openSettingsScreen();
            return;
        }

        try {
            // get() blocks the calling thread until the background bind attempt finishes. If the
            // port is taken, the refresh button is hidden and no service is started.
            boolean isPortFree = new PortCheckTask().execute(portNumber).get();
            if (!isPortFree) {
                refreshButton.setVisibility(View.GONE);
                return;
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            statusText.setText(StringDecoder.decode("", ""));
            infoText.setText("");
            return;
        }

        // The service gets the port as an int extra. Preferences keep the raw text, and it is
        // saved only once every check has passed.
        Intent serviceIntent = new Intent(this, ProxyService.class);
        serviceIntent.putExtra(StringDecoder.decode("", ""), portNumber);
        preferences.edit().putString(StringDecoder.decode("", ""), portInput.getText().toString()).apply();
        startService(serviceIntent);

        statusText.setText(StringDecoder.decode("", ""));
        infoText.setText(String.format(StringDecoder.decode("", ""), getLocalAddress(true), portNumber));
        startButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
        portInput.setEnabled(false);
    }



    /**
     * Stops the service and clears the info text. Whichever branch runs, the last line re-enables
     * the port field, so a new port can be entered.
     */
    private void stopTethering() {
        Intent serviceIntent = new Intent(this, ProxyService.class);
        stopService(serviceIntent);
        statusText.setText(StringDecoder.decode("", ""));
        infoText.setText("");

        if (ProxyService.running) {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            portInput.setEnabled(false);
        } else {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }

        portInput.setEnabled(true);
    }



    // Checks in the background whether the given port can be bound
    public static class PortCheckTask extends AsyncTask<Integer, Void, Boolean> {
        /**
         * Runs on AsyncTask's worker thread and passes the varargs straight to isPortFree.
         */
        @Override
        public Boolean doInBackground(Integer... params) {
            return isPortFree(params);
        }

        /**
         * Opening and at once closing a ServerSocket tests whether the port can be bound. Any
         * exception gives false: a port already in use, 70000 (outside 0–65535, so the constructor
         * throws IllegalArgumentException), or an empty array (index error). Port 0 binds any free
         * port, so it returns true.
         */
        public Boolean isPortFree(Integer... ports) {
            try {
                new ServerSocket(ports[0]).close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }


    /**
     * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
     * address of the requested family. A colon marks IPv6. For IPv6 the zone suffix after '%' is
     * removed and the rest uppercased, so "fe80::1%wlan0" becomes "FE80::1". With no match, or if
     * enumeration throws, the result is "".
     */
    public String getLocalAddress(boolean ipv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (ipv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%');
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Builds a themed dialog from a custom layout. The dialog is created first so the close
     * button's listener can capture and dismiss it.
     */
    private void showInfoDialog(String title, String content) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.info_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = builder.create();

        RelativeLayout dialogBackground = dialogView.findViewById(R.id.dialogButton);
        TextView tvTitle = dialogView.findViewById(R.id.dialogTitle);
        TextView tvContent = dialogView.findViewById(R.id.dialogMessage);
        TextView btnClose = dialogView.findViewById(R.id.dialogButtonText);

        tvContent.setTextColor(getConfig().getTextColor());
        dialogView.findViewById(R.id.dialogHeader).setBackgroundColor(getConfig().getPrimaryColor());
        dialogBackground.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));


        tvTitle.setText(title);
        btnClose.setText(StringDecoder.decode("", ""));

        // The layout's optional view is hidden, so this dialog shows only its title, message and
        // close button.
        dialogView.findViewById(R.id.dialogOptionalView).setVisibility(View.GONE);

        dialogBackground.setOnClickListener(v -> alertDialog.dismiss());

        // HTML parsing treats raw newlines as plain whitespace, so they are replaced before
        // Html.fromHtml to keep the line breaks.
        String processedContent = content.replace("\n", StringDecoder.decode("", ""));

        tvContent.setText(Html.fromHtml(processedContent));

        alertDialog.setView(dialogView);
        // With cancelable set to false, back presses and outside taps do nothing, so only the
        // close button dismisses the dialog.
        alertDialog.setCancelable(false);
        // The window exists once create() has been called, so the animation style can be set here
        // before show().
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        alertDialog.show();
    }


    /**
     * Used by the refresh button to rebuild the screen through recreate().
     */
    public void restartActivity() {
        recreate();
    }

}
