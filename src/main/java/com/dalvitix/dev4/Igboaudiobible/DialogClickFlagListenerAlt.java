/*
 * On any dialog button click, whatever the which value, clears the Audio29077 activity's
 * showingTrackInfo flag so track info no longer counts as shown.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class DialogClickFlagListenerAlt implements DialogInterface.OnClickListener {
    final Audio29077 audio;

    DialogClickFlagListenerAlt(Audio29077 a) {
        audio = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
