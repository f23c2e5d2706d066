package com.dalvitix.dev4.Igboaudiobible;

/** Tags read from a track. */
public class MediaMetadata {
   public String getArtist() { throw new UnsupportedOperationException(); }
   public String getAlbum() { throw new UnsupportedOperationException(); }
   public String getYear() { throw new UnsupportedOperationException(); }
}
