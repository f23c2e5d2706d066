/*
 * When the dialog is cancelled while a track-info task exists, cancels that task, resets the
 * owner's track-info state and removes dialog 3. With no task, cancelling does nothing here.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class Audio29050CancelTaskCancelListener implements DialogInterface.OnCancelListener {
  Audio29050CancelTaskCancelListener(final Audio29050 owner) {
    audio = owner;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    if (audio.trackInfoTask != null) {
      // Passing true lets a running background thread be interrupted, not only a task that has not
      // started.
      audio.trackInfoTask.cancel(true);
      audio.prepareTrackInfo();
      audio.clearTrackInfo();
      audio.removeDialog(3);
    }
  }

  final Audio29050 audio;
}
