/*
 * Runnable that scrolls the view to the activity's saved trackInfoScrollY with x at 0. The offset
 * is read when it runs.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

final class Audio29063ScrollToPosition
  implements Runnable
{
  final Audio29063 audio;
  final ScrollView view;

  Audio29063ScrollToPosition(Audio29063 audio29063, ScrollView scrollView)
  {
    this.audio = audio29063;
    this.view = scrollView;
  }

  @Override
  public final void run()
  {
    this.view.scrollTo(0, this.audio.trackInfoScrollY);
  }
}
