/*
 * Runnable that scrolls the given ScrollView to the left edge at the Audio29052 activity's
 * trackInfoScrollY, reading that value when it runs rather than when it is created.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

final class ScrollRunnable
  implements Runnable
{
  final Audio29052 activity;
  final ScrollView scrollView;

  ScrollRunnable(Audio29052 activity, ScrollView scrollView)
  {
    this.activity = activity;
    this.scrollView = scrollView;
  }

  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
  }
}
