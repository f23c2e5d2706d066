/*
 * Runnable that shows track info for one item using only its title and description, leaving
 * artist, album, year and stream text blank. It then opens dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class AudioErrorTrackInfoRunnable
    implements Runnable
{

    final Audio29054 audio;
    final AudioItem item;

    AudioErrorTrackInfoRunnable(Audio29054 audio1, AudioItem audioitem)
    {
        audio = audio1;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is removed and the pending item cleared before dialog 2 is shown.
        audio.removeDialog(3);
        audio.clearPendingTrack();
        audio.updateTrackInfoDialog();
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // prepareTrackInfo runs after every field is assigned, so it sees the final values.
        audio.prepareTrackInfo();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
