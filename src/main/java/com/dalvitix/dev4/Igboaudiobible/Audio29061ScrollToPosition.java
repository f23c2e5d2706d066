package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset. The horizontal offset is always set to 0.
 */
final class Audio29061ScrollToPosition
  implements Runnable
{
  final Audio29061 audio;
  final ScrollView view;

  Audio29061ScrollToPosition(Audio29061 paramAudio29061, ScrollView paramScrollView)
  {
    this.audio = paramAudio29061;
    this.view = paramScrollView;
  }

  @Override
  public final void run()
  {
    this.view.scrollTo(0, this.audio.trackInfoScrollY);
  }
}
