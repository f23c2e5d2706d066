/*
 * Clears an Audio29059 screen's showingTrackInfo flag when a button of the dialog it is set on is
 * clicked, whatever button id arrives.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

/**
 * Listener for dismissing a dialog.
 *
 */
final class PositiveButtonListener implements DialogInterface.OnClickListener {
    final Audio29059 activity;
    
    /* package */ PositiveButtonListener(Audio29059 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int button) {
        activity.showingTrackInfo = false;
    }
}
