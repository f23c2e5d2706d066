package com.dalvitix.dev4.Igboaudiobible;

/** Reads the tags of a track given by its URI. */
public class AudioInfoLoader extends TrackInfoTask3<String, MediaMetadata> {
   public AudioInfoLoader(TrackInfoListener listener) { throw new UnsupportedOperationException(); }
   @Override protected MediaMetadata doInBackground(String... uris) { throw new UnsupportedOperationException(); }
}
