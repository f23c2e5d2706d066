/*
 * Holds lookup tables that turn the ordinal of a PlaylistMode, PlaylistStatus, PlaybackState or
 * RepeatMode constant into a small case number, so code can switch on an int. Each table is sized
 * from its enum's values() and filled once in the static initializer. Entries for constants not
 * named here stay 0.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class EnumSwitchMaps3 {
    /**
     * For example, SHUFFLE's ordinal maps to 2, while any unlisted PlaylistMode maps to 0.
     */
    static final int[] playOrderMap = new int[PlaylistMode.values().length];
    static final int[] playlistStatusMap;
    static final int[] enumMap;
    static final int[] repeatModeMap;

    static {
        // Each assignment is wrapped on its own. A constant missing from the enum at run time then
        // throws NoSuchFieldError only for its own slot, which stays 0 while the rest still fill.
        try {
            playOrderMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playOrderMap[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        playlistStatusMap = new int[PlaylistStatus.values().length];
        try {
            playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e3) {
        }
        try {
            playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e4) {
        }
        try {
            playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e5) {
        }
        // Preparing, Stopped, Playing and Paused map to 1 through 4 in that order, whatever their
        // ordinals are.
        enumMap = new int[PlaybackState.values().length];
        try {
            enumMap[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e6) {
        }
        try {
            enumMap[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e7) {
        }
        try {
            enumMap[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e8) {
        }
        try {
            enumMap[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e9) {
        }
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e10) {
        }
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e11) {
        }
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e12) {
        }
    }
}
