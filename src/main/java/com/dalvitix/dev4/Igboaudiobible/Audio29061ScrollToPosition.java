/*
 * Runnable that scrolls the given view to the activity's trackInfoScrollY with x fixed at 0. The
 * offset is read when it runs, not when it is created.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

final class Audio29061ScrollToPosition
  implements Runnable
{
  final Audio29061 audio;
  final ScrollView view;

  Audio29061ScrollToPosition(Audio29061 audio29061, ScrollView scrollView)
  {
    this.audio = audio29061;
    this.view = scrollView;
  }

  @Override
  public final void run()
  {
    this.view.scrollTo(0, this.audio.trackInfoScrollY);
  }
}
