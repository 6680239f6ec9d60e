/*
 * LinearLayoutCompat that draws an optional foreground Drawable over its children, taken from XML
 * attributes or set in code. The drawable's bounds are recomputed lazily inside draw. This happens
 * only after onLayout reports a change or the size changes, and it places the drawable's intrinsic
 * size inside the whole view or the padded area, according to the foreground gravity. The other
 * overrides keep the drawable's state, hotspot, animation callbacks and state jumps in step with
 * the view.
 */
package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import material.Styleable;

public class ForegroundLinearLayout extends LinearLayoutCompat {
    private Drawable foreground;
    /**
     * The two rects are reused on every bounds recalculation so draw does not allocate.
     */
    private final Rect contentBounds = new Rect();
    private final Rect resolvedBounds = new Rect();
    private int foregroundGravity = Gravity.FILL;
    /**
     * When true the foreground covers the full view; when false it is placed inside the padding.
     */
    protected boolean foregroundInPadding = true;
    /**
     * A dirty flag set by onLayout and onSizeChanged and cleared in draw once the bounds have been
     * recomputed.
     */
    boolean boundsChanged = false;

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(
                        context,
                        attrs,
                        Styleable.ForegroundLinearLayout,
                        defStyleAttr,
                        0);

        // The XML value replaces the FILL default only when the attribute is present.
        foregroundGravity = a.getInt(Styleable.ForegroundLinearLayout_android_foregroundGravity, foregroundGravity);

        final Drawable foregroundDrawable = a.getDrawable(Styleable.ForegroundLinearLayout_android_foreground);
        if (foregroundDrawable != null) {
            // Only a non-null drawable is installed, so a layout without a foreground keeps its
            // default will-not-draw setting.
            setForeground(foregroundDrawable);
        }

        foregroundInPadding = a.getBoolean(Styleable.ForegroundLinearLayout_foregroundInsidePadding, true);

        // The TypedArray must be recycled after the last read and must not be used afterwards.
        a.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // The children are drawn first, so the foreground paints on top of them.
        super.draw(canvas);
        Drawable foreground = this.foreground;
        if (foreground != null) {
            if (boundsChanged) {
                boundsChanged = false;

                final Rect selfBounds = contentBounds;
                final Rect overlayBounds = resolvedBounds;
                // Width and height come from the view's own edges, so the bounds are in local
                // coordinates starting at 0.
                final int w = getRight() - getLeft();
                final int h = getBottom() - getTop();

                if (foregroundInPadding) {
                    selfBounds.set(0, 0, w, h);
                } else {
                    // Example: with w 200, h 100 and padding 10 on each side, selfBounds becomes
                    // (10, 10, 190, 90).
                    selfBounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
                }

                // With FILL the drawable takes all of selfBounds. With TOP|START, a 24x24 drawable
                // in the padded example above lands at (10, 10, 34, 34).
                Gravity.apply(foregroundGravity, foreground.getIntrinsicWidth(),
                        foreground.getIntrinsicHeight(), selfBounds, overlayBounds);
                foreground.setBounds(overlayBounds);
            }

            foreground.draw(canvas);
        }
    }

    @TargetApi(21)
    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (foreground != null) {
            foreground.setHotspot(x, y);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable foreground = this.foreground;
        if (foreground != null && foreground.isStateful()) {
            // Keeps stateful foregrounds, such as pressed or focused selectors, in step with the
            // view's state.
            foreground.setState(getDrawableState());
        }
    }

    /**
     * Supply a Drawable that is to be rendered on top of all of the child
     * views in the layout.
     *
     * @param drawable The Drawable to be drawn on top of the children.
     */
    @Override
    public void setForeground(Drawable drawable) {
        final Drawable foreground = this.foreground;
        if (foreground != drawable) {
            if (foreground != null) {
                // The old drawable is detached, and its pending animation frames are unscheduled
                // so it no longer invalidates this view.
                foreground.setCallback(null);
                unscheduleDrawable(this.foreground);
            }

            this.foreground = drawable;

            if (drawable != null) {
                // Turns drawing on so draw runs even when the layout has no background of its own.
                setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    drawable.setState(getDrawableState());
                }
                if (foregroundGravity == Gravity.FILL) {
                    final Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                setWillNotDraw(true);
            }
            // The layout request lets onLayout flag the bounds for recomputation, and the
            // invalidate makes the change visible.
            requestLayout();
            invalidate();
        }
    }

    /**
     * Returns the drawable used as the foreground of this layout. The
     * foreground drawable, if non-null, is always drawn on top of the children.
     *
     * @return A Drawable or null if no foreground was set.
     */
    @Override
    public Drawable getForeground() {
        return foreground;
    }

    /**
     * Describes how the foreground is positioned. Defaults to FILL.
     *
     * @param foregroundGravity See {@link Gravity}
     * @see #getForegroundGravity()
     */
    @Override
    public void setForegroundGravity(int foregroundGravity) {
        if (this.foregroundGravity != foregroundGravity) {
            // A missing horizontal part defaults to START and a missing vertical part to TOP. For
            // example, CENTER_VERTICAL becomes CENTER_VERTICAL|START. FILL already sets both axes,
            // so it is stored unchanged.
            if ((foregroundGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.START;
            }

            if ((foregroundGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                foregroundGravity |= Gravity.TOP;
            }

            this.foregroundGravity = foregroundGravity;

            if (foregroundGravity == Gravity.FILL && foreground != null) {
                final Rect padding = new Rect();
                foreground.getPadding(padding);
            }

            requestLayout();
        }
    }

    /**
     * Describes how the foreground is positioned.
     *
     * @return foreground gravity.
     * @see #setForegroundGravity(int)
     */
    @Override
    public int getForegroundGravity() {
        return this.foregroundGravity;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // The foreground must be accepted here, or its invalidate and schedule callbacks to this
        // view are ignored.
        return super.verifyDrawable(who) || who == foreground;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foreground != null) {
            // Skips any running state animation so the foreground shows its final state right
            // away, matching the other drawables.
            foreground.jumpToCurrentState();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Using OR keeps a flag already set by onSizeChanged when this layout pass reports no
        // change.
        boundsChanged |= changed;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change forces recomputation, because the bounds depend on the width and height.
        boundsChanged = true;
    }
}
