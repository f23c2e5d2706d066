/*
 * Metadata callback that removes dialog 3 and clears the pending track. It fills Audio29054's
 * track info with the item's title and description, plus artist, album and year taken from the
 * metadata. It then shows dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class AudioMediaMetadataCallback
    implements TrackInfoListener
{

    final Audio29054 audio;
    final AudioItem item;

    AudioMediaMetadataCallback(Audio29054 audio1, AudioItem audioitem)
    {
        audio = audio1;
        item = audioitem;
    }

    @Override
    public final void onMetadata(MediaMetadata trackmetadata)
    {
        audio.removeDialog(3);
        audio.clearPendingTrack();
        audio.trackInfoTitle = item.getTitle();
        // A null result sets artist, album and year to empty strings rather than leaving earlier
        // values.
        if (trackmetadata == null)
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        } else
        {
            audio.trackInfoArtist = trackmetadata.getArtist();
            audio.trackInfoAlbum = trackmetadata.getAlbum();
            audio.trackInfoYear = trackmetadata.getYear();
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.prepareTrackInfo();
        audio.showingTrackInfo = true;
        // updateTrackInfoDialog runs only once all fields and the showing flag are set, just
        // before showDialog(2).
        audio.updateTrackInfoDialog();
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
