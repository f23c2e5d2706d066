/*
 * Holds four lookup tables that turn an enum constant's ordinal into a case number starting at 1,
 * used for switches over PlaylistMode, PlaylistStatus, PlaybackState and RepeatMode. Each table is
 * sized from values() and filled once in the static initializer. Because of that, the tables
 * follow the ordinals of the enums loaded at run time rather than a fixed order.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class EnumSwitchMaps {

    /**
     * Indexed by PlaylistMode ordinal; any slot that is never assigned keeps 0, which matches none
     * of the case numbers 1 and up.
     */
    static final int $SwitchMap$com$dalvitix$dev4$Igboaudiobible$ShuffleMode[];
    /**
     * Indexed by PlaylistStatus ordinal, with the three error constants mapped to 1, 2 and 3.
     */
    static final int $SwitchMap$com$dalvitix$dev4$Igboaudiobible$StorageError[];
    /**
     * Indexed by PlaybackState ordinal: Preparing 1, Stopped 2, Playing 3, Paused 4.
     */
    static final int $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState[];
    static final int $SwitchMap$com$dalvitix$dev4$Igboaudiobible$RepeatMode[];

    static {
        $SwitchMap$com$dalvitix$dev4$Igboaudiobible$ShuffleMode = new int[PlaylistMode.values().length];
        // Each store has its own try, so a constant missing from the enum at run time, which
        // throws NoSuchFieldError, leaves only that slot at 0 while the others are still filled.
        try {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }

        $SwitchMap$com$dalvitix$dev4$Igboaudiobible$StorageError = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$StorageError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$StorageError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$StorageError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) { }

        $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) { }

        $SwitchMap$com$dalvitix$dev4$Igboaudiobible$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }
        try {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) { }
    }
}
