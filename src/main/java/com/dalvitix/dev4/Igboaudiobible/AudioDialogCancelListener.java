/*
 * Cancel listener that clears Audio29054's showingTrackInfo flag when the dialog it is attached to
 * is cancelled rather than closed through a button.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class AudioDialogCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Audio29054 audio;

    AudioDialogCancelListener(Audio29054 audio1)
    {
        audio = audio1;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }
}
