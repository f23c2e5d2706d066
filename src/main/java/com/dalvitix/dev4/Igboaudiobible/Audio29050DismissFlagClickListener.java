/*
 * Clears the owner's showingTrackInfo flag when any dialog button is pressed, whichever button it
 * is, marking the track-info dialog closed.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class Audio29050DismissFlagClickListener implements DialogInterface.OnClickListener {
  Audio29050DismissFlagClickListener(final Audio29050 owner) {
    audio = owner;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    audio.showingTrackInfo = false;
  }

  final Audio29050 audio;
}
