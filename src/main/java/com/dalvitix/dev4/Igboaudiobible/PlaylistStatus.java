package com.dalvitix.dev4.Igboaudiobible;

/** Status of a playlist manager's last request, kept in its preferences by name. */
public enum PlaylistStatus {
   UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING, EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
