/*
 * Dialog button listener that clears the Audio29052 activity's showingTrackInfo flag whichever
 * button was pressed, marking the dialog as closed.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class PlayerDismissListener
  implements DialogInterface.OnClickListener
{
  final Audio29052 activity;

  PlayerDismissListener(Audio29052 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.showingTrackInfo = false;
  }
}
