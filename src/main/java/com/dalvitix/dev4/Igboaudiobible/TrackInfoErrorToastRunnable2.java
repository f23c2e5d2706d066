/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched. Dialog and toast
 * calls need the UI thread, so this must run there.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.Toast;

final class TrackInfoErrorToastRunnable2 implements Runnable {
    final Audio29064 audio;

    TrackInfoErrorToastRunnable2(Audio29064 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
