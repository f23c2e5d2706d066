/*
 * Holds lookup tables that map the ordinal of enum constants to small case numbers counted from 1,
 * for PlaylistMode, PlaylistStatus, PlaybackState and RepeatMode. The tables are filled once in
 * the static initializer, and any constant not listed keeps 0. A lookup reads
 * table[value.ordinal()] and switches on the number, so the numbers stay fixed if the enums are
 * reordered.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class SwitchMaps
{
  /**
   * Indexed by PlaylistMode ordinals: SEQUENTIAL maps to 1 and SHUFFLE to 2.
   */
  static final int[] $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayOrder = new int[PlaylistMode.values().length];
  static final int[] $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlaylistResult;
  static final int[] $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState;
  static final int[] $SwitchMap$com$dalvitix$dev4$Igboaudiobible$RepeatMode;

  static
  {
    // Each entry is set in its own try, so a NoSuchFieldError for one constant leaves only that
    // slot at 0 and the other slots are still filled.
    try {
      $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    // Sized by values().length, so every PlaylistStatus ordinal has a slot. ERROR_SAVING maps to
    // 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3; other statuses read 0.
    $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlaylistResult = new int[PlaylistStatus.values().length];
    try {
      $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlaylistResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlaylistResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlaylistResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    // PlaybackState entries: Preparing 1, Stopped 2, Playing 3, Paused 4. For example, if Paused
    // has ordinal 3, slot 3 holds 4.
    $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState = new int[PlaybackState.values().length];
    try {
      $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState[PlaybackState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState[PlaybackState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    // RepeatMode entries: OFF 1, ONE_TRACK 2, ALL_TRACKS 3. Any constant not listed reads 0 and
    // matches no case.
    $SwitchMap$com$dalvitix$dev4$Igboaudiobible$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$com$dalvitix$dev4$Igboaudiobible$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$dalvitix$dev4$Igboaudiobible$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$dalvitix$dev4$Igboaudiobible$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
  }
}
