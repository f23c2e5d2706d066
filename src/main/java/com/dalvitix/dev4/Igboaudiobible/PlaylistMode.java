package com.dalvitix.dev4.Igboaudiobible;

/** Order in which a playlist plays its tracks. */
public enum PlaylistMode {
   SEQUENTIAL, SHUFFLE
}
