/*
 * Holds lookup tables that turn the ordinal of a playlist-mode, playlist-status, playback-state or
 * repeat-mode constant into a small case number. Each table is sized to its enum's value count and
 * filled once in the static initializer. An entry stays 0 unless set below. Each assignment sits
 * in its own try, so a constant missing at run time leaves only its slot at 0 rather than failing
 * class initialization.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class SwitchMapHolder2
{
    /**
     * Indexed by PlaylistMode ordinals: SEQUENTIAL maps to 1 and SHUFFLE to 2.
     */
    static final int[] $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlaybackOrder = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$dalvitix$dev4$Igboaudiobible$StorageResult;
    static final int[] $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState;
    static final int[] $SwitchMap$com$dalvitix$dev4$Igboaudiobible$RepeatMode;
    
    static 
    {
        try
        {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlaybackOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlaybackOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex)
        {
        }
        // Indexed by PlaylistStatus ordinals: ERROR_SAVING gives 1, ERROR_LOADING 2 and
        // ERROR_EXPANDING 3; any other status stays 0.
        $SwitchMap$com$dalvitix$dev4$Igboaudiobible$StorageResult = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$StorageResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$StorageResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$StorageResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex)
        {
        }
        // Indexed by PlaybackState ordinals: Preparing 1, Stopped 2, Playing 3, Paused 4.
        $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError ex)
        {
        }
        // Indexed by RepeatMode ordinals: OFF 1, ONE_TRACK 2, ALL_TRACKS 3; for example, the slot
        // at ONE_TRACK's ordinal holds 2.
        $SwitchMap$com$dalvitix$dev4$Igboaudiobible$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$dalvitix$dev4$Igboaudiobible$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex)
        {
        }
    }
}
