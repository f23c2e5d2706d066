package com.dalvitix.dev4.Igboaudiobible;

/** Kind of a track: an asset of the app, a remote file, or a live stream. */
public enum AudioType {
   ASSET("asset"), REMOTE("remote"), LIVE_STREAM("stream");

   /** The word that names this type in the *_track_types arrays and in saved playlists. */
   private final String code;

   AudioType(String code) {
      this.code = code;
   }

   public boolean isLiveStream() {
      return this == LIVE_STREAM;
   }

   public String getCode() {
      return code;
   }

   /** The type named by a track-types entry: "remote" or "stream"; anything else is an asset. */
   public static AudioType parse(String code) {
      if (REMOTE.code.equals(code)) {
         return REMOTE;
      }
      return LIVE_STREAM.code.equals(code) ? LIVE_STREAM : ASSET;
   }
}
