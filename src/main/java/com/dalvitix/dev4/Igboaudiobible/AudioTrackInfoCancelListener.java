/*
 * Cancel listener that acts only when infoTask is non-null: it cancels that task, updates the
 * track info dialog, clears the pending track and removes dialog 3.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class AudioTrackInfoCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio29054 audio;

    AudioTrackInfoCancelListener(Audio29054 audio1)
    {
        audio = audio1;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if (audio.infoTask != null)
        {
            // With cancel(true), the worker thread may be interrupted, and AsyncTask then delivers
            // onCancelled instead of onPostExecute.
            audio.infoTask.cancel(true);
            audio.updateTrackInfoDialog();
            audio.clearPendingTrack();
            audio.removeDialog(3);
        }
    }
}
