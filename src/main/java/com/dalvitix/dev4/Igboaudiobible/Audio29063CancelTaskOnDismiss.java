/*
 * On dialog cancel, this listener cancels the running track-info task with interruption, refreshes
 * and clears the track-info view and fields, and removes dialog 3.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class Audio29063CancelTaskOnDismiss
  implements DialogInterface.OnCancelListener
{
  final Audio29063 audio;

  Audio29063CancelTaskOnDismiss(Audio29063 audio29063)
  {
    this.audio = audio29063;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface)
  {
    // With no track-info task set, cancelling the dialog does nothing.
    if (this.audio.trackInfoTask != null)
    {
      this.audio.trackInfoTask.cancel(true);
      Audio29063.refreshTrackInfoView(this.audio);
      Audio29063.clearTrackInfo(this.audio);
      this.audio.removeDialog(3);
    }
  }
}
