/*
 * Slides a view vertically to a target translationY through its ViewPropertyAnimator, and forwards
 * start, end and cancel events to an optional listener along with a flag telling whether the move
 * was a slide-in. Both slide methods take their duration from calculateTimeForVerticalScrolling.
 * They pass a fixed 8000 as the velocity and the absolute caller-supplied velocity as the
 * distance, so the duration always ends up clamped to the 50 to 200 ms range.
 */
package com.soldevel.common.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;

import com.soldevel.logger.log.CommonLogger;

public class AnimationUtil {
    private static final String TAG = "AnimationUtil";

    /**
     * translationY is the absolute target offset, not a delta. onStart fires synchronously before
     * the animation is started, and a null view returns without any callback.
     */
    public static void slideInFromTop(final View view, int translationY, int velocity, final OnAnimatorListener listener) {
        if (view == null) {
            return;
        }
        if (listener != null) {
            listener.onStart(true, view);
        }
        // setListener replaces any listener still set on this view's animator by an earlier slide
        // call.
        view.animate()
                .translationY(translationY)
                .setDuration(calculateTimeForVerticalScrolling(view.getContext(), 8000, Math.abs(velocity)))
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (listener != null) {
                            listener.onAnimationCancel(true, view, animation);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (listener != null) {
                            listener.onAnimationEnd(true, view, animation);
                        }
                    }
                }).start();
    }

    /**
     * Same animation as slideInFromTop, but no onStart is sent, and the end and cancel callbacks
     * carry isSlideIn false.
     */
    public static void slideOutFromTop(final View view, int translationY, int velocity, final OnAnimatorListener listener) {
        if (view == null) {
            return;
        }
        view.animate()
                .translationY(translationY)
                .setDuration(calculateTimeForVerticalScrolling(view.getContext(), 8000, Math.abs(velocity)))
                .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (listener != null) {
                            listener.onAnimationCancel(false, view, animation);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (listener != null) {
                            listener.onAnimationEnd(false, view, animation);
                        }
                    }
                }).start();
    }

    public interface OnAnimatorListener {
        void onStart(boolean isSlideIn, View view);

        void onAnimationEnd(boolean isSlideIn, View view, Animator animation);

        void onAnimationCancel(boolean isSlideIn, View view, Animator animation);
    }

    /**
     * Maps a scroll distance to a duration. Example with screen height 2000, dy 1000 and
     * initVelocity 8000: half height 1000, ratio 0.5, influence 0, distance 1000, raw duration
     * 4*round(1000*1000/8000)=500, clamped to 200. With initVelocity 0 the page-based branch gives
     * (0.5+1)*100=150, which passes the clamp unchanged.
     */
    public static int calculateTimeForVerticalScrolling(Context context, int initVelocity, int dy) {
        int heightPixels = Utils.getScreenHeight(context);
        float halfHeightPixels = heightPixels / 2;

        // Capping the ratio at 1 means that, in the velocity branch, distances beyond one screen
        // height add nothing further.
        float distanceRatio = Math.min(1.0f, 1.0f * Math.abs(dy) / heightPixels);
        float distance = halfHeightPixels + halfHeightPixels *
                distanceInfluenceForSnapDuration(distanceRatio);

        final int velocity = Math.abs(initVelocity);
        int duration;
        // Only the magnitude of initVelocity counts; zero falls back to the distance-only formula
        // below, which avoids dividing by zero.
        if (velocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
        } else {
            final float pageDelta = (float) Math.abs(dy) / heightPixels;
            duration = (int) ((pageDelta + 1) * 100);
        }
        CommonLogger.d(TAG, "calculateTimeForVerticalScrolling: duration=" + duration + ",dy=" + dy + ",height=" + heightPixels);
        // Final clamp: anything above 200 becomes 200 and anything below 50 becomes 50.
        return Math.max(Math.min(duration, 200), 50);
    }

    /**
     * Centres the ratio on zero and passes it through a sine, so a ratio of 0.5 gives 0, smaller
     * ratios pull the distance below half a screen and larger ones push it above.
     */
    private static float distanceInfluenceForSnapDuration(float f) {
        f -= 0.5f;
        f *= 0.47123894f;
        return (float) Math.sin(f);
    }
}
