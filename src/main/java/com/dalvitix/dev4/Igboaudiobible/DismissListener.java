package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

/**
 * Listener class for canceling the track info dialog. 
 *
 */
final class DismissListener implements DialogInterface.OnCancelListener {
    final Audio29059 activity;
    
    /* package */ DismissListener(Audio29059 activity) {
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
