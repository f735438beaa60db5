/*
 * Renders the ring progress view and the line chart view into off-screen bitmaps and checks both
 * their computed fields and real pixels. The draw helper gives a view an exact size, lays it out
 * at the origin and paints it, so every pixel check uses known coordinates. The chart is drawn
 * once before any value is added and painted again after the animation fraction is set, so its
 * scale, path and fill are read in their final state. The last test exercises the chart's
 * fixed-scale range checks and does no drawing.
 */
package app.pridevex.vpncore.satellitev2ray.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.pridevex.vpncore.satellitev2ray.R;

/**
 * Native graphics mode makes Robolectric rasterize for real, which the getPixel assertions below
 * need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own freshly set-up activity
     * as the views' context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * EXACTLY specs force the view to w by h whatever size it asks for, and ARGB_8888 keeps a full
     * alpha channel so untouched pixels read as alpha 0.
     */
    private static Bitmap draw(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void circleProgressBarDrawsItsArcFromTheAttributes() {
        // The attributes are given as strings, as XML would give them: a 10 px stroke, progress 50
        // out of a max of 100, which is half a turn.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.strokeWidth, "10px")
                .addAttribute(R.attr.progress, "50")
                .addAttribute(R.attr.color, "#ff0000")
                .addAttribute(R.attr.max, "100")
                .build();
        CircleProgressBar bar = new CircleProgressBar(activity, attrs);
        assertEquals(10f, bar.getStrokeWidth(), 0f);
        assertEquals(Color.RED, bar.getColor());

        Bitmap bitmap = draw(bar, 100, 100);
        // the arc starts at the top and sweeps half the circle clockwise: the right side is drawn in full colour
        assertEquals(Color.RED, bitmap.getPixel(94, 50));
        // the left side shows only the faint background ring (30% of the colour's alpha)
        int left = bitmap.getPixel(5, 50);
        // 255 × 0.3 = 76.5, which rounds to 77, and the delta of 2 accepts 75 to 79 to allow for
        // edge blending.
        assertEquals(Math.round(255 * 0.3f), Color.alpha(left), 2);
        // The centre of the 100 × 100 ring is never painted, so it keeps the bitmap's initial
        // transparency.
        assertEquals(0, Color.alpha(bitmap.getPixel(50, 50)));
    }

    @Test
    public void linearInViewScalesAutomaticallyAndDrawsItsFill() {
        // With maxValues 4 and five values added below, the first 50 drops out, which leaves the
        // four values named in the later comment.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.scaleMode, "1")
                .addAttribute(R.attr.drawMode, "1")
                .addAttribute(R.attr.maxValues, "4")
                .addAttribute(R.attr.lineWidth, "2px")
                .addAttribute(R.attr.fillColor, "#ff00ff00")
                .build();
        LinearInView view = new LinearInView(activity, attrs);
        // The first draw gives the view its size and bounds before any value arrives.
        draw(view, 200, 100);
        for (float v : new float[]{50, 250, 50, 250, 50}) {
            view.addValue(v);
        }
        // The fraction 1 is the animation's end, so the scale and path read next are the settled
        // ones.
        LinearInView.setAnimFraction(view, 1f);
        // auto scale: the range is that of the values shown now and before the last one came (the 0s are gone)
        assertEquals(50f, view.minValue, 0f);
        assertEquals(250f, view.maxValue, 0f);
        RectF line = new RectF();
        // computeBounds with exact set to true measures the actual curve, and the line spans
        // view.bounds on all four sides to within half a pixel: 250 lands on the top edge, 50 on
        // the bottom, and the first and last points on the left and right edges.
        view.buildPath(false).computeBounds(line, true);
        assertEquals(view.bounds.top, line.top, 0.5f);
        assertEquals(view.bounds.bottom, line.bottom, 0.5f);
        assertEquals(view.bounds.left, line.left, 0.5f);
        assertEquals(view.bounds.right, line.right, 0.5f);

        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // values now 250, 50, 250, 50: under the third (a high one) the area is filled, above the second it is not
        assertEquals(Color.GREEN, bitmap.getPixel((int) (view.bounds.left + 2 * view.xStep), (int) view.bounds.bottom - 2));
        // left + xStep is the second point, a low 50, so two pixels under the top edge there
        // nothing is painted.
        assertEquals(0, Color.alpha(bitmap.getPixel((int) (view.bounds.left + view.xStep), (int) view.bounds.top + 2)));
    }

    @Test
    public void linearInViewInFixedScaleRejectsValuesOutOfRange() {
        // The single-argument constructor reads no attributes, and setMaxValue(10) then fixes the
        // upper limit.
        LinearInView view = new LinearInView(activity);
        view.setMaxValue(10f);
        view.addValue(10f);
        // A value equal to the maximum is accepted, and 11 is the first value past it to be
        // rejected.
        assertTrue(view.currentValues.contains(10f));
        assertThrows(IllegalArgumentException.class, () -> view.addValue(11f));
        assertThrows(IllegalArgumentException.class, () -> view.setMaximumNumberOfValues(2));
    }
}
