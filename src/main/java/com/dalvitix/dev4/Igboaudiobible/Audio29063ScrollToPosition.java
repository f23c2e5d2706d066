package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset. The horizontal offset is always set to 0.
 */
final class Audio29063ScrollToPosition
  implements Runnable
{
  final Audio29063 audio;
  final ScrollView view;

  Audio29063ScrollToPosition(Audio29063 paramAudio29063, ScrollView paramScrollView)
  {
    this.audio = paramAudio29063;
    this.view = paramScrollView;
  }

  @Override
  public final void run()
  {
    this.view.scrollTo(0, this.audio.trackInfoScrollY);
  }
}
