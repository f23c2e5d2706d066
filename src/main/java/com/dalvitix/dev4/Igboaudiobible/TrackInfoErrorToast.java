package com.dalvitix.dev4.Igboaudiobible;

import android.widget.Toast;

// Dismisses the loading dialog and reports that track info is unavailable
final class TrackInfoErrorToast implements Runnable {
    final Audio29048 audio;

    TrackInfoErrorToast(Audio29048 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Dialog 3 is always removed before the long toast, so a failure never leaves it open.
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }
}
