/*
 * Drives one view property from startValue to endValue along a damped cosine curve, using one
 * ValueAnimator. startSpring posts to the view. spring sets the start value, maps each frame's
 * elapsed seconds to a value through setValue, and snaps to endValue when the animation ends.
 */
package com.evnevia.util.ListUtils;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Moves one property of a view from a start to an end value as a damped spring: tension sets how
 * fast it swings, friction how soon it settles.
 */
public class SpringyAnimator {
    private final SpringAnimationType type;
    private final double tension;
    private final double friction;
    private final float startValue;
    private final float endValue;

    public SpringyAnimator(SpringAnimationType type, double tension, double friction, float startValue, float endValue) {
        this.type = type;
        this.tension = tension;
        this.friction = friction;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    /** Its caller may be on any thread: the view's work and the animator run on the view's own thread. */
    public void startSpring(final View view) {
        view.post(() -> spring(view));
    }

    private void spring(final View view) {
        final double omega = Math.sqrt(tension);
        final double damping = friction / 2.0;
        // Duration is 5000 ms divided by the damping rate, with the rate floored at 1 and the
        // result capped at 3000 ms. Friction 4 gives damping 2 and 2500 ms. Any friction under 2
        // gives 5000 ms, which is capped to 3000.
        long duration = (long) Math.min(3000, 1000 * 5 / Math.max(damping, 1));
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        final float seconds = duration / 1000f;
        setValue(view, startValue);
        animator.addUpdateListener(animation -> {
            double t = animation.getAnimatedFraction() * seconds;
            // At t = 0 amount is 0, so the view starts at startValue. While the cosine is
            // negative, amount exceeds 1 and the view overshoots endValue until the decay settles
            // it.
            double amount = 1 - Math.exp(-damping * t) * Math.cos(omega * t);
            setValue(view, (float) (startValue + (endValue - startValue) * amount));
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // The curve is not exactly 1 on the last frame: damping 2 over 2.5 s leaves a
                // factor of about e^-5, under 1%. The end listener therefore snaps the property to
                // endValue.
                setValue(view, endValue);
            }
        });
        animator.start();
    }

    private void setValue(View view, float value) {
        switch (type) {
            case TRANSLATEX: view.setTranslationX(value); break;
            case TRANSLATEY: view.setTranslationY(value); break;
            case ROTATEX: view.setRotationX(value); break;
            case ROTATEY: view.setRotationY(value); break;
            case SCALEXY: view.setScaleX(value); view.setScaleY(value); break;
            case SCALEX: view.setScaleX(value); break;
            case SCALEY: view.setScaleY(value); break;
            case ALPHA: view.setAlpha(value); break;
            default: view.setRotation(value); break;
        }
    }
}
