/*
 * Clears the activity's showingTrackInfo flag whenever any button of the dialog is clicked; which
 * button was pressed is ignored.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class DialogDismissOnClickListener implements DialogInterface.OnClickListener {
    final Audio29064 audio;

    DialogDismissOnClickListener(Audio29064 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
