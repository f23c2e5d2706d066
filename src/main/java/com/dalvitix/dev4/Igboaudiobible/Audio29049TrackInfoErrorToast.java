/*
 * Removes dialog 3 and shows a long toast saying that track info could not be fetched; it keeps no
 * state of its own.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.Toast;

final class Audio29049TrackInfoErrorToast implements Runnable {
  Audio29049TrackInfoErrorToast(final Audio29049 owner) {
    audio = owner;
  }

  @Override
  public final void run() {
    audio.removeDialog(3);
    Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

  final Audio29049 audio;
}
