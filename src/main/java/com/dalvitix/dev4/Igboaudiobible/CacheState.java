package com.dalvitix.dev4.Igboaudiobible;

/** The state of one entry of the audio cache: its download, and its playback as the screens mark it. */
public enum CacheState {
   NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
