/*
 * Scrolls a view back to the owner's trackInfoScrollY at horizontal offset 0. The value is read
 * when the runnable runs, not when it is built.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.ScrollView;

final class Audio29049ScrollToPositionRunnable implements Runnable {
  Audio29049ScrollToPositionRunnable(final Audio29049 owner, final ScrollView sv) {
    audio = owner;
    scrollView = sv;
  }

  @Override
  public final void run() {
    scrollView.scrollTo(0, audio.trackInfoScrollY);
  }

  final Audio29049 audio;
  final ScrollView scrollView;
}
