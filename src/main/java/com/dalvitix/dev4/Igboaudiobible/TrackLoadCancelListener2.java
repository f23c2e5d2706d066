/*
 * Dialog cancel listener for Audio29053 that, when a track info task exists, stops it with
 * cancel(true), refreshes the display, hides the progress indicator and removes dialog 3.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class TrackLoadCancelListener2
  implements DialogInterface.OnCancelListener
{
  final Audio29053 activity;

  TrackLoadCancelListener2(Audio29053 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    // With no task set, cancelling does nothing at all.
    if (this.activity.trackInfoTask != null)
    {
      this.activity.trackInfoTask.cancel(true);
      this.activity.refreshTrackInfoDisplay();
      this.activity.dismissProgressIndicator();
      this.activity.removeDialog(3);
    }
  }
}
