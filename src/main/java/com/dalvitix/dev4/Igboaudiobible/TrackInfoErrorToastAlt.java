/*
 * Removes dialog 3 and shows a long toast saying track info could not be read, for the Audio29077
 * activity.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.Toast;

final class TrackInfoErrorToastAlt implements Runnable {
    final Audio29077 audio;

    TrackInfoErrorToastAlt(Audio29077 a) {
        audio = a;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
