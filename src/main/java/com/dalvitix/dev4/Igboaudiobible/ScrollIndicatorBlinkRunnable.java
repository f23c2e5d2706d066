/*
 * Runnable that shows or hides the current time text on each run and then flips blinkVisible; it
 * does not reschedule itself, so repeated blinking needs repeated posts.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

final class ScrollIndicatorBlinkRunnable
    implements Runnable
{

    final Audio29054 audio;

    ScrollIndicatorBlinkRunnable(Audio29054 audio1)
    {
        audio = audio1;
    }

    @Override
    public final void run()
    {
        if (audio.timeCurrent != null)
        {
            // View.INVISIBLE keeps the layout space.
            if (audio.blinkVisible)
            {
                audio.timeCurrent.setVisibility(View.VISIBLE);
            } else
            {
                audio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
