/*
 * Dialog cancel listener that clears the Audio29052 activity's showingTrackInfo flag, so a
 * cancelled track info dialog no longer counts as showing.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class PlayerCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio29052 activity;

  PlayerCancelListener(Audio29052 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.activity.showingTrackInfo = false;
  }
}
