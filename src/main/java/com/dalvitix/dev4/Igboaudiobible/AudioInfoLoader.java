package com.dalvitix.dev4.Igboaudiobible;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/** Reads the tags of a track given by its URI. */
public class AudioInfoLoader extends TrackInfoTask3<String, MediaMetadata> {
   private final TrackInfoListener listener;

   public AudioInfoLoader(TrackInfoListener listener) {
      this.listener = listener;
   }

   /** The tags of the track at uris[0] (an http(s) URL or a file path), or null when they cannot be read. */
   @Override protected MediaMetadata doInBackground(String... uris) {
      try {
         MediaMetadataRetriever retriever = new MediaMetadataRetriever();
         if (uris[0].startsWith("http")) retriever.setDataSource(uris[0], new HashMap<String, String>());
         else retriever.setDataSource(uris[0]);
         return new MediaMetadata(retriever);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   @Override protected void onPostExecute(MediaMetadata metadata) {
      listener.onMetadata(metadata);
   }
}
