/*
 * A soundboard variant of AudioService. It maps its own intent actions onto the shared playback
 * operations, restarts a sound that is already playing from the start, and requests audio focus on
 * the music stream. Its playback event hooks are empty, and onStartCommand returns
 * START_NOT_STICKY, so the system does not recreate the service after killing it.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

	private static final String	PLAY_ACTION	  	          = "com.dalvitix.dev4.Igboaudiobible.soundboard.action.PLAY";
	private static final String	PAUSE_ACTION	                           = "com.dalvitix.dev4.Igboaudiobible.soundboard.action.PAUSE";
	private static final String	STOP_ACTION	  	          = "com.dalvitix.dev4.Igboaudiobible.soundboard.action.STOP";
	private static final String	SKIP_ACTION	  	          = "com.dalvitix.dev4.Igboaudiobible.soundboard.action.SKIP";
	private static final String	REWIND_ACTION	                      = "com.dalvitix.dev4.Igboaudiobible.soundboard.action.REWIND";

	/**
	 * Both type getters return fixed codes for this subclass.
	 */
	@Override
	final int getMediaType () {
		return 1;
	}

	@Override
	final int getServiceType () {
		return 2;
	}

	@Override
	final void play ( Intent intent ) {
        // a sound that is already playing restarts from the beginning
        if ( this.playbackState == PlaybackState.Playing ) {
            // The seek happens only when the player supports SEEK_TO; otherwise it is skipped and
            // super.play is called unchanged.
            if ( this.player != null && this.player.supports( com.dalvitix.dev4.Igboaudiobible.PlayerCommand.SEEK_TO ) ) {
                this.player.seekTo( 0 );
            }
        }
		super.play( intent );
	}

	@Override
	final void requestAudioFocus () {
		// Focus is requested only when it is not already held. focusState changes only if the
		// request is granted, so a refusal leaves it to be tried again on the next call.
		if ( this.focusState != FocusState.Focused && this.audioFocusHelper != null ) {
			if ( this.audioFocusHelper.requestFocus(
					AudioManager.STREAM_MUSIC
					) ) {
                this.focusState = FocusState.Focused;
            }
		}
	}

	/**
	 * Each action getter returns one of the action strings that onStartCommand matches below.
	 */
	@Override
	public final String getPauseAction () {
		return SoundboardService.PAUSE_ACTION;
	}

	@Override
	public final String getPlayAction () {
		return SoundboardService.PLAY_ACTION;
	}

	@Override
	public final String getPreviousAction () {
		return SoundboardService.REWIND_ACTION;
	}

	@Override
	public final String getNextAction () {
		return SoundboardService.SKIP_ACTION;
	}

	@Override
	public final String getStopAction () {
		return SoundboardService.STOP_ACTION;
	}

	@Override
	public IBinder onBind ( Intent intent ) {
		// Binding returns a ServiceBinder that wraps this service.
		return new ServiceBinder( this );
	}

	/**
	 * The playback and source callbacks are left empty, so this service does no extra work on
	 * those events.
	 */
	@Override
	protected final void onPlaybackStarted () {
	}

	@Override
	protected final void onPlaybackPaused () {
	}

	@Override
	protected final void onPlaybackStopped () {
	}

	@Override
	protected final void onPlaybackCompleted () {
	}

	@Override
	protected final void onSourceChanged ( String url ) {
	}

	@Override
	protected final void onSourceChangedAt ( String url , long currentPosition ) {
	}

	@Override
	public void onPrepared ( MediaPlayer mp ) {
		// Once the media is prepared, the state is set to Playing and the notification is updated
		// before the player starts.
		this.setPlaybackState( PlaybackState.Playing );
		this.updateNotification( this.getTrackTitle() + " (" + this.getString( R.string.audio_notification_playing ) + ")" );
		this.startPlayer();
	}

	@Override
	public int onStartCommand ( Intent intent , int flags , int startID ) {
		if ( intent != null ) {
			final String action = intent.getAction();
			// Actions are matched one by one. The last three are matched by literal strings, and a
			// null intent or an unknown action does nothing.
			if ( this.PLAY_ACTION.equals( action ) ) {
				this.play( intent );
			} else if ( this.PAUSE_ACTION.equals( action ) ) {
				this.pause( true );
			} else if ( this.SKIP_ACTION.equals( action ) ) {
				this.skip();
			} else if ( this.STOP_ACTION.equals( action ) ) {
				this.stopPlayback();
			} else if ( this.REWIND_ACTION.equals( action ) ) {
				this.rewind();
			} else if ( "com.dalvitix.dev4.Igboaudiobible.soundboard.action.URL".equals( action ) ) {
				this.playUrl( intent );
			} else if ( "com.dalvitix.dev4.Igboaudiobible.soundboard.action.PAUSE_IF_PLAYING".equals( action ) ) {
				this.pauseIfPlaying();
			} else if ( "com.dalvitix.dev4.Igboaudiobible.soundboard.action.PLAY_IF_PAUSED".equals( action ) ) {
                this.playIfPaused( intent );
			}
		}
		// Returned for every intent, whether or not an action matched.
		return Service.START_NOT_STICKY;
	}

}
