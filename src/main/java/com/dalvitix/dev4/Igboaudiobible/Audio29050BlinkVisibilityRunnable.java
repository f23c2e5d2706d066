package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

/**
 * Each run flips the time label's visibility, so repeated runs make it blink. With no view,
 * blinkVisible is left unchanged.
 */
final class Audio29050BlinkVisibilityRunnable implements Runnable {
  Audio29050BlinkVisibilityRunnable(final Audio29050 owner) {
    audio = owner;
  }

  @Override
  public final void run() {
    if (audio.currentTimeView != null) {
      if (audio.blinkVisible) audio.currentTimeView.setVisibility(View.VISIBLE);
      else audio.currentTimeView.setVisibility(View.INVISIBLE);
      audio.blinkVisible = audio.blinkVisible ? false : true;
    }
  }

  final Audio29050 audio;
}
