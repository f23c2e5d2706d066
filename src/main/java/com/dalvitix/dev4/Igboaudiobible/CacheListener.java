package com.dalvitix.dev4.Igboaudiobible;

/** Told when an entry of the audio cache changes state. */
public interface CacheListener {
   void onStateChanged(String audioURI, CacheState state);
}
