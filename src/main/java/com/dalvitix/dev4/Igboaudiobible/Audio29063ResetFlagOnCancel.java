/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled; it pairs with the
 * click listener that clears the same flag.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class Audio29063ResetFlagOnCancel
  implements DialogInterface.OnCancelListener
{
  final Audio29063 audio;

  Audio29063ResetFlagOnCancel(Audio29063 audio29063)
  {
    this.audio = audio29063;
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface)
  {
    this.audio.showingTrackInfo = false;
  }
}
