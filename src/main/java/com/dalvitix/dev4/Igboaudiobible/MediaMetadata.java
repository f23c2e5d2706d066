/*
 * Copies the artist, album and year tags out of a MediaMetadataRetriever once, then releases the
 * retriever. The object stays readable after that.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.media.MediaMetadataRetriever;

/** Tags read from a track. */
public class MediaMetadata {
   private final String artist, album, year;

   /** The tags that retriever holds ("" for a missing one); releases retriever. */
   MediaMetadata(MediaMetadataRetriever retriever) {
      artist = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
      album = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
      year = tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
      // A failed release is only printed, because the tags have already been copied.
      try {
         retriever.release();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private static String tag(MediaMetadataRetriever retriever, int key) {
      String value = retriever.extractMetadata(key);
      // Mapping null to "" means the getters never return null.
      return value != null ? value : "";
   }

   public String getArtist() { return artist; }
   public String getAlbum() { return album; }
   public String getYear() { return year; }
}
