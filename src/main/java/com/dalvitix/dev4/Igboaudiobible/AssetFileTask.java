package com.dalvitix.dev4.Igboaudiobible;

/** Loads a live stream's status from "/7.html" on the stream's server. */
public class AssetFileTask extends TrackInfoTask3<String, StreamInfo> {
   public AssetFileTask(StreamInfoListener listener) { throw new UnsupportedOperationException(); }
   @Override protected StreamInfo doInBackground(String... urls) { throw new UnsupportedOperationException(); }
}
