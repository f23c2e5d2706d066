/*
 * Holds lookup tables that turn enum ordinals into small case numbers. Each table is sized to its
 * enum's values() length and filled in the static initializer, and constants left out keep the
 * value 0. Every assignment has its own try block. A constant missing at run time then raises a
 * NoSuchFieldError that is swallowed, which leaves only that slot at 0 while the rest still fill.
 */
package com.dalvitix.dev4.Igboaudiobible;

final class EnumSwitchMaps5
{

	/**
	 * Indexed by PlaylistMode ordinals, not ShuffleMode: SEQUENTIAL gives 1 and SHUFFLE gives 2.
	 */
	static final int $SwitchMap$com$dalvitix$dev4$Igboaudiobible$ShuffleMode[] = new int[PlaylistMode.values().length];
	/**
	 * Indexed by PlaylistStatus ordinals: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3, and
	 * any other status 0.
	 */
	static final int $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlaylistFileStatus[];
	/**
	 * Indexed by PlaybackState ordinals: Preparing 1, Stopped 2, Playing 3, Paused 4.
	 */
	static final int $SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState[];
	/**
	 * Indexed by RepeatMode ordinals: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
	 */
	static final int $SwitchMap$com$dalvitix$dev4$Igboaudiobible$RepeatMode[];

	static 
	{
		try
		{
			$SwitchMap$com$dalvitix$dev4$Igboaudiobible$ShuffleMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		}
		catch(NoSuchFieldError ignored)
		{
		}
		try
		{
			$SwitchMap$com$dalvitix$dev4$Igboaudiobible$ShuffleMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
		}
		catch(NoSuchFieldError ignored)
		{
		}
		// Sized from values(), so adding a constant only grows the array, and the new slot reads
		// 0.
		$SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlaylistFileStatus = new int[PlaylistStatus.values().length];
		try
		{
			$SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlaylistFileStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch(NoSuchFieldError ignored)
		{
		}
		try
		{
			$SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlaylistFileStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch(NoSuchFieldError ignored)
		{
		}
		try
		{
			$SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlaylistFileStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch(NoSuchFieldError ignored)
		{
		}
		$SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState = new int[PlaybackState.values().length];
		try
		{
			$SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch(NoSuchFieldError ignored)
		{
		}
		try
		{
			$SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch(NoSuchFieldError ignored)
		{
		}
		try
		{
			$SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch(NoSuchFieldError ignored)
		{
		}
		try
		{
			$SwitchMap$com$dalvitix$dev4$Igboaudiobible$PlayerState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch(NoSuchFieldError ignored)
		{
		}
		$SwitchMap$com$dalvitix$dev4$Igboaudiobible$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$dalvitix$dev4$Igboaudiobible$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch(NoSuchFieldError ignored)
		{
		}
		try
		{
			$SwitchMap$com$dalvitix$dev4$Igboaudiobible$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch(NoSuchFieldError ignored)
		{
		}
		try
		{
			$SwitchMap$com$dalvitix$dev4$Igboaudiobible$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch(NoSuchFieldError ignored)
		{
		}
	}
}
