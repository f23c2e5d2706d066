/*
 * When the dialog it listens to is cancelled, this listener cancels the running track-info task
 * with interruption, resets the track-info view and fields, and removes dialog 3.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class Audio29061CancelTaskOnDismiss
  implements DialogInterface.OnCancelListener
{
  final Audio29061 audio;

  Audio29061CancelTaskOnDismiss(Audio29061 audio29061)
  {
    this.audio = audio29061;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface)
  {
    // Nothing happens when no track-info task has been set.
    if (this.audio.trackInfoTask != null)
    {
      this.audio.trackInfoTask.cancel(true);
      Audio29061.refreshTrackInfoView(this.audio);
      Audio29061.clearTrackInfo(this.audio);
      this.audio.removeDialog(3);
    }
  }
}
