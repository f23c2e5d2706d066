/*
 * On dialog cancel, cancels the activity's trackInfoLoader with interruption allowed. It then
 * resets the track info, hides the progress indicator and removes dialog 3. With no loader,
 * nothing happens.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.DialogInterface;

final class LoadingCancelListener implements DialogInterface.OnCancelListener {
    final Audio29064 audio;

    LoadingCancelListener(Audio29064 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.audio.trackInfoLoader != null) {
            this.audio.trackInfoLoader.cancel(true);
            Audio29064.prepareTrackInfo(this.audio);
            Audio29064.hideProgressIndicator(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
