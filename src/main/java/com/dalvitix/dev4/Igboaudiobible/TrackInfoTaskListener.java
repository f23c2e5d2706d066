package com.dalvitix.dev4.Igboaudiobible;

import android.os.Bundle;

/**
 * Audio29060's track-info callback for one item. It takes what a loader delivers (a track's tags,
 * or a live stream's status) and hands it on as a Bundle with the keys Title, Album, Artist, Year
 * and Description. success is false when the loader could read nothing.
 */
abstract class TrackInfoTaskListener implements TrackInfoListener, StreamInfoListener {
   private final AudioItem item;

   TrackInfoTaskListener(AudioItem item) {
      this.item = item;
   }

   public abstract void trackInfoLoaded(AudioItem sourceItem, boolean success, Bundle data);

   @Override
   public void onMetadata(MediaMetadata metadata) {
      Bundle data = itemData(item.getTitle());
      if (metadata != null) {
         data.putString("Artist", metadata.getArtist());
         data.putString("Album", metadata.getAlbum());
         data.putString("Year", metadata.getYear());
      }
      trackInfoLoaded(item, metadata != null, data);
   }

   /** The song playing on the stream follows the item's title after a blank line. */
   @Override
   public void onStreamInfo(StreamInfo info) {
      boolean success = info != null && info != StreamInfo.empty();
      String title = item.getTitle();
      if (success && info.getSongTitle() != null && info.getSongTitle().length() > 0) {
         String separator = System.getProperty("line.separator");
         title = title + separator + separator + info.getSongTitle();
      }
      trackInfoLoaded(item, success, itemData(title));
   }

   private Bundle itemData(String title) {
      Bundle data = new Bundle();
      data.putString("Title", title);
      data.putString("Description", item.getDescription());
      return data;
   }
}
