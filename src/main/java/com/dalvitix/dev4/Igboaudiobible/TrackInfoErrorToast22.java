/*
 * Runnable that removes the Audio29053 activity's dialog 3 and shows a long toast saying track
 * info could not be obtained.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.Toast;

final class TrackInfoErrorToast22
  implements Runnable
{
  final Audio29053 activity;

  TrackInfoErrorToast22(Audio29053 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
