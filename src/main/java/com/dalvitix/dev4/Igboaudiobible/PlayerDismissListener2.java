/*
 * Dialog button listener that clears the Audio29053 activity's showingTrackInfo flag whichever
 * button was pressed, marking the dialog as closed.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class PlayerDismissListener2
  implements DialogInterface.OnClickListener
{
  final Audio29053 activity;

  PlayerDismissListener2(Audio29053 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.showingTrackInfo = false;
  }
}
