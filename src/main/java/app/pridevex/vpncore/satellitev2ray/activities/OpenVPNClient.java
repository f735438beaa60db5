package app.pridevex.vpncore.satellitev2ray.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import unnamed.StringDecoder;

/** The launcher: the home screen that opens each of the app's screens. */
public class OpenVPNClient extends OpenVPNClientBase {
    public LinearLayout entries;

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
        entries = new LinearLayout(this);
        entries.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(entries);
        setContentView(scroll);
    }

    public final void addEntry(int label, Intent intent) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> startActivity(intent));
        entries.addView(button);
    }
}
