/*
 * On any dialog button click, whatever the which value, clears the Audio29076 activity's
 * showingTrackInfo flag so track info no longer counts as shown.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class DialogClickFlagListener implements DialogInterface.OnClickListener {
    final Audio29076 audio;

    DialogClickFlagListener(Audio29076 a) {
        audio = a;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
