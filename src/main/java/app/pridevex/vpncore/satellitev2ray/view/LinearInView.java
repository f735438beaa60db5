package app.pridevex.vpncore.satellitev2ray.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.StringDecoder;
import app.pridevex.vpncore.satellitev2ray.R;

/**
 * A view which draws the last N values of a stream of floats.
 * <p>
 * Values are added with addValue.
 * <p>
 * The view keeps a buffer of the last N values. In scale mode 0 the values are
 * scaled between the min and max attributes. If a value is out of bounds it will
 * throw an exception (Illegal Argument). In scale mode 1 the displayed values
 * are scaled to fill in the available height: maximum available value is set to
 * be the maximum of the input, and minimum available value to be the minimum of the input.
 * <p>
 * In scale mode 1 the view does not have any input range limitations. In scale mode 0
 * the view needs fixed limits to be set to work.
 */

public class LinearInView extends View {

    public Paint linePaint;
    public Paint fillPaint;
    public RectF bounds;
    public Queue<Float> values;
    public int maxValues = 10;
    public int lineColor = 0xFF78C257;
    public int lineWidth = (int) dpToPx(3);
    public int fillColor = 0x8078C257;
    public int animDuration = 200;
    public float animFraction = 1;
    public float xStep = 0;
    public float yScale = 0;
    public float minValue = 0;
    public float maxValue = 1;
    public int scaleMode = 0;
    public int drawMode = 0;

    public List<Float> currentValues;
    public List<Float> previousValues;

    public LinearInView(Context context) {
        super(context);
        init();
    }

