package com.dalvitix.dev4.Igboaudiobible;

import android.view.animation.Animation;

/** The panel's animation listener. The panel keeps no state that depends on its animation, so it has nothing to do. */
final class AnimationListenerImpl implements Animation.AnimationListener {
    final SlidingPanel panel;

    AnimationListenerImpl(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
