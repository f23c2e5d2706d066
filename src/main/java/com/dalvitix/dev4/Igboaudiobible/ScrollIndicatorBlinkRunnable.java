package com.dalvitix.dev4.Igboaudiobible;

/**
 * Each run flips timeCurrent between visible and invisible, so repeated runs make it blink.
 */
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
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the layout space.
            if (audio.blinkVisible)
            {
                audio.timeCurrent.setVisibility(0);
            } else
            {
                audio.timeCurrent.setVisibility(4);
            }
            Audio29054 audio29054 = audio;
            boolean flag;
            if (!audio.blinkVisible)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            audio29054.blinkVisible = flag;
        }
    }
}
