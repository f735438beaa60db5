/*
 * Builds the launcher activity under Robolectric and clicks each text entry in turn, reading the
 * intent each click starts. The first intent whose entry text equals the screen property, or whose
 * class short name ends with "." plus that property, is built as the shown activity. Its decor
 * view is walked for visible texts, then measured and laid out at a fixed pixel size. It is then
 * drawn into a bitmap and written as a PNG under target/screens, named after the activity's class.
 * With no match, the launcher itself is printed and captured.
 */
package app.pridevex.vpncore.satellitev2ray;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.pridevex.vpncore.satellitev2ray.activities.OpenVPNClient;

/**
 * Starts the app under Robolectric: the application, the launcher, and the screen named by -Dscreen (a launcher
 * entry's text or its screen's class name); prints the texts that screen shows and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class ScreenRunner {
    @Test
    public void run() throws Exception {
        String screen = System.getProperty("screen", "");
        OpenVPNClient launcher = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        Activity shown = launcher;
        for (int i = 0; i < launcher.entries.getChildCount(); i++) {
            // Only TextView children are clicked, because the match compares their text; other
            // children are skipped.
            if (!(launcher.entries.getChildAt(i) instanceof TextView)) continue;
            TextView entry = (TextView) launcher.entries.getChildAt(i);
            entry.performClick();
            // Each click is read right after it, so the next started intent belongs to this entry.
            // A click that starts nothing gives null and the loop moves on, and intents of
            // non-matching entries are consumed here.
            Intent intent = shadowOf(launcher).getNextStartedActivity();
            if (intent != null && (entry.getText().toString().equals(screen)
                    || intent.getComponent().getShortClassName().endsWith("." + screen))) {
                // The class is loaded from the intent's component, so the screen can be built with
                // that very intent.
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                try {
                    // If setup throws, shown stays the launcher and only the message is printed,
                    // so the texts and the PNG are then the launcher's.
                    shown = Robolectric.buildActivity(cls, intent).setup().get();
                } catch (RuntimeException e) {
                    System.out.println("The screen " + cls.getSimpleName() + " stopped while opening: " + e);
                }
                // The first match wins; entries after it are not clicked.
                break;
            }
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        printTexts(root);
        // Layout is forced to exactly 800 by 1400 pixels, twice the numbers in the configured
        // 400dp by 700dp qualifiers, whatever size the decor view had before.
        root.measure(View.MeasureSpec.makeMeasureSpec(400 * 2, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700 * 2, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        // The bitmap takes the laid-out size, so the PNG is 800 by 1400 ARGB pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + shown.getClass().getSimpleName() + ".png");
        // mkdirs creates target/screens when it is missing; its result is not checked.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first. It prints each visible TextView's text, or its hint in
     * parentheses when the text is empty; a view that is not VISIBLE is skipped together with all
     * its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) System.out.println("  " + text);
            else if (hint != null && hint.length() > 0) System.out.println("  (" + hint + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
