package com.dalvitix.dev4.Igboaudiobible;

final class BlinkRunnableAlt implements Runnable {
    final Audio29052 activity;

    BlinkRunnableAlt(Audio29052 audio29052) {
        activity = audio29052;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            // Each run shows the view when the flag is set and hides it otherwise, then flips the
            // flag, so repeated runs blink it.
            if (activity.blinkVisible)
                activity.currentTimeView.setVisibility(0);
            else
                activity.currentTimeView.setVisibility(4);
            boolean nextState;
            if (!activity.blinkVisible)
                nextState = true;
            else
                nextState = false;
            activity.blinkVisible = nextState;
        }
    }
}
