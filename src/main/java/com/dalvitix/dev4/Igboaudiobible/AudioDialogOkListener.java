/*
 * Dialog button listener that clears showingTrackInfo on Audio29054 for whichever button is
 * pressed; the button index is ignored.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class AudioDialogOkListener
    implements android.content.DialogInterface.OnClickListener
{

    final Audio29054 audio;

    AudioDialogOkListener(Audio29054 audio1)
    {
        audio = audio1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        audio.showingTrackInfo = false;
    }
}
