/*
 * Clears showingTrackInfo when a dialog button is clicked, whichever button it is, since the index
 * is ignored.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class DialogClickListener2 implements android.content.DialogInterface.OnClickListener {
    final Audio29051 activity;

    DialogClickListener2(Audio29051 audio29051) {
        activity = audio29051;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showingTrackInfo = false;
    }
}
