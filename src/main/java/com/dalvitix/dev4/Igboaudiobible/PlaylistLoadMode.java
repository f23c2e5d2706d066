package com.dalvitix.dev4.Igboaudiobible;

/** How a playlist builder loads its tracks. */
public enum PlaylistLoadMode {
   AUTOMATIC
}
