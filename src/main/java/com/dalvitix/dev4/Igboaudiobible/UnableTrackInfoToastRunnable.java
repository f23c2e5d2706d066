/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the Audio29054 activity as context.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.widget.Toast;

final class UnableTrackInfoToastRunnable
    implements Runnable
{

    final Audio29054 audio;

    UnableTrackInfoToastRunnable(Audio29054 audio1)
    {
        audio = audio1;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
