package com.dalvitix.dev4.Igboaudiobible;

/** State of the audio service's player; its name travels in the STATE_CHANGED broadcast. */
public enum PlaybackState {
   Stopped, Preparing, Playing, Paused
}
