/*
 * Shows a floating snapshot of another view and moves it to follow input or to animate between
 * points. showAt draws the target into a bitmap used as the overlay's background, sizes the
 * overlay to match, works out the target's center, then either animates from that center to the
 * given point or stores a fixed travel offset. The position is kept as a center point;
 * updatePosition subtracts half the overlay size from currentX/Y plus baseOffset plus animOffset
 * to get its left and top edges. followX and followY choose per axis whether the overlay tracks
 * setPosition input or stays pinned at the target center. ObjectAnimator drives this object
 * through setters matched by property name.
 */
package unnamed;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class TransitionOverlay {

    public View overlay;
    public View target;
    public boolean followX = true;
    public boolean followY = true;
    public float currentX;
    public float currentY;
    public float baseOffsetX;
    public float travelX;
    public float baseOffsetY;
    public float travelY;
    public float animOffsetX;
    public float animOffsetY;
    public float targetCenterX;
    public float targetCenterY;

    public boolean animate = true;

    public TransitionOverlay(Context context) {
        this.overlay = new View(context);
        // reset hides the overlay, so a new instance starts invisible.
        this.reset();
    }

    public boolean isFollowX() {
        return this.followX;
    }

    public boolean isFollowY() {
        return this.followY;
    }

    public void animateToView(final View view, AnimatorListenerAdapter listener) {
        this.onPrepareOverlay(this.overlay);

        // The formula reduces to the view's center: with x=100 and width 40, endX = 100 - 0 + 20 =
        // 120, whatever the overlay's width.
        float endX = view.getX() - (this.overlay.getMeasuredWidth() - view.getMeasuredWidth()) / 2.0F + this.overlay.getMeasuredWidth() / 2.0F;
        float endY = view.getY() - (this.overlay.getMeasuredHeight() - view.getMeasuredHeight()) / 2.0F + this.overlay.getMeasuredHeight() / 2.0F;
        // Animates the stored center from its current value to the view's center over 250 ms,
        // slowing near the end. The listener lets the caller act when the animation ends.
        PropertyValuesHolder propertyX = PropertyValuesHolder.ofFloat(StringDecoder.decode("", ""), this.currentX, endX);
        PropertyValuesHolder propertyY = PropertyValuesHolder.ofFloat(StringDecoder.decode("", ""), this.currentY, endY);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, propertyX, propertyY);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(250L);
        animator.addListener(listener);
        animator.start();
    }

    public View getOverlay() {
        return this.overlay;
    }

    public float getCurrentX() {
        return this.currentX;
    }

    public float getCurrentY() {
        return this.currentY;
    }

    public void onShowOverlay(View overlay) {
    }

    public void onPrepareOverlay(View view) {
    }

    public void reset() {
        this.overlay.setVisibility(View.GONE);
        this.target = null;
    }

    public boolean isAnimate() {
        return this.animate;
    }

    /**
     * Called by the animator on each frame, and each call repositions the overlay right away.
     */
    public void setAnimOffsetY(float animOffsetY) {
        this.animOffsetY = animOffsetY;
        this.updatePosition();
    }

    public void setAnimOffsetX(float animOffsetX) {
        this.animOffsetX = animOffsetX;
        this.updatePosition();
    }

    public void snapshotTo(View source, View target) {
        // The bitmap matches the source's laid-out size; a zero width or height makes createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        source.draw(canvas);
        target.setBackground(new BitmapDrawable(source.getResources(), bitmap));
    }

    public void setFollowX(boolean followX) {
        this.followX = followX;
    }

    public void setFollowY(boolean followY) {
        this.followY = followY;
    }

    /**
     * On a followed axis the input is shifted by travel: posX 50 with travelX 30 gives currentX
     * 80. A pinned axis is placed directly at the target center.
     */
    public void setPosition(float posX, float posY) {
        if (this.followX) {
            this.currentX = posX + this.travelX;
        } else {
            this.currentX = this.targetCenterX;
            this.overlay.setX(this.currentX - this.overlay.getMeasuredWidth() / 2.0F);
        }

        if (this.followY) {
            this.currentY = posY + this.travelY;
        } else {
            this.currentY = this.targetCenterY;
            this.overlay.setY(this.currentY - this.overlay.getMeasuredHeight() / 2.0F);
        }

        this.updatePosition();
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public final void showOverlay() {
        this.overlay.setVisibility(View.VISIBLE);
    }

    /**
     * Measuring with EXACTLY specs makes getMeasuredWidth and getMeasuredHeight valid before any
     * layout pass, and showAt's centering math relies on that.
     */
    public void matchSize(View source, View target) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(source.getMeasuredWidth(), source.getMeasuredHeight());
        target.setLayoutParams(params);
        target.measure(View.MeasureSpec.makeMeasureSpec(source.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(source.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
    }

    /**
     * The snapshot and size match must come before the center is computed, because the formula
     * reads the overlay's measured size.
     */
    public void showAt(View view, float posX, float posY) {
        this.showOverlay();
        this.target = view;
        this.snapshotTo(view, this.overlay);
        this.matchSize(view, this.overlay);
        this.onShowOverlay(this.overlay);

        this.targetCenterX = view.getX() - (this.overlay.getMeasuredWidth() - view.getMeasuredWidth()) / 2.0F + this.overlay.getMeasuredWidth() / 2.0F;
        this.targetCenterY = view.getY() - (this.overlay.getMeasuredHeight() - view.getMeasuredHeight()) / 2.0F + this.overlay.getMeasuredHeight() / 2.0F;

        // With travel at 0, currentX equals the input. animOffset starts at center minus input,
        // which draws the overlay over the target, then decays to 0. Example: center 120 and posX
        // 50 give animOffsetX 70, so the overlay starts at 120 and slides to 50.
        if (this.animate) {
            this.travelX = 0.0F;
            this.travelY = 0.0F;

            this.setPosition(posX, posY);

            this.setAnimOffsetX(this.targetCenterX - posX);
            this.setAnimOffsetY(this.targetCenterY - posY);

            PropertyValuesHolder propertyX = PropertyValuesHolder.ofFloat(StringDecoder.decode("", ""), this.animOffsetX, 0.0F);
            PropertyValuesHolder propertyY = PropertyValuesHolder.ofFloat(StringDecoder.decode("", ""), this.animOffsetY, 0.0F);

            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, propertyX, propertyY);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(250L);
            animator.start();
        } else {
            // The travel offset makes the overlay start on the target and keeps that same shift
            // for later setPosition calls: posX 50 with center 120 stores 70, so a later posX 60
            // gives currentX 130.
            this.travelX = this.targetCenterX - posX;
            this.travelY = this.targetCenterY - posY;
            this.setPosition(posX, posY);
        }
    }

    /**
     * Only followed axes are moved here; pinned axes were already placed in setPosition.
     */
    public final void updatePosition() {
        if (this.followX) {
            this.overlay.setX(this.currentX + this.baseOffsetX + this.animOffsetX - this.overlay.getMeasuredWidth() / 2.0F);
        }
        if (this.followY) {
            this.overlay.setY(this.currentY + this.baseOffsetY + this.animOffsetY - this.overlay.getMeasuredHeight() / 2.0F);
        }

        this.overlay.invalidate();
    }
}
