/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be fetched; it
 * leaves the track-info fields untouched.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.Toast;

final class Audio29061UnableToGetInfoToast
  implements Runnable
{
  final Audio29061 audio;

  Audio29061UnableToGetInfoToast(Audio29061 audio29061)
  {
    this.audio = audio29061;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
