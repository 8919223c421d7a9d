/*
 * Makes a held view repeat its long-click action. A long press runs the wrapped listener with
 * haptic feedback at once, then re-posts itself every delay milliseconds (50) through one Handler.
 * Lifting or cancelling the touch removes the pending repeats, which stops the loop.
 */
package com.calnovia.hotspotmanager.listener;

import android.os.Handler;
import android.os.Message;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

public class ContinuousLongClickListener implements View.OnLongClickListener, View.OnTouchListener {

    /**
     * This tag lets onTouch remove only the repeat messages.
     */
    public static final int WHAT = 264776257;

    private final Handler handler;
    private final View.OnLongClickListener onLongClickListener;
    private int delay;

    public ContinuousLongClickListener(View v, View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
        this.delay = 50;
        // The Handler binds to the constructing thread's Looper.
        this.handler = new Handler();
        v.setOnLongClickListener(this);
        v.setOnTouchListener(this);
    }

    @Override
    public boolean onLongClick(final View view) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                onLongClickListener.onLongClick(view);

                // re-post itself so the long click repeats until the touch ends
                Message msg = Message.obtain(handler, this);
                // The tag makes this message one that removeMessages(WHAT) can cancel.
                msg.what = WHAT;
                handler.sendMessageDelayed(msg, delay);
            }
        };
        handler.post(runnable);
        // Returning true consumes the long click.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            handler.removeMessages(WHAT);
        }
        // Returning false leaves the view's own touch handling, including long-press detection, in
        // place.
        return false;
    }
}
