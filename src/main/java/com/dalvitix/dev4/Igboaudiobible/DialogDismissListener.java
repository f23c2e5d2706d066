/*
 * Button-click listener for a dialog: a press on any button clears the activity's showingTrackInfo
 * flag, whatever the button index.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

/**
 * Listener for dismissing a dialog.
 *
 */
final class DialogDismissListener implements DialogInterface.OnClickListener {
    final Audio29058 activity;
    
    /* package */ DialogDismissListener(Audio29058 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialogInterface, int button) {
        activity.showingTrackInfo = false;
    }
}
