/*
 * Clears the owner's showingTrackInfo flag when the dialog is cancelled, so the track-info dialog
 * counts as closed.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class Audio29050DismissFlagCancelListener implements DialogInterface.OnCancelListener {
  Audio29050DismissFlagCancelListener(final Audio29050 owner) {
    audio = owner;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    audio.showingTrackInfo = false;
  }

  final Audio29050 audio;
}
