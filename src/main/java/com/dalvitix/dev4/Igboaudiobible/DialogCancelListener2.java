/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class DialogCancelListener2 implements android.content.DialogInterface.OnCancelListener {
    final Audio29051 activity;

    DialogCancelListener2(Audio29051 audio29051) {
        activity = audio29051;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        activity.showingTrackInfo = false;
    }
}
