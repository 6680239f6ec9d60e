/*
 * A transition that records each TextView's horizontal scale at both the start and the end
 * capture, through one shared helper. When the two values differ, it animates the end view's X and
 * Y scale together from the start value to the end value. createAnimator reads back the same
 * property key that the capture step writes.
 */
package com.google.android.material.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

/**
 * Animates the scale of a TextView between the start and the end of a transition.
 */
public class TextScaleTransition extends Transition {

    /**
     * The key ties the capture hooks to createAnimator, and it must match in both places.
     */
    private static final String PROPNAME_SCALE = "android:textscale:scale";

    /**
     * Creates an animator that scales the end TextView from the start scale to the end scale,
     * or returns null if there is nothing to animate.
     */
    @Override
    public Animator createAnimator(ViewGroup sceneRoot,
                      TransitionValues startValues,
                      TransitionValues endValues) {
        // One side is null when the view exists in only one of the two scenes, and then nothing is
        // animated.
        if (startValues == null || endValues == null) {
            return null;
        }
        if (!(startValues.view instanceof TextView)
                || !(endValues.view instanceof TextView)) {
            return null;
        }
        final TextView view = (TextView) endValues.view;
        Map<String, Object> startVals = startValues.values;
        Map<String, Object> endVals = endValues.values;
        // A missing value counts as scale 1.0. The stored object is unboxed from the Float put in
        // by captureTextScale.
        float startScale = startVals.get(PROPNAME_SCALE) != null
                ? (float) startVals.get(PROPNAME_SCALE)
                : 1.0f;
        float endScale = endVals.get(PROPNAME_SCALE) != null
                ? (float) endVals.get(PROPNAME_SCALE)
                : 1.0f;
        // Equal scales, for example 1.0 and 1.0, need no animator, so the view is left as it is.
        if (startScale == endScale) {
            return null;
        }

        // For example, from 0.5 to 1.0 the update listener sets both axes through every value in
        // between, ending at 1.0.
        ValueAnimator animator = ValueAnimator.ofFloat(startScale, endScale);
        animator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float animatedValue = (float) animation.getAnimatedValue();
                        // Both axes take the single animated value, so any separate Y scale on the
                        // view is replaced.
                        view.setScaleX(animatedValue);
                        view.setScaleY(animatedValue);
                    }
                });
        return animator;
    }

    /**
     * Saves the scale levels for the TextViews
     */
    private void captureTextScale(TransitionValues transitionValues) {
        View view = transitionValues.view;
        if (view instanceof TextView) {
            final TextView textView = (TextView) view;
            // Only the X scale is stored, so the transition treats the text scale as uniform on
            // both axes.
            transitionValues.values.put(PROPNAME_SCALE, textView.getScaleX());
        }
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureTextScale(transitionValues);
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureTextScale(transitionValues);
    }
}
