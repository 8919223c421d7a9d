/*
 * Callbacks run once a circular reveal has finished hiding or showing a view.
 */
package com.calnovia.hotspotmanager.screen_details;

public interface OnRevealAnimationListener {

    void onRevealHide();

    void onRevealShow();
}
