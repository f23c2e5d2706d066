/*
 * Fills four int arrays, once when the class loads, that turn an enum constant's ordinal into a
 * small case number starting at 1; constants not listed keep 0.
 */
package com.dalvitix.dev4.Igboaudiobible;

/**
 * Ordinal lookup tables for switches over the player enums.
 */
final class EnumSwitchMaps4 {

	/**
	 * Each array is sized to its enum's constant count, so every ordinal is a valid index; for
	 * example SHUFFLE maps to 2 whatever its ordinal is.
	 */
	static final int[] playOrderMap = new int[PlaylistMode.values().length];
	static final int[] storageErrorMap;
	static final int[] playbackStateMap;
	static final int[] repeatModeMap;

	static {
		// A NoSuchFieldError from a constant absent at run time is swallowed, leaving that slot 0
		// while the remaining entries are still filled.
		try {
			playOrderMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError ignore) {}
		try {
			playOrderMap[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError ignore) {}
		storageErrorMap = new int[PlaylistStatus.values().length];
		try {
			storageErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError ignore) {}
		try {
			storageErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError ignore) {}
		try {
			storageErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError ignore) {}
		playbackStateMap = new int[PlaybackState.values().length];
		try {
			playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError ignore) {}
		try {
			playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError ignore) {}
		try {
			playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError ignore) {}
		try {
			playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError ignore) {}
		repeatModeMap = new int[RepeatMode.values().length];
		try {
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError ignore) {}
		try {
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError ignore) {}
		try {
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError ignore) {}
	}
}
