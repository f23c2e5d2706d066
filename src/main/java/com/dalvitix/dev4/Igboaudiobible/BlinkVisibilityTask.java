package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

/**
 * Each run flips the time label between VISIBLE (0) and INVISIBLE (4). blinkVisible holds the
 * next state.
 */
final class BlinkVisibilityTask
  implements Runnable
{
  final Audio29063 audio;

  BlinkVisibilityTask(Audio29063 audio29063)
  {
    this.audio = audio29063;
  }

  @Override
  public final void run()
  {
    if (this.audio.timeCurrent != null)
    {
      if (this.audio.blinkVisible)
        this.audio.timeCurrent.setVisibility(View.VISIBLE);
      else
        this.audio.timeCurrent.setVisibility(View.INVISIBLE);
      // The label keeps its layout space while hidden, since INVISIBLE is used rather than GONE.
      this.audio.blinkVisible = !this.audio.blinkVisible;
    }
  }
}
