/*
 * Builds two view animations: a slide that moves a view from another on-screen rectangle into its
 * current place, and a layout transition on a container that removes itself after its first
 * transition ends.
 */
package ru.lordetro.android.yourday;

import android.animation.LayoutTransition;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/** This class contains some useful methods for animations
 *
 */

public class AnimationUtils {

    public static final int SHORT_ANIMATION_DURATION = 300;

    private static final String TAG = "AnimationUtils";

    /**
     * Both positions are global screen coordinates. For example, a start rectangle at left 40, top
     * 300 and a view at left 40, top 100 give a start offset of (0, 200), so the view slides up
     * into place over 300 ms.
     */
    public static Animation moveViewFrom(View v, Rect startRect) {
        if (v == null || startRect == null) {
            Log.w(TAG, "Null object. v=" + v + " startRect=" + startRect);
            // Returning a zero-distance animation instead of null lets callers start the result
            // without checking it.
            return new TranslateAnimation(0, 0, 0, 0);
        }

        Rect endRect = new Rect();
        v.getGlobalVisibleRect(endRect);
        int startX = startRect.left - endRect.left;
        int startY = startRect.top - endRect.top;

        TranslateAnimation translateAnimation =
                new TranslateAnimation(startX, 0, startY, 0);
        translateAnimation.setDuration(SHORT_ANIMATION_DURATION);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        // Keeps the view at its end position, with no offset, after the animation finishes.
        translateAnimation.setFillAfter(true);

        return translateAnimation;
    }

    public static void setupLayoutTransition(final ViewGroup vg) {
        LayoutTransition lt = new LayoutTransition();
        lt.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition,
                                        ViewGroup container, View view, int transitionType) {
            }

            @Override
            public void endTransition(LayoutTransition transition,
                                      ViewGroup container, View view, int transitionType) {
                // the transition is used only once, then removed
                vg.setLayoutTransition(null);
            }
        });

        // The listener above clears this transition when the first transition ends, so only the
        // next layout change is animated.
        vg.setLayoutTransition(lt);
    }
}
