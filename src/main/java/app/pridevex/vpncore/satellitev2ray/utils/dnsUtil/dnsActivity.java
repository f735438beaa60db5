/*
 * Shows a DNS lookup screen where the user enters a domain and picks a record type. A button click
 * checks both inputs, shows a toast, and starts a DnsQueryTask with this activity as its callback;
 * onResult then writes the returned text into the result view. onCreate sets the layout, styles
 * the status bar and toolbar from the theme config, binds the result view, and only then calls
 * setupViews to wire the button.
 */
package app.pridevex.vpncore.satellitev2ray.utils.dnsUtil;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.satellitev2ray.activities.OpenVPNClientBase;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.StringDecoder;
import unnamed.DeviceInfoHelper;
import app.pridevex.vpncore.satellitev2ray.R;
import unnamed.DnsQueryTask;
import unnamed.DnsResultCallback;

public class dnsActivity extends OpenVPNClientBase implements DnsResultCallback {
    /**
     * Bound in onCreate before setupViews attaches the click listener, so it is set before any
     * query can start.
     */
    public TextView statusText;

    /**
     * Uses findViewById, so it must run after setContentView. Colors come from getConfig.
     */
    public final void setupViews() {
        EditText domainInput = findViewById(R.id.domainInput);
        Spinner dnsRecordType = findViewById(R.id.recordTypeSpinner);
        Button findBtn = findViewById(R.id.findButton);

        // Styling
        TextInputLayout layout = findViewById(R.id.domainInputLayout);
        layout.setBoxStrokeColor(getConfig().getPrimaryColor());
        View divider = findViewById(R.id.divider);
        divider.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));

        domainInput.setTextColor(getConfig().getTextColor());


        // The lambda captures the views, so each click reads the current text and spinner
        // selection.
        findBtn.setOnClickListener(v -> onFindClicked(domainInput, dnsRecordType, v));
    }

    /**
     * Spinner position 0 counts as no choice, so only positions from 1 upward start a query.
     */
    public final void onFindClicked(EditText domainInput, Spinner dnsRecordType, View view) {
        String domain = domainInput.getText().toString();
        // check if domain input is empty or spinner is not selected
        if (domain.isEmpty() || dnsRecordType.getSelectedItemPosition() == 0) {
            DeviceInfoHelper.showToast(resString(R.string.dns_title), StringDecoder.decode("", ""));
            return;
        }
        // get spinner selected item
        Object recordType = dnsRecordType.getSelectedItem();
        // getSelectedItem returns null when the spinner has no items, and then nothing is sent.
        if (recordType != null) {
            // The task receives the domain first and the record type second.
            String[] params = new String[]{domain, recordType.toString()};
            DeviceInfoHelper.showToast(resString(R.string.dns_title), StringDecoder.decode("", ""));
            // The task holds this activity as its DnsResultCallback and reports back through
            // onResult.
            new DnsQueryTask(this).execute(params);
        }
    }

    @Override
    public void onResult(String result) {
        // Each result replaces the previous text rather than appending to it.
        statusText.setText(result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set layout
        setContentView(R.layout.activity_dns);
        // set Status Bar Color
        getWindow().setStatusBarColor(getConfig().getPrimaryColor());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(resString(R.string.dns_title)
        );
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getPrimaryColor());
        // Opaque black text on a light theme and opaque white text otherwise; the two lines below
        // make the same choice.
        toolbar.setTitleTextColor(getConfig().isLightTheme() ? 0xFF000000 : 0xFFFFFFFF);
        toolbar.setSubtitleTextColor(getConfig().isLightTheme() ? 0xFF000000 : 0xFFFFFFFF);
        toolbar.setNavigationIcon(getConfig().isLightTheme() ? R.drawable.ic_back_dark : R.drawable.ic_back_light);
        setSupportActionBar(toolbar);
        // The back arrow closes this screen.
        toolbar.setNavigationOnClickListener(v -> finish());

        statusText = findViewById(R.id.resultText);

        setupViews();

    }
}
