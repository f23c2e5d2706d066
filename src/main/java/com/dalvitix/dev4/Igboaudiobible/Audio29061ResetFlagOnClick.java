/*
 * Clears the activity's showingTrackInfo flag when any dialog button is clicked, whichever button
 * index is passed.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class Audio29061ResetFlagOnClick
  implements DialogInterface.OnClickListener
{
  final Audio29061 audio;

  Audio29061ResetFlagOnClick(Audio29061 audio29061)
  {
    this.audio = audio29061;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int paramInt)
  {
    this.audio.showingTrackInfo = false;
  }
}
