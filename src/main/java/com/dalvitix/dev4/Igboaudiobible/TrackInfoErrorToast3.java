/*
 * Removes dialog 3 and shows a long toast saying track info could not be read, for the Audio29076
 * activity.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.Toast;

final class TrackInfoErrorToast3 implements Runnable {
    final Audio29076 audio;

    TrackInfoErrorToast3(Audio29076 a) {
        audio = a;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
