/*
 * Reads one asset track's tags on a background thread and passes the result to the listener on the
 * UI thread. A read that fails yields null, and the descriptor is closed either way.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

/** Reads an asset track's tags. */
public class AssetTrackInfoLoader extends TrackInfoTask3<AssetFileDescriptor, MediaMetadata> {
   private final TrackInfoListener listener;

   public AssetTrackInfoLoader(TrackInfoListener listener) {
      this.listener = listener;
   }

   /** The tags of files[0] (closed after), or null when they cannot be read. */
   @Override protected MediaMetadata doInBackground(AssetFileDescriptor... files) {
      try {
         MediaMetadataRetriever retriever = new MediaMetadataRetriever();
         // The offset and length limit the read to this track, since an asset descriptor can point
         // into a larger file.
         retriever.setDataSource(files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength());
         return new MediaMetadata(retriever);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      } finally {
         try {
            // The descriptor is closed after each read, so a caller cannot reuse it for another
            // task.
            files[0].close();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   @Override protected void onPostExecute(MediaMetadata metadata) {
      listener.onMetadata(metadata);
   }
}
