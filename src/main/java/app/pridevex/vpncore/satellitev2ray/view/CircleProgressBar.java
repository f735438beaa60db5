/*
 * Draws a circular progress ring: a full circle at reduced alpha as the track, plus an arc that
 * sweeps clockwise from the top in proportion to progress between min and max. init reads the XML
 * attributes and builds both paints. onMeasure forces a square size and computes the drawing
 * bounds, and onDraw turns progress into a sweep angle. The setters update fields and paints, then
 * redraw. The animated setters drive a property named by string through ObjectAnimator, which
 * finds the matching setter by reflection.
 */
package app.pridevex.vpncore.satellitev2ray.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import unnamed.StringDecoder;
import app.pridevex.vpncore.satellitev2ray.R;

public class CircleProgressBar extends View {

    /**
     * Stays empty until the first onMeasure fills it, so nothing visible is drawn before layout.
     */
    public RectF bounds;
    public Paint backgroundPaint;
    public Paint progressPaint;
    /**
     * Holds a pixel value once init reads the dimension attribute; 4 is used when the attribute is
     * absent.
     */
    public float strokeWidth = 4;
    public float progress = 0;
    public int min = 0;
    public int max = 100;
    /**
     * In Android arc angles 0 is three o'clock and positive angles run clockwise, so -90 starts
     * the arc at twelve o'clock.
     */
    public int startAngle = -90;
    public int color = Color.DKGRAY;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    /**
     * Scales only the alpha channel. For an opaque color, 255 × 0.3 = 76.5, which rounds to 77,
     * and red, green and blue are unchanged.
     */
    public int withAlpha(int color, float ratio) {
        int newColor;
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        newColor = Color.argb(alpha, r, g, b);
        return newColor;
    }

    public final void init(Context context, AttributeSet attrs) {
        bounds = new RectF();

        // Each read below falls back to the field's current default when the attribute is missing.
        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);
        try {
            strokeWidth = arr.getDimension(R.styleable.CircleProgressBar_strokeWidth, strokeWidth);
            progress = arr.getFloat(R.styleable.CircleProgressBar_progress, progress);

            color = arr.getInt(R.styleable.CircleProgressBar_color, color);

            min = arr.getInt(R.styleable.CircleProgressBar_min, min);
            max = arr.getInt(R.styleable.CircleProgressBar_max, max);
        } finally {
            // The finally block releases the TypedArray even if a read throws.
            arr.recycle();
        }

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The track uses 30% of the color's alpha, so it shows more faintly behind the progress
        // arc.
        backgroundPaint.setColor(withAlpha(color, 0.3f));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(color);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // Round caps extend each arc end by half the stroke width, giving the arc rounded ends.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void animateProgress(float animateTo, int duration) {
        // ObjectAnimator animates from the current getProgress value up to animateTo, calling the
        // matching setter each frame. The decelerate interpolator slows the change near the end.
        var anim = ObjectAnimator.ofFloat(this, StringDecoder.decode("", ""), animateTo);
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    public int getColor() {
        return color;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public float getProgress() {
        return progress;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(bounds, backgroundPaint);
        // With min 0, max 100 and progress 25, the sweep is 360 × 25 / 100 = 90 degrees, a quarter
        // ring from the top.
        float angle = 360 * (progress - getMin()) / (getMax() - getMin());
        canvas.drawArc(bounds, startAngle, angle, false, progressPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The smaller side wins so the ring fits; for example, 300 by 200 becomes 200 by 200.
        int min = Math.min(width, height);
        setMeasuredDimension(min, min);

        // The stroke is centered on the oval's path, so the bounds are inset by half the stroke.
        // With stroke 4 and size 200 the oval spans 2 to 198.
        bounds.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, min - strokeWidth / 2, min - strokeWidth / 2);
    }

    /**
     * Both paints are updated so the track keeps its 30% alpha relation to the new color.
     */
    public void setColor(int color) {
        this.color = color;
        backgroundPaint.setColor(withAlpha(color, 0.3f));
        progressPaint.setColor(color);
        invalidate();
        requestLayout();
    }


    /**
     * Only a redraw is needed, because min and max affect the sweep angle and not the size.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Same as animateProgress but with a fixed duration of 1500 ms.
     */
    public void setProgressWithAnimation(float progress) {
        var objectAnimator = ObjectAnimator.ofFloat(this, StringDecoder.decode("", ""), progress);
        objectAnimator.setDuration(1500);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.start();
    }

    /**
     * The stroke width sets the bounds inset, so requestLayout makes onMeasure recompute the
     * bounds.
     */
    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        invalidate();
        requestLayout();
    }
}
