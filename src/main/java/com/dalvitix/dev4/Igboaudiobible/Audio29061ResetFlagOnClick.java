package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo for any button, whatever its index.
 */
final class Audio29061ResetFlagOnClick
  implements DialogInterface.OnClickListener
{
  final Audio29061 audio;

  Audio29061ResetFlagOnClick(Audio29061 paramAudio29061)
  {
    this.audio = paramAudio29061;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.audio.showingTrackInfo = false;
  }
}
