package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

/**
 * Listener class for canceling the track info dialog. 
 *
 */
final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio29058 activity;
    
    /* package */ DialogCancelListener3(Audio29058 activity) {
        this.activity = activity;
    }
    
    /**
     * Clears the flag when the dialog is cancelled, so it is no longer treated as showing.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
