/*
 * Runs circular reveal animations on a view. Both public methods work out the circle's centre and
 * radii and hand them to reveal. reveal paints the background colour when the animation starts,
 * sets the final visibility when it ends and then calls the listener.
 */
package com.calnovia.hotspotmanager.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.ViewAnimationUtils;

import com.calnovia.hotspotmanager.R;
import com.calnovia.hotspotmanager.screen_details.OnRevealAnimationListener;

public class GUIUtils {

    /**
     * Grows a circle of the given colour from startRadius at (cx, cy) until it covers the view,
     * then calls onRevealShow.
     */
    public static void animateRevealShow(Context ctx, View view, int startRadius, int color, int cx, int cy,
                                         final OnRevealAnimationListener listener) {
        // The view's diagonal is at least the distance from any point inside it to its farthest
        // corner, so the circle ends up covering the view; a 300 by 400 view gives 500. Before
        // layout, width and height are 0 and the circle never grows.
        float finalRadius = (float) Math.hypot(view.getWidth(), view.getHeight());
        reveal(ctx, view, color, cx, cy, startRadius, finalRadius, View.VISIBLE, new Runnable() {
            @Override
            public void run() {
                listener.onRevealShow();
            }
        });
    }

    /**
     * Shrinks the view to a circle of finalRadius at its centre in the given colour, leaves it
     * invisible and calls onRevealHide.
     */
    public static void animateRevealHide(Context ctx, View view, int color, int finalRadius,
                                         final OnRevealAnimationListener listener) {
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        // From the centre, the half diagonal reaches every corner: a 300 by 400 view gives a
        // centre of (150, 200) and a start radius of 250.
        reveal(ctx, view, color, cx, cy, (float) Math.hypot(cx, cy), finalRadius, View.INVISIBLE, new Runnable() {
            @Override
            public void run() {
                listener.onRevealHide();
            }
        });
    }

    private static void reveal(final Context ctx, final View view, final int color, int cx, int cy, float startRadius,
                               float endRadius, final int endVisibility, final Runnable onEnd) {
        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, startRadius, endRadius);
        anim.setDuration(ctx.getResources().getInteger(R.integer.animation_duration));
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // color is a colour resource id resolved here, not a packed colour value.
                view.setBackgroundColor(ctx.getResources().getColor(color));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility changes only at the end, so a view being hidden stays visible while
                // it shrinks.
                view.setVisibility(endVisibility);
                onEnd.run();
            }
        });
        anim.start();
    }
}
