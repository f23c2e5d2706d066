/*
 * Runnable used when metadata could not be read: it removes dialog 3, clears earlier info, then
 * shows dialog 2 with only the item's title and description and logs an analytics event.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class Audio29061ErrorTrackInfoTask
  implements Runnable
{
  final Audio29061 audio;
  final AudioItem item;

  Audio29061ErrorTrackInfoTask(Audio29061 audio29061, AudioItem audioItem)
  {
    this.audio = audio29061;
    this.item = audioItem;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    Audio29061.clearTrackInfo(this.audio);
    // The view is refreshed here before the new fields are filled, and updateTrackInfoFields below
    // pushes the fields afterwards.
    Audio29061.refreshTrackInfoView(this.audio);
    this.audio.trackInfoTitle = this.item.getTitle();
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoFile = this.item.getDescription();
    Audio29061.updateTrackInfoFields(this.audio);
    // The flag is raised before showDialog, so it is already true while the dialog is shown.
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
    Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
