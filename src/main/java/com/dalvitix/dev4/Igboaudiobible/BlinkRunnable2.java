/*
 * Runnable that makes the Audio29053 current-time label blink by showing or hiding it according to
 * the activity's shared blinkVisible flag.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

final class BlinkRunnable2
  implements Runnable
{
  final Audio29053 activity;

  BlinkRunnable2(Audio29053 activity)
  {
    this.activity = activity;
  }

  // Toggles the visibility of the current-time label
  @Override
  public final void run()
  {
    if (this.activity.timeCurrent != null)
    {
      if (this.activity.blinkVisible)
        this.activity.timeCurrent.setVisibility(View.VISIBLE);
      else
        this.activity.timeCurrent.setVisibility(View.INVISIBLE);
      // The flag is flipped after it is applied, so the next run does the opposite; while
      // timeCurrent is null the flag is not touched.
      this.activity.blinkVisible = !this.activity.blinkVisible;
    }
  }
}