    public LinearInView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        init();
    }

    public static void setAnimFraction(LinearInView view, float fraction) {
        view.animFraction = fraction;
    }

    /**
     * Adds given value to the end of the queue. If the maximum number of
     * values is reached, removes extra values from the start.
     *
     * @param value New value to add
     */
    public void addValue(float value) {
        if ((scaleMode == 0) && (value < minValue || value > maxValue)) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }
        previousValues = copyValues();

        // if too many, remove one from start
        if (values.size() == maxValues) {
            values.poll();
        }
        values.add(value);

        currentValues = copyValues();

        if (scaleMode == 1) {
            recomputeScale();
        }

        animateValues();
    }

    /**
     * Builds a closed area path from the values list, or a line path if closed is set to false.
     *
     * @param closed Draw closed area or line
     * @return Path for the values.
     */
    public final Path buildPath(boolean closed) {
        float lastX = bounds.left;
        float lastY = bounds.bottom;
        float currentX;
        float currentY;
        float cX;
        float prevVal;
        float curentVal;
        float fractionVal;
        int halfLineWidth = lineWidth / 2;

        Path path = new Path();

        if (closed) {
            path.moveTo(bounds.left, bounds.bottom + halfLineWidth);
        }

        for (int i = 0; i < currentValues.size(); i++) {
            prevVal = previousValues.get(i);
            curentVal = currentValues.get(i);
            fractionVal = prevVal + (curentVal - prevVal) * animFraction;

            currentX = bounds.left + xStep * i;
            currentY = bounds.bottom - (fractionVal - minValue) * yScale;

            if (i == 0) {
                if (closed) {
                    path.lineTo(currentX, currentY);
                } else {
                    path.moveTo(currentX, currentY);
                }
            } else {
                cX = lastX + ((currentX - lastX) * 0.5f);
                path.cubicTo(cX, lastY, cX, currentY, currentX, currentY);
            }

            lastX = currentX;
            lastY = currentY;
        }

        if (closed) {
            path.lineTo(bounds.right, bounds.bottom + halfLineWidth);
        }

        return path;
    }

    public final void computeBounds(int width, int height) {
        int offsetLeft = getPaddingLeft() + lineWidth * 2;
        int offsetRight = getPaddingRight() + lineWidth;
        int offsetTop = getPaddingTop() + lineWidth * 2;
        int offsetBottom = getPaddingBottom() + lineWidth;
        bounds = new RectF(offsetLeft, offsetTop, width - offsetRight, height - offsetBottom);
    }

    /**
     * Recomputes x and y scales and sets the min and max values for current data if
     * in mode 1.
     */
    public final void recomputeScale() {
        if (bounds == null) {
            xStep = yScale = 0;
            return;
        }

        float prevVal;
        float curentVal;

        // set scaling based on available height
        if (scaleMode == 1) {

            for (int i = 0; i < currentValues.size(); i++) {
                prevVal = previousValues.get(i);
                curentVal = currentValues.get(i);

                if (i == 0) {
                    minValue = Math.min(curentVal, prevVal);
                    maxValue = Math.max(curentVal, prevVal);
                } else {
                    minValue = Math.min(minValue, curentVal);
                    maxValue = Math.max(maxValue, curentVal);

                    minValue = Math.min(minValue, prevVal);
                    maxValue = Math.max(maxValue, prevVal);
                }
            }
        }

        xStep = bounds.width() / (maxValues - 1);
        yScale = maxValue > minValue ? bounds.height() / (maxValue - minValue) : 0;
    }

    /**
     * Resets the values to preview/default values.
     */
    public void reset() {
        resetValues();
        invalidate();
    }

    /**
     * Copies all current values to a new list.
     *
     * @return Copy of current values
     */
    public final List<Float> copyValues() {
        return new ArrayList<>(values);
    }

    /**
     * Reads attributes from XML inflation and sets class values based on them.
     */
    public final void readAttributes(AttributeSet attrs) {
        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.LinearInView, 0, 0);

        scaleMode = attributes.getInteger(R.styleable.LinearInView_scaleMode, scaleMode);
        lineColor = attributes.getColor(R.styleable.LinearInView_lineColor, lineColor);
        fillColor = attributes.getColor(R.styleable.LinearInView_fillColor, fillColor);
        lineWidth = attributes.getDimensionPixelSize(R.styleable.LinearInView_lineWidth, lineWidth);
        drawMode = attributes.getInteger(R.styleable.LinearInView_drawMode, drawMode);

        if (scaleMode == 0) {
            minValue = attributes.getFloat(R.styleable.LinearInView_minValue, 0);
            maxValue = attributes.getFloat(R.styleable.LinearInView_maxValue, 1);
        }

        int defaultMaxValues = isInEditMode() ? 3 : 10;
        maxValues = attributes.getInteger(R.styleable.LinearInView_maxValues, defaultMaxValues);

        animDuration = attributes.getInteger(R.styleable.LinearInView_animDuration, 200);

        if (maxValues < 3) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }

        attributes.recycle();
    }

    /**
     * Converts dp to px based on current display metrics.
     *
     * @param valueInDp Value in dp
     * @return Value in px
     */
    public final float dpToPx(float valueInDp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, getResources().getDisplayMetrics());
    }

    /**
     * If in editor, fill with cool looking start values.
     */
    public final void fillWithPreviewValues() {
        values = new ConcurrentLinkedQueue<>();
        for (int i = 0; i < maxValues; i++) {
            if (i % 2 == 0) {
                values.add(minValue);
            } else {
                values.add(maxValue);
            }
        }
    }

    /**
     * Fill values with the minValue.
     */
    public final void fillWithMinValues() {
        values = new ConcurrentLinkedQueue<>();
        for (int i = 0; i < maxValues; i++) {
            values.add(minValue);
        }
    }

    /**
     * Resets the values to preview/default values.
     */
    public final void resetValues() {
        // If in editor, fill with cool looking start values.
        if (isInEditMode()) {
            fillWithPreviewValues();
        } else {
            fillWithMinValues();
        }

        previousValues = copyValues();
        currentValues = copyValues();
    }

    public final void initPaints() {
        linePaint = new Paint();
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        if (drawMode == 0) {
            linePaint.setStrokeCap(Paint.Cap.ROUND);
        }
        linePaint.setStrokeWidth(lineWidth);
        fillPaint = new Paint();
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public final void init() {
        initPaints();
        resetValues();
    }

    public final void animateValues() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAnimFraction(LinearInView.this, (float) animation.getAnimatedValue());
                invalidate();
            }
        });
        animator.setDuration(animDuration);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!values.isEmpty()) {
            if (drawMode == 1 || drawMode == 2) {
                canvas.drawPath(buildPath(true), fillPaint);
            }
            if (drawMode == 0 || drawMode == 2) {
                canvas.drawPath(buildPath(false), linePaint);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        computeBounds(w, h);
        recomputeScale();
    }

    /**
     * Sets the maximum value
     *
     * @param max New maximum value
     */
    public void setMaxValue(float max) {
        this.maxValue = max;
        recomputeScale();
        resetValues();
    }

    /**
     * Sets the maximum number of values to be shown in the view. Enforces
     * a minimum of 3 number of values.
     *
     * @param val Max number of values to show
     */
    public void setMaximumNumberOfValues(int val) {
        if (val < 3) {
            throw new IllegalArgumentException(StringDecoder.decode("", ""));
        }
        maxValues = val;
        recomputeScale();
        resetValues();
    }

    /**
     * Sets the min value
     *
     * @param min New minimum value
     */
    public void setMinValue(float min) {
        this.minValue = min;
        recomputeScale();
        resetValues();
    }

    /**
     * Sets the chosen scale mode. Mode 0 scales values based on the
     * value of setMinValue and setMaxValue, mode 1 scales the vales so that
     * the highest value matches the highest position in the view, and the lowest
     * value matches the lowest position in the view.
     *
     * @param mode Choice of scale mode.
     */
    public void setScaleMode(int mode) {
        scaleMode = mode;
        recomputeScale();
        resetValues();
    }

}
