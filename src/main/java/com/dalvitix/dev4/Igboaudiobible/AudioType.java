package com.dalvitix.dev4.Igboaudiobible;

/** Kind of a track: an asset of the app, a remote file, or a live stream. */
public enum AudioType {
   ASSET, REMOTE, LIVE_STREAM;

   public boolean isLiveStream() {
      return this == LIVE_STREAM;
   }
}
