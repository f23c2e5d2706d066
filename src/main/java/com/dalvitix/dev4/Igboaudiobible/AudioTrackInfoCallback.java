/*
 * Stream info callback for Audio29054 that removes dialog 3 and clears the pending track. It
 * builds the title and listener status text from the stream data, blanks artist, album and year,
 * and takes the description from the item. It then prepares and updates the track info, shows
 * dialog 2 and logs an analytics event.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class AudioTrackInfoCallback
    implements StreamInfoListener
{

    final Audio29054 audio;
    final AudioItem item;

    AudioTrackInfoCallback(Audio29054 audio1, AudioItem audioitem)
    {
        audio = audio1;
        item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streaminfo)
    {
        audio.removeDialog(3);
        audio.clearPendingTrack();
        // Null or the shared empty instance falls back to the item title with no status text.
        if (streaminfo == null || streaminfo == StreamInfo.empty())
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else
        {
            // Lines are joined with the platform separator, e.g. item title, blank line, song
            // title when the stream reports one.
            String s = System.getProperty("line.separator");
            if (streaminfo.getSongTitle().length() > 0)
            {
                audio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streaminfo.getSongTitle()).toString();
            } else
            {
                audio.trackInfoTitle = item.getTitle();
            }
            // Six lines: online for a nonzero status, otherwise offline; then current with unique
            // listeners, peak, max and bitrate, each formatted from a string resource.
            audio.trackInfoShoutcast = (new StringBuilder()).append(streaminfo.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)).append(s).append(audio.getString(R.string.metadata_current_listeners,
    Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
)).append(s).append(audio.getString(R.string.metadata_peak_listeners,
    Integer.valueOf(streaminfo.getPeakListeners())
)).append(s).append(audio.getString(R.string.metadata_max_listeners,
    Integer.valueOf(streaminfo.getMaxListeners())
)).append(s).append(audio.getString(R.string.metadata_bitrate,
    Integer.valueOf(streaminfo.getBitrate())
)).toString();
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
        // prepareTrackInfo and updateTrackInfoDialog run only after every field is set, before
        // showDialog(2).
        audio.prepareTrackInfo();
        audio.showingTrackInfo = true;
        audio.updateTrackInfoDialog();
        audio.showDialog(2);
        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
