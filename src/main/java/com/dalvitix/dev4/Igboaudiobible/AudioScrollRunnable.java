/*
 * Runnable that scrolls the given ScrollView to Audio29053's trackInfoScrollY, as read when it
 * runs, with the horizontal position 0.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

final class AudioScrollRunnable
    implements Runnable
{

    final Audio29053 audio;
    final ScrollView scrollView;

    AudioScrollRunnable(Audio29053 audio1, ScrollView scrollview)
    {
        audio = audio1;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
