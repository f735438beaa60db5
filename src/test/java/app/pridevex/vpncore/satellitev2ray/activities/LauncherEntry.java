/*
 * Builds a fresh launcher activity on each call and clicks the child Button whose text equals the
 * label exactly. It then returns the next intent the launcher recorded as started, so a test can
 * build the target screen with it.
 */
package app.pridevex.vpncore.satellitev2ray.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.robolectric.Robolectric;

/** Opens the launcher and taps the entry with the given label; returns the intent it starts. */
public final class LauncherEntry {
    public static Intent tap(String label) {
        OpenVPNClient launcher = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        for (int i = 0; i < launcher.entries.getChildCount(); i++) {
            // Every child is cast to Button, so a child of another type throws ClassCastException
            // before its label is compared.
            Button entry = (Button) launcher.entries.getChildAt(i);
            if (entry.getText().toString().equals(label)) {
                entry.performClick();
                return shadowOf(launcher).getNextStartedActivity();
            }
        }
        // Fails the calling test when no entry carries the label.
        throw new AssertionError("no launcher entry " + label);
    }
}
