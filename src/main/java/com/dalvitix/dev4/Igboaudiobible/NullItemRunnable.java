package com.dalvitix.dev4.Igboaudiobible;

import android.widget.Toast;

/**
 * Runnable to display a toast to indicate track info couldn't be found.
 */
final class NullItemRunnable implements Runnable {
    final Audio29059 activity;

    NullItemRunnable(Audio29059 activity) {
        this.activity = activity;
    }
    
    /**
     * Removes dialog 3 and shows a long toast; the info dialog isn't opened.
     */
    @Override
    public void run() {
        activity.removeDialog(3);
        Toast t = Toast.makeText(this.activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG);
        t.show();        
    }
}
