/*
 * Runnable used when metadata could not be read: after removing dialog 3 and clearing old info, it
 * shows dialog 2 with just the item's title and description and logs an analytics event.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class Audio29063ErrorTrackInfoTask
  implements Runnable
{
  final Audio29063 audio;
  final AudioItem item;

  Audio29063ErrorTrackInfoTask(Audio29063 audio29063, AudioItem audioItem)
  {
    this.audio = audio29063;
    this.item = audioItem;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    Audio29063.clearTrackInfo(this.audio);
    // The view is refreshed before the new fields are filled; updateTrackInfoFields below pushes
    // the values once all six are set.
    Audio29063.refreshTrackInfoView(this.audio);
    this.audio.trackInfoTitle = this.item.getTitle();
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getDescription();
    Audio29063.updateTrackInfoFields(this.audio);
    // showingTrackInfo is set before showDialog, so it is already true while the dialog is shown.
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
