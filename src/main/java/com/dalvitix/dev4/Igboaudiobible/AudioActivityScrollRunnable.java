/*
 * Runnable that scrolls the given ScrollView to Audio29054's scrollY, read at the moment it runs,
 * with the horizontal position kept at 0.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

final class AudioActivityScrollRunnable
    implements Runnable
{

    final Audio29054 audio;
    final ScrollView scrollView;

    AudioActivityScrollRunnable(Audio29054 audio1, ScrollView scrollview)
    {
        audio = audio1;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, audio.scrollY);
    }
}
