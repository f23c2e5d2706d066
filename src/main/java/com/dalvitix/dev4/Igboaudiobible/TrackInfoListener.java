package com.dalvitix.dev4.Igboaudiobible;

/** Receives a track's tags, or null when they cannot be read. */
public interface TrackInfoListener {
   void onMetadata(MediaMetadata metadata);
}
