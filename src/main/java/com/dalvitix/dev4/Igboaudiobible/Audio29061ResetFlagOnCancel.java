/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled; it is the cancel
 * counterpart of the click listener that clears the same flag.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class Audio29061ResetFlagOnCancel
  implements DialogInterface.OnCancelListener
{
  final Audio29061 audio;

  Audio29061ResetFlagOnCancel(Audio29061 audio29061)
  {
    this.audio = audio29061;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface)
  {
    this.audio.showingTrackInfo = false;
  }
}
