/*
 * Clears the activity's showingTrackInfo flag on any dialog button click, whatever the button
 * index.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class Audio29063ResetFlagOnClick
  implements DialogInterface.OnClickListener
{
  final Audio29063 audio;

  Audio29063ResetFlagOnClick(Audio29063 audio29063)
  {
    this.audio = audio29063;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int paramInt)
  {
    this.audio.showingTrackInfo = false;
  }
}
