/*
 * Runs a playlist screen for audio tracks. It lists the tracks, hands the chosen playlist and
 * track index to a bound AudioService, and mirrors the service's state in a seek bar, time labels,
 * a title line and play/pause buttons. The playlist is either built at once from resource arrays
 * or, when Playlist.isExpandable says so, loaded, expanded and saved through
 * Audio29077_PlaylistManager, whose broadcasts PlaylistManagerReceiver turns back into the
 * playlist field. AudioServiceReceiver ignores service broadcasts unless isPlayingPlaylist()
 * holds, so only this playlist's playback moves the controls. onStart binds the service and
 * registers the receivers, and onStop saves, unbinds and unregisters them; the shuffle and repeat
 * modes live in a shared preferences file and are reapplied to each playlist that arrives.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener: onCreate wires play, pause, previous, next and the
 * shuffle and repeat indicator boxes to onClick, which tells them apart by view id.
 */
public class Audio29077 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Added to each list position to turn it into a playlist index in onCreateContextMenu,
	 * onContextItemSelected and onListItemClick.
	 */
	private int listOffset;
	boolean blinkVisible = false;
	private static boolean sUseDefaultPlaylist = true;

	/**
	 * Static, so every instance of this activity shares it; onCreate asks it whether the action
	 * bar shows home-as-up for the "list" screen.
	 */
	private static HomeAsUpPolicy helper = new HomeAsUpPolicy();

	/**
	 * -1 means the theme is not resolved yet; onCreate fills it once from ActionBarHelper, and the
	 * share text and action bar updates reuse it.
	 */
	int themeId = -1;

	/**
	 * The playlist shown in the list. It can differ from the service's playlist, and
	 * isPlayingPlaylist() compares the two with isSamePlaylist to decide whether service events
	 * and controls apply here.
	 */
	Playlist playlist;

	/**
	 * Stays -1 until the end of onCreate, and stays -1 there too when the window manager gives no
	 * default display.
	 */
	private int displayRotation = -1;

	/**
	 * Used by onPrepareDialog to post the track-info failure and error runnables, so they run
	 * after the dialog preparation has returned.
	 */
	private final Handler handler = new Handler();

	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * The item whose track info is being looked up. The context menu sets it before showing the
	 * progress dialog. It is saved as "GettingTrackInfo" so a lookup survives recreation, and it
	 * is cleared on destroy and when an asset cannot be opened.
	 */
	AudioItem pendingTrackItem;

	/**
	 * The inflated track-info dialog view and the text fields it shows. onPrepareDialog fills the
	 * dialog from these strings and hides any section whose string is null or empty. All six
	 * strings are saved and restored through the instance state bundle.
	 */
	View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Vertical scroll of the track-info scroll view. It is captured only while the dialog is
	 * showing, restored from "TrackInfoScrollY" with 0 as the default, and reapplied by a posted
	 * runnable once the description is laid out.
	 */
	int trackInfoScrollY;

	/**
	 * Looked up lazily by setTrackTitle. onStop and playTrack set it back to null, and
	 * updateSeekBar takes null as the cue to refetch the now-playing text from the service.
	 */
	private TextView trackTitleView;
	TextView currentTimeView;
	private TextView totalTimeView;

	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Looked up again on each updateSeekBar call and set to null in onStop, so broadcast handlers
	 * check it for null or look it up again before use.
	 */
	SeekBar seekBar;

	/**
	 * The last text passed to setTrackTitle, kept even when the title view is missing. It is saved
	 * as "StatusText", and the stop handling compares it with the no_track string to decide
	 * whether the title is blanked.
	 */
	String statusText;

	/**
	 * Null until the service connection supplies it and set back to null in onDestroy; the code
	 * here checks it for null, directly or through isPlayingPlaylist(), before each use.
	 */
	AudioService audioService;
	/**
	 * The same connection object is used by both bindService calls and by unbindService in onStop;
	 * unbinding needs the instance that was bound.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection4(Audio29077.this);
	/**
	 * bindPending is set as soon as bindService is requested, so onStart and playTrack do not bind
	 * twice before the connection arrives. onStop unbinds when either flag is set and then clears
	 * both.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	/**
	 * These receivers are created and registered in onStart only while null, and are unregistered
	 * and set back to null in onStop, so each registration is matched by one unregistration.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * A single Toast is created on first use and reused, so a quick run of messages replaces the
	 * shown text instead of queueing one toast per message.
	 */
	private Toast statusToast = null;
	/**
	 * These flags both decide which items onCreateContextMenu adds and gate the matching actions
	 * again in onContextItemSelected. Ringtone, notification and alarm start off; share starts on.
	 */
	private boolean ringtoneMenuEnabled = false;

	private boolean notificationMenuEnabled = false;

	private boolean alarmMenuEnabled = false;

	private boolean shareMenuEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of attaching a share provider
	 * to it.
	 */
	private boolean shareInOptionsMenu = true;
	/**
	 * Non-null only after onCreateOptionsMenu has kept the refresh item. The refresh spinner is
	 * shown by giving this item a progress action view and hidden by clearing that view.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * When true, updateListView starts track 0 if the service is stopped, or if it is paused on a
	 * different playlist. The flag is then cleared so this happens at most once per request.
	 */
	boolean restoreSelectionPending;
	/**
	 * Records a spinner request made before the refresh menu item exists. onCreateOptionsMenu
	 * replays it, and it is saved as "StartProgressWhenActionReady".
	 */
	private boolean refreshInProgress;
	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * needRefreshAction decides whether the refresh menu item is kept. playlistIsExpandable marks
	 * playlists handled by the playlist manager. Both are saved in the instance state so
	 * recreation does not have to recompute them while a load is running.
	 */
	private boolean needRefreshAction;
	private boolean playlistIsExpandable;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheRefreshTaskAlt loadTask;
	/**
	 * List view state read from the bundle in onRestoreInstanceState and applied once in onResume,
	 * then cleared so a later resume does not jump back to it.
	 */
	private Parcelable listState;
	/**
	 * True while the track-info dialog is shown. It is saved across recreation, and in onCreate it
	 * makes the playlist load with a max age of 0 instead of one day.
	 */
	boolean showingTrackInfo;
	/**
	 * The running info lookup, cancelled with interruption in onDestroy. It is cleared when an
	 * asset file cannot be opened.
	 */
	TrackInfoTask3 trackInfoTask;
	CacheStore pendingPlaylistTask;
	private ServiceConnection cacheConnection = new CacheServiceConnection13(Audio29077.this);
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;

	/**
	 * Started when playback pauses. On Preparing, Playing and Stopped it is stopped and
	 * currentTimeView is made visible again, so the time label is not left hidden by the blink
	 * runnable.
	 */
	ProgressTimer timeUpdater = new ProgressTimer(new BlinkRunnable7(Audio29077.this));
	/**
	 * Posted on the seek bar 1000 ms after updateSeekBar finds the service playing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable8(Audio29077.this);

	/**
	 * Only drags by the user seek the service. The setProgress calls made from broadcasts and from
	 * updateSeekBar arrive with fromUser false, so they do not loop back into seekTo.
	 * updateSeekBar attaches a fresh instance on each call.
	 */
	private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
				if (audioService != null) audioService.seekTo(progress);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	}
	
	/**
	 * Applies the playlist manager's results: a loaded or expanded playlist replaces the playlist
	 * field, a missing saved playlist triggers an expansion, and an expansion error hides the
	 * refresh spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		public PlaylistManagerReceiver() {
			super();
		}

		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			
			final String action = paramIntent.getAction();

			if ("com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

				// Computed before the playlist field is replaced, so it compares the service's
				// playlist with the old local one. It is true when the service has no playlist or
				// holds this same playlist, and only then is the service switched to the new one
				// below.
				final boolean updateServicePlaylist = audioService != null &&
						(audioService.getPlaylist() == null ||
								audioService.getPlaylist().isSamePlaylist(playlist));
						// The stored modes are read before the swap and applied to the new
						// playlist, so the user's shuffle and repeat choices win over whatever the
						// loaded playlist carried.
						final RepeatMode repeatMode2 = getRepeatMode();
						final PlaylistMode playlistMode = getPlaylistMode();

						// The manager's static holder supplies the playlist. When it is null,
						// nothing in the activity changes.
						final Playlist newPlaylist = Audio29077_PlaylistManager.getCurrentPlaylist();
						if (newPlaylist != null) {
							playlist = newPlaylist;
							playlist.setRepeatMode(repeatMode2);
							playlist.setPlaylistMode(playlistMode);

							// The playlist field already holds newPlaylist at this point, so
							// adjustPlaylists compares the service's playlist with the new one.
							adjustPlaylists(newPlaylist);

							updateListView(getListView());

							updateShuffleIndicator(getPlaylistMode());
							updateRepeatIndicator(getRepeatMode());

							// Only the loaded branch saves here; the expanded branch relies on the
							// SAVE_AFTER_EXPANDING extra that expandPlaylist passes to the
							// manager.
							savePlaylist();

							if (updateServicePlaylist) {
								audioService.setPlaylist(playlist);
								audioService.setPlayerType(0);
							}

							updateSeekBar();

							// When the service is paused on this playlist, the blinking time
							// display is started again, because the list and seek bar were just
							// rebuilt.
							if (audioService != null && isPlayingPlaylist()) {
								final PlaybackState playbackState = audioService.getState();
								if (playbackState == PlaybackState.Paused) {
									if (timeUpdater != null) timeUpdater.start();
								}
							}
						}

			} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

				// No saved playlist could be used, so the playlist is rebuilt from the resource
				// arrays through the manager.
				expandPlaylist();

			} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

				final boolean updateServicePlaylist = audioService != null &&
						(audioService.getPlaylist() == null ||
								audioService.getPlaylist().isSamePlaylist(playlist));
						final RepeatMode repeatMode2 = getRepeatMode();
						final PlaylistMode playlistMode = getPlaylistMode();

						final Playlist newPlaylist = Audio29077_PlaylistManager.getCurrentPlaylist();
						if (newPlaylist != null) {
							playlist = newPlaylist;
							playlist.setRepeatMode(repeatMode2);
							playlist.setPlaylistMode(playlistMode);

							adjustPlaylists(newPlaylist);

							updateListView(getListView());

							updateShuffleIndicator(getPlaylistMode());
							updateRepeatIndicator(getRepeatMode());

							if (updateServicePlaylist) {
								audioService.setPlaylist(playlist);
								audioService.setPlayerType(0);
							}
						}

						// Runs whether or not the holder had a playlist, so a finished expansion
						// always clears the spinner.
						hideRefreshProgress();

			} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			} else if ("com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status extra must be a PlaylistStatus constant name, since valueOf throws
				// IllegalArgumentException for any other string. Only ERROR_EXPANDING has an
				// effect, which is hiding the spinner.
				final String statusText = paramIntent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
				if (statusText != null) {
					final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch (status) {
					case ERROR_EXPANDING:
						hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}

		}
	}

	/**
	 * Registered in onStart for the ringtone service's two result actions, so they are delivered
	 * to this activity only between onStart and onStop.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		public SetRingtoneReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET".equals(action)) {

			} else if ("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR".equals(action)) {

			}
		}
	}

	/**
	 * Turns the audio service's broadcasts into UI changes: playback state, seek position,
	 * now-playing text and error messages.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		public AudioServiceReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// Every broadcast is dropped unless the service is playing this activity's playlist,
			// so another playlist's playback does not move these controls.
			final boolean playingPlaylist = isPlayingPlaylist();
			if (!playingPlaylist) return;

			if ("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED".equals(action)) {
				final String stateText = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE");
				intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
				// The state extra must name a PlaybackState constant. valueOf throws
				// IllegalArgumentException for other names and NullPointerException when the extra
				// is missing.
				final PlaybackState state = PlaybackState.valueOf(stateText);

				switch (state) {
				// A track is starting, so the title comes from the service, the pause button is
				// shown and the position is reset to 0 and "0:00" before any position broadcast
				// arrives.
				case Preparing:
					if (audioService != null) setTrackTitle(audioService.getNowPlayingText());
					updatePlayPauseButtons(true);

					if (currentTimeView != null && timeUpdater != null) {
						timeUpdater.stop();
						currentTimeView.setVisibility(View.VISIBLE);
					}

					if (seekBar != null) seekBar.setProgress(0);
					setCurrentTime("0:00");
					break;
				case Playing:
					updateSeekBar();
					updatePlayPauseButtons(true);

					if (currentTimeView != null && timeUpdater != null) {
						timeUpdater.stop();
						currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					updatePlayPauseButtons(false);
					if (timeUpdater != null) timeUpdater.start();
					break;
				// onStop may have set seekBar to null, so it is looked up again here before being
				// reset to the start.
				case Stopped:

					if (seekBar == null) {
						seekBar = (SeekBar) findViewById(R.id.seekbar);
					}
					if (seekBar != null) seekBar.setProgress(0);
					setCurrentTime("0:00");

					updatePlayPauseButtons(false);

					if (currentTimeView != null && timeUpdater != null) {
						timeUpdater.stop();
						currentTimeView.setVisibility(View.VISIBLE);
					}

					// On stop the title is blanked unless it already shows the no_track text. For
					// example, "Track 3" becomes "", while the no_track text stays as it is.
					if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;
				default:
					break;
				}

				// The rows are redrawn so each list row reflects the new playback state.
				final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
				if (listAdapter != null) listAdapter.notifyDataSetChanged();

			} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED".equals(action)) {

				if (seekBar != null) {
					// One value drives both the seek bar and the current-time label; the bar's
					// maximum is the service duration set in updateSeekBar. When the seek bar is
					// null, the label is not updated either.
					final int progress = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION", 0);
					seekBar.setProgress(progress);
					setCurrentTime(TimeFormatter.format(progress));
				}
			} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

				String nowPlaying = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT");
				// Null or empty text shows no_track. Non-empty text becomes "" when the service is
				// stopped and the title is not no_track, which keeps a stopped player from showing
				// a stale track name.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = getString(R.string.no_track);
				} else if (
						audioService != null && audioService.getState() == PlaybackState.Stopped
						&& statusText != null && !statusText.equals(getString(R.string.no_track))) {
					nowPlaying = "";
				}
				setTrackTitle(nowPlaying);

			} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR".equals(action)) {

				// An error message replaces the title; a broadcast without a message leaves the
				// title unchanged.
				final String message = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE");

				if (message != null) {
					setTrackTitle(message);
				}

			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	
	/**
	 * Builds the share text from the track's title, then the non-empty artist, album and year in
	 * parentheses. For example title "T", no artist, album "G" and year "H" give "T (G, H)". When
	 * hasShareableUri() holds, the URI is appended after a space. With an empty title the text is
	 * the URI, or empty. A null track
	 * yields empty text. A non-empty result is wrapped in the listening_to string.
	 */
	private String describeTrack(AudioItem track) {
		String text = "";
		if (track != null) {
			text = track.getTitle();
			if (text != null && text.length() > 0) {
				final String album = track.getArtist();
				final String artist = track.getAlbum();
				final String shoutcast = track.getYear();
				final boolean albumAvail = album != null && album.length() > 0;
				final boolean artistAvail = artist != null && artist.length() > 0;
				final boolean shoutcastAvail = shoutcast != null && shoutcast.length() > 0;
				if (albumAvail || artistAvail || shoutcastAvail) {
					text += " (";
					if (albumAvail) {
						text += album;
						if (artistAvail) text += ", " + artist;
						if (shoutcastAvail) text += ", " + shoutcast;
					} else if (artistAvail) {
						text += artist;
						if (shoutcastAvail) text += ", " + shoutcast;
					} else if (shoutcastAvail) {
						text += shoutcast;
					}
					text += ")";
				}
				if (track.hasShareableUri()) {
					if (text.length() > 0) text += " ";
					text += track.getUri();
				}
			} else {
				final String uriText = track.getUri();
				if (uriText != null && uriText.length() > 0) {
					text = track.getUri();
				} else {
					text = "";
				}
			}
		}
		return text.length() > 0 ? getString(R.string.listening_to, text) : "";
	}
	
	/**
	 * Checks run in this order: external storage mounted, playlist present, trackIndex valid,
	 * track not a live stream, and a phone device for TYPE_RINGTONE. Each failure shows a toast and
	 * returns before the service is started.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {

		// Compares with "mounted", the value of Environment.MEDIA_MOUNTED; any other storage state
		// stops here.
		final boolean externalStorageAvailable = "mounted".equals(Environment.getExternalStorageState());
		if (!externalStorageAvailable) {
			Toast.makeText(Audio29077.this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist == null) { 
			Toast.makeText(Audio29077.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		AudioItem track = playlist.isValidIndex(trackIndex) ?
				playlist.getItem(trackIndex) : null;
				if (track == null) {
					Toast.makeText(Audio29077.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					return;
				}

				if (track.getTrackType().isLiveStream()) {
					Toast.makeText(Audio29077.this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					return;
				}

				if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(Audio29077.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					return;
				}

				// The track travels as an Intent extra together with the playlist folder and the
				// RingtoneManager type, so AudioItem must be storable in an Intent.
				final Intent intent = new Intent(Audio29077.this, SetRingtoneService.class);
				intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM", track);
				intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

				startService(intent);
	}

	/**
	 * Maps the three RingtoneManager types to display names for toasts. Any other value throws
	 * IllegalArgumentException, and the callers here only pass those three types.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist. maxAgeMillis is one day
	 * (86,400,000 ms) or 0 from onCreate and one day from onRestart. The receiver registered in
	 * onStart handles the LOADED and NOT_LOADED answers.
	 */
	private void loadPlaylist(long maxAgeMillis) {

		final Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.action.LOAD", null, Audio29077.this, Audio29077_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29077_playlist.json");
		intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * The first call creates the adapter and later calls only swap in the current playlist. The
	 * scroll position stored by saveListPosition in the activity's private preferences is then
	 * restored, with row 0 and offset 0 when nothing was stored.
	 */
	private void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(Audio29077.this, playlist, R.layout.audio_list_row_audio29077));
			} else {
				final PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				final int firstVisiblePosition = preferences.getInt("listIndex", 0);
				final int firstVisiblePixelOffset = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(firstVisiblePosition, firstVisiblePixelOffset);
			}

			// Acts only when a restore was requested and both the playlist and the service exist.
			// A playing service is left alone; a stopped one starts track 0, and a paused one
			// starts track 0 only when it is on another playlist.
			if (restoreSelectionPending && playlist != null && audioService != null) {
				final Playlist currentPlaylist = audioService.getPlaylist();
				final boolean lastPlaylist = playlist.isSamePlaylist(currentPlaylist);
				if (audioService.isStopped()) {
					playTrack(0);
				} else if (audioService.isPaused()) {
					if (!lastPlaylist) {
						playTrack(0);
					}
				}

				restoreSelectionPending = false;
			}
		}
	}

	/**
	 * SEQUENTIAL and any unlisted mode both show the "off" icon. A null mode would throw in the
	 * switch, and getPlaylistMode does not return null.
	 */
	void updateShuffleIndicator(PlaylistMode playlistMode) {

		final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);

		if (shuffleIndicator != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}

	}

	private void setPlaylistMode(PlaylistMode playlistMode, String message) {

		// The mode is applied to both the local playlist and the service's playlist. shuffle() runs
		// on the local one for SHUFFLE.
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		final Playlist currentPlaylist = audioService != null ?
				audioService.getPlaylist() : null;
				if (currentPlaylist != null) {
					currentPlaylist.setPlaylistMode(playlistMode);
					if (playlistMode == PlaylistMode.SHUFFLE) {
						// The service's playlist is shuffled only when there is no local playlist
						// or hasSameOrder(playlist) is false.
						if (playlist != null ? !currentPlaylist.hasSameOrder(playlist) : true) {
							currentPlaylist.shuffle();
						}
					}
				}

				updateShuffleIndicator(playlistMode);

				// The mode is persisted under PLAYLIST_MODE. getPlaylistMode reads it back, so
				// this stored value is what the next shuffle toggle in onClick flips.
				final SharedPreferences preferences = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", Context.MODE_PRIVATE);
				if (preferences != null) {
					final SharedPreferences.Editor saveSettings = preferences.edit();
					if (saveSettings != null) {
						saveSettings.putString("PLAYLIST_MODE", playlistMode.name());
						// commit() writes synchronously, so a getPlaylistMode call right after
						// this returns the new value.
						saveSettings.commit();
					}	
				}

				if (message != null && message.length() > 0) {
					showToast(message);
				}
	}

	void updateRepeatIndicator(RepeatMode repeatMode) {
		final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);

		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}

	}

	/**
	 * Unlike shuffle, the repeat mode is given to the service itself through setRepeatMode, then
	 * to the local playlist and persisted under REPEAT_MODE for getRepeatMode and the repeat
	 * toggle.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {

		if (audioService != null) { 
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		final SharedPreferences preferences = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor saveSettings = preferences.edit();
			if (saveSettings != null) {
				saveSettings.putString("REPEAT_MODE", repeatMode.name());
				saveSettings.commit();
			}	
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Null or empty messages are ignored. Otherwise the shared toast's text is replaced and it is
	 * shown again.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	// Whether a downloaded copy of the given track exists in the audio cache.
	boolean isDownloaded(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	private void adjustPlaylists(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			final Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				// Comparison setup runs before isIdentical. When the service's playlist is
				// identical to the local one, no index work is done and only the playback state is
				// copied.
				Playlist.prepareComparison();
				final boolean servicePlaylistUnchanged = currentPlaylist.isIdentical(playlist);
				if (!servicePlaylistUnchanged) {
					final boolean currentPlaylistIsOld = currentPlaylist.isSamePlaylist(newPlaylist);
					// When the service holds a different playlist, this returns early, so the
					// other playlist keeps playing and newPlaylist is not handed to the service.
					if (!currentPlaylistIsOld) {
						return;
					}
					// The index starts at the service playlist's current index. If that is -1, or
					// its item does not match the service's current item under AudioItem.isSame,
					// newPlaylist is searched by the item, then by the item's URI. If the current
					// item is null the index is -1.
					int index = currentPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(currentPlaylist.getItem(index), audioService.getCurrentItem())) {
						final AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							index = newPlaylist.indexOf(currentTrack);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							index = -1;
						}
					}
					// Example: the service is at index 3, but the item there is not its current
					// item, and that item sits at 5 in newPlaylist, so newPlaylist moves to 5. If
					// neither search finds it, the index is -1, fails isValidIndex, and
					// newPlaylist keeps its own index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}

			// Reached when the service had no playlist, held an identical one, or held the same
			// playlist and was re-indexed. newPlaylist then replaces the service's playlist.
			audioService.setPlaylist(newPlaylist);
			audioService.setPlayerType(0);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The music controls come from a ViewStub. NO_ID makes the inflated root keep its own
		// layout id; when inflation yields nothing, the stub is hidden.
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			final View customView = stub.inflate();
			if (customView == null) {
				stub.setVisibility(View.GONE);
			} else {
				final TextView title = (TextView) customView.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// The title color is parsed from a fixed string; if ColorParser rejects it
						// with IllegalArgumentException, the layout's color stays.
						final String titleColor = "#bebebe";
						title.setTextColor(ColorParser.parse(titleColor));
					} catch (IllegalArgumentException e) {
						/* no color */
					}
				}
			}
		}

		// The buttons are cached in fields because updatePlayPauseButtons toggles their visibility
		// later. Each click ends in onClick.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		final View shuffleWidget = findViewById(R.id.indicator_shuffle_box);
		if (shuffleWidget != null) {
			shuffleWidget.setOnClickListener(this);
		}
		final View repeatWidget = findViewById(R.id.indicator_repeat_box);
		if (repeatWidget != null) {
			repeatWidget.setOnClickListener(this);
		}

		Analytics.init((Context) this);

		// Resolved only while still -1, so a theme id already set on this instance is kept.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId((Context) this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			final boolean showUpAsHome = helper.shouldUseHomeAsUp(this, "list");
			ActionBarHelper.setupActionBar(actionBar, false, showUpAsHome);
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio29077_background_image);
		}
		
		// Track info is being restored when a lookup was pending or the dialog was open. Either
		// case makes the playlist load below use max age 0.
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = pendingTrackItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// Restores the spinner request and the menu flags, so the refresh item and its spinner
			// come back once the options menu is created.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable"); 
		} else {
			restoringTrackInfo = false;
		}

		restoreSelectionPending = false;

		// When the manager is already loading or expanding, no new load is started. The flags are
		// computed only on a fresh start, and the spinner is shown if an expansion is in progress.
		final boolean playlistLoading = Audio29077_PlaylistManager.isLoadingOrExpanding(this);
		if (!playlistLoading) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio29077_track_types, R.array.Audio29077_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// Expandable playlists load asynchronously with a one-day max age, 24*60*60*1000 =
				// 86,400,000 ms, or 0 while track info is being restored. The list fills when the
				// manager broadcasts back.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 24 * 60 * 60 * 1000L : 0L);
			} else {
				// A non-expandable playlist is built synchronously from the resource arrays with
				// the stored modes, so the list can be shown at once.
				playlist = new PlaylistBuilder(Audio29077.this)
				.setId("Audio29077/playlist_269580_214224_29077")
				.setTracks(Audio29077.this, R.array.Audio29077_track_files, R.array.Audio29077_track_titles, R.array.Audio29077_track_descriptions, R.array.Audio29077_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName())
				.build();
				updateListView(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio29077_track_types, R.array.Audio29077_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			final boolean playlistExpanding = Audio29077_PlaylistManager.isExpanding(Audio29077.this);
			if (playlistExpanding) {
				showRefreshProgress();
			}
		}

		// The hardware volume keys then adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ThemeApplier.apply(this);

		final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) displayRotation = display.getRotation();

	}

	/**
	 * The stored REPEAT_MODE name is used, with OFF when none is stored; a stored name that is not
	 * a RepeatMode constant makes valueOf throw. The playlist, then the service, are consulted
	 * only when no preferences object is available.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		final SharedPreferences preferences = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the default when nothing
	 * is stored.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		final SharedPreferences preferences = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			playlistMode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * True when there is no TelephonyManager or the phone type is anything but PHONE_TYPE_NONE, so
	 * only devices that report no phone radio count as non-phones.
	 */
	private boolean isPhoneDevice() {
		final TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * With no refresh item yet, the request is only remembered in refreshInProgress for
	 * onCreateOptionsMenu to replay. Once the spinner is on the item, the flag is cleared.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Content comes from the service when isPrepared() holds, otherwise from the playlist's
	 * selected item when the current index is not -1. If both are empty, it falls back to the app
	 * name from ActionBarHelper.
	 */
	private Intent createShareIntent() {
		String content = "";
		if (audioService != null && audioService.isPrepared()) {
			final String title = audioService.getNowPlayingText();
			// The no_track placeholder is not shared as a title; only a shareable URI is appended
			// after it.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				content = getString(R.string.listening_to, title);
			}
			final AudioItem streamItem = audioService.getCurrentItem();
			if (streamItem != null && streamItem.hasShareableUri()) {
				if (content.length() > 0) content += " ";
				content += streamItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			final AudioItem selectedItem = playlist.getCurrentItem();
			content = describeTrack(selectedItem);
		}
		if (content.length() == 0) {
			content = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The local playlist is handed to the service first, so the TRACK_INDEX extra
					// refers to it. The index is the playlist's current index, or 0 when there is
					// no playlist.
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(0);
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
					startService(intent);
					Analytics.trackEvent("Audio", "Play", "Audio29077");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is on this playlist, the service changes the track. Otherwise
				// only the local selection moves and the rows are redrawn; with no playlist, an
				// error toast is shown.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) listAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					final BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) listAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The toggle reads the persisted mode, not the playlist, so it works before a
				// playlist exists.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap advances the repeat mode in the cycle OFF, ONE_TRACK, ALL_TRACKS and
				// back to OFF, with a toast naming the new mode.
				switch (getRepeatMode()) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {

		ActivityTracker.onDestroy(this);

		super.onDestroy();

		// A running info lookup is cancelled with interruption, and the service reference and
		// background drawables are dropped so they are not held after the activity is destroyed.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackItem = null;

		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onPause() {

		ActivityTracker.onPause(this);

		super.onPause();

		// The scroll position is stored on every pause, so updateListView can restore it when the
		// activity comes back.
		saveListPosition();

		retainingConfig = false;
	}

	/**
	 * Stores the first visible row and the top of its view, 0 when the list has no children.
	 * Example: row 12 scrolled up by 30 pixels stores listIndex 12 and listTop -30, and
	 * setSelectionFromTop(12, -30) brings back the same view.
	 */
	private void saveListPosition() {
		final int firstVisiblePosition = getListView().getFirstVisiblePosition();
		final View c = getListView().getChildAt(0);
		final int offset = c == null ? 0 : c.getTop();
		final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor edit = preferences.edit();
			if (edit != null) {
				edit.putInt("listIndex", firstVisiblePosition);
				edit.putInt("listTop", offset);
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlaybackState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only held here; onResume applies it once the list is ready.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless the manager reports that it is already
		// saving or expanding.
		if (playlistIsExpandable && !Audio29077_PlaylistManager.isSavingOrExpanding(Audio29077.this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinds also when the bind is only pending, so a requested connection is released; both
		// flags are then cleared for the next onStart.
		if (serviceBound || bindPending) {
			unbindService(playerConnection);
			serviceBound = false;
			bindPending = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The cached title view and seek bar are dropped, so they are looked up again after a
		// restart.
		trackTitleView = null;

		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.onStop(this);

		Analytics.stop(this);
	}

	/**
	 * The playlist goes to the manager through its static holder, which is set before the SAVE
	 * intent starts the service.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.action.SAVE", null, this, Audio29077_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29077_playlist.json");
		Audio29077_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Safe to call before the menu exists: it only clears the flag, so no spinner is replayed
	 * later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Builds a playlist with id and modes but no tracks and registers it with the manager. The
	 * resource array ids are sent as extras, so the manager fills in the tracks and, through
	 * SAVE_AFTER_EXPANDING, saves the result.
	 */
	final void expandPlaylist() {

		final Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio29077_PlaylistManager.class);

		final Playlist newPlaylist = new PlaylistBuilder(Audio29077.this)
		.setId("Audio29077/playlist_269580_214224_29077")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setActivityClassName(getClass().getName())
		.build();

		// If the builder returns null, a toast is shown and the list is refreshed with the
		// existing playlist instead.
		if (newPlaylist != null) {
			Audio29077_PlaylistManager.setCurrentPlaylist(newPlaylist);

			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio29077_track_files);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio29077_track_titles);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio29077_track_descriptions);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio29077_track_types);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29077_playlist.json");
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(Audio29077.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is recorded only while the track-info dialog is open; otherwise the
		// last recorded value is not written.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share intent is built when the menu is created, from the service's now-playing data
		// or the selected track.
		if (shareInOptionsMenu) {
			final MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				final ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.inflateCommonMenu(inflater, menu);

		// The refresh item is kept only for expandable playlists; a spinner requested before the
		// menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		final MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			final SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
			if (shuffleMenu != null) {
				// Checks the shuffle submenu entry that matches the stored mode, so the radio
				// state follows changes made through the indicator boxes.
				final MenuItem menuItem = shuffleMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (menuItem != null) menuItem.setChecked(true);
			}
		}

		final MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			final SubMenu repeatMenu = repeatMenuItem.getSubMenu();
			if (repeatMenu != null) {
				int repeatItemId;
				switch (getRepeatMode()) {
				case OFF:
					repeatItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatItemId = R.id.repeat_mode_all;
					break;
				default:
					repeatItemId = R.id.repeat_mode_off;
					break;
				}
				final MenuItem menuItem = repeatMenu.findItem(repeatItemId);
				if (menuItem != null) menuItem.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		final int itemId = item.getItemId();
		// Items this switch leaves unhandled go on to ActionBarHelper and then to the superclass.
		// The shuffle items set the mode but leave result false, so they continue down that chain
		// too.
		switch (itemId) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, Audio29077.this, audioService.getClass()));
			}
			result = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();

			Analytics.trackEvent("Audio", "Refresh", "Audio29077");
			Analytics.logEvent("Audio", "Refresh", null);

			result = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// The repeat items act only when a playlist exists; otherwise they also fall through
			// to the helper.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(Audio29077.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		default:
			break;
		}
		if (!result) {
			result = ActionBarHelper.handleMenuItem(this, item);
		}
		if (!result) {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast holds because onCreate registered the list view for context menus. The menu
		// item id carries the list position, and onContextItemSelected adds listOffset back to it.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(position)) {
			final AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneMenuEnabled) {
				if (isPhoneDevice()) {
					menu.add(MENU_GROUP_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);

				}
			}
			if (notificationMenuEnabled) {
				menu.add(MENU_GROUP_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(MENU_GROUP_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Group ids tell onContextItemSelected which action a context item runs, while the item id
	 * carries the list position of the row.
	 */
	private static final int MENU_GROUP_SET_RINGTONE = 1;

	private static final int MENU_GROUP_SET_NOTIFICATION = 2;
	
	private static final int MENU_GROUP_SET_ALARM = 3;
	
	private static final int MENU_GROUP_SHARE = 4;
	
	private static final int MENU_GROUP_TRACK_INFO = 6;
	
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	
	private static final int MENU_GROUP_DOWNLOAD_ONLY = 12;

	private static final int MENU_GROUP_REMOVE_OFFLINE = 13;
	
	private static final int MENU_GROUP_PLAY = 14;
	
	private static final int MENU_GROUP_RESUME_WHERE_LEFT_OFF = 15;
	
	private static final int MENU_GROUP_PAUSE = 16;
	
	private static final int MENU_GROUP_STOP = 17;
	
	private static final int MENU_GROUP_CLEAR_POSITION = 18;
	
	private static final int MENU_GROUP_DELETE_OFFLINE = 19;
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;

		final int menuPosition = item.getItemId();
		// An item id of -1 carries no list position, so it goes to the superclass.
		if (menuPosition != -1) {
			final int selectedIndex = menuPosition + listOffset;
			AudioItem selectedItem;
			switch (item.getGroupId()) {
			case MENU_GROUP_SET_RINGTONE:
				if (ringtoneMenuEnabled) setAsRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
				result = true;
				break;
			case MENU_GROUP_SET_NOTIFICATION:
				if (notificationMenuEnabled) setAsRingtone(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
				result = true;
				break;
			case MENU_GROUP_SET_ALARM:
				if (alarmMenuEnabled) setAsRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
				result = true;
				break;
			case MENU_GROUP_SHARE:
				if (shareMenuEnabled) {
					String shareText;
					final Intent shareIntent;
					if (playlist != null) {
						selectedItem = playlist.getItem(selectedIndex);
						if (selectedItem != null) {
							shareText = describeTrack(selectedItem);
							if (shareText.length() == 0) {
								final String defaultShareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
								shareText = defaultShareText;
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(Audio29077.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
					} else {
						Toast.makeText(Audio29077.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						shareIntent = null;
					}
					if (shareIntent != null) startActivity(shareIntent);
				}
				result = true;
				break;
			// Only records the item and shows the progress dialog; onPrepareDialog starts the
			// actual lookup.
			case MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					selectedItem = playlist.getItem(selectedIndex);
					if (selectedItem != null) {
						selectedItem.getTrackType().isLiveStream();
						pendingTrackItem = selectedItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				result = true;
				break;
			case MENU_GROUP_REMOVE_OFFLINE:
				if (playlist != null && audioCacheService != null) {
					selectedItem = playlist.getItem(selectedIndex);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				result = true;
				break;
			// Play and resume both go through playTrack with the selected index.
			case MENU_GROUP_PLAY:
				playTrack(selectedIndex);

				Analytics.trackEvent("Audio", "Play", "Audio29077");

				result = true;
				break;
			case MENU_GROUP_RESUME_WHERE_LEFT_OFF:
				playTrack(selectedIndex);

				Analytics.trackEvent("Audio", "Play", "Audio29077");

				result = true;
				break;
			case MENU_GROUP_PAUSE:
				if (audioService != null && playlist != null) {
					// Pause, stop and clear act on the service only when
					// playlist.isSamePlaylist(audioService.getPlaylist()) and
					// playlist.isCurrentIndex(selectedIndex) both hold.
					final boolean playingTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex);
					if (playingTrack) {
						audioService.setPlayerType(0);
						audioService.setResumePending(false);
						final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				result = true;
				break;
			case MENU_GROUP_STOP:
				if (audioService != null && playlist != null) {
					final boolean playingTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex);
					if (playingTrack) {
						audioService.setPlayerType(0);
						audioService.setResumePending(false);
						final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
				}
				result = true;
				break;
			// Resets the stored progress of the item to 0. When the item is the service's current
			// track, the service also seeks to 0; the rows are redrawn only if something was
			// reset.
			case MENU_GROUP_CLEAR_POSITION:
				if (audioService != null && playlist != null) {
					boolean edited = false;
					final boolean playingTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedIndex);
					if (playingTrack) {
						audioService.setPlayerType(0);
						audioService.setResumePending(false);
						audioService.seekTo(0);
						if (audioCacheService != null) audioCacheService.setProgress(playlist.getItemUri(selectedIndex), 0);
						edited = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(selectedIndex), 0);
						edited = true;
					}
					if (edited) {
						final BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) listAdapter.notifyDataSetChanged();
					}
				}
				result = true;
				break;
			// A bound cache service deletes the item directly; otherwise a DELETE intent starts
			// the cache service with the item's URI.
			case MENU_GROUP_DELETE_OFFLINE:
				if (playlist != null) {
					selectedItem = playlist.getItem(selectedIndex);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteAudio(selectedItem.getUri());
						} else {
							final Intent deleteIntent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", selectedItem.getUri());
							startService(deleteIntent);
						}
					}
				}
				result = true;
				break;
			case MENU_GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					selectedItem = playlist.getItem(selectedIndex);
					// Downloads start only for downloadable items that are not live streams. A
					// bound cache service is called directly; otherwise an intent starts it with
					// the AUTOPLAY extra.
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadAudio(selectedItem.getUri(), false, true);
						} else {
							final Intent downloadIntent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", selectedItem.getUri());
							downloadIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}

						Analytics.trackEvent("Audio", "Play", "Audio29077");
					}
				}
				result = true;
				break;
			case MENU_GROUP_DOWNLOAD_ONLY:
				if (playlist != null) {
					selectedItem = playlist.getItem(selectedIndex);
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							// Same as download-and-play, but with autoplay off, passed both as the
							// call's last argument and as the AUTOPLAY extra.
							audioCacheService.downloadAudio(selectedItem.getUri(), false, false);
						} else {
							final Intent downloadIntent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", selectedItem.getUri());
							downloadIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				result = true;
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long idElement) {
		final int selectedIndex = listOffset + position;
		// Negative indices are skipped; any other index is played and the click is passed on to
		// the superclass.
		if (selectedIndex >= 0) {
			playTrack(selectedIndex);
			Analytics.trackEvent("Audio", "Play", "Audio29077");	
		}
		super.onListItemClick(listView, view, position, idElement);
	}

	private void updatePlayPauseButtons(boolean playing) {

		// Exactly one of the two buttons is visible. Pause shows only when the service is playing
		// and it holds this activity's playlist.
		final boolean on = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(on ? View.GONE
					: View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(on ? View.VISIBLE
					: View.GONE);
		}
	}

	void playTrack(int selectedIndex) {
		if (playlist != null) {
			// The index is written to the playlist before the item is fetched, even when no item
			// comes back.
			playlist.setCurrentIndex(selectedIndex);
		}
		// The item comes from the list adapter, so the adapter must already be set by
		// updateListView; a null adapter here would throw.
		final AudioItem selectedItem = (AudioItem) getListAdapter().getItem(selectedIndex);
		if (selectedItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(0);
				audioService.setResumePending(false);
				final Intent intent = new Intent(audioService.getPlayAction(), null, Audio29077.this, audioService.getClass());
				intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", selectedIndex);
				startService(intent);

				// The title view is dropped so the next updateSeekBar call fetches the new
				// now-playing text. Without a bound service, the same play intent is used to bind.
				trackTitleView = null;
				if (!serviceBound) {
					bindPending = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	private static final int DIALOG_TRACK_INFO = 2;
	
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_COMMON:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(Audio29077.this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(Audio29077.this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogClickFlagListenerAlt(Audio29077.this))
			.setOnCancelListener(new DialogCancelFlagListenerAlt(Audio29077.this))
			.create();
			break; 
		case DIALOG_GETTING_TRACK_INFO:
			final ProgressDialog progressDialog = new ProgressDialog(Audio29077.this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TrackLoadCancelListenerAlt(Audio29077.this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private static final int DIALOG_COMMON = 0;
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Each metadata section hides its heading, divider and text when its string is null or
			// empty; only the title shows a placeholder, track_has_no_title.
			if (showingTrackInfo && trackInfoView != null) {
				final TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
						titleTextView.setText(getString(R.string.track_has_no_title));
					} else {
						titleTextView.setText(trackInfoTitle);
					}
				}
				final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				final TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
					if (artistHeadingView != null) artistHeadingView.setVisibility(View.GONE);
					if (artistLineView != null) artistLineView.setVisibility(View.GONE);
					if (artistTextView != null) artistTextView.setVisibility(View.GONE);
				} else {
					if (artistHeadingView != null) artistHeadingView.setVisibility(View.VISIBLE);
					if (artistLineView != null) artistLineView.setVisibility(View.VISIBLE);
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				final View albumLineView = trackInfoView.findViewById(R.id.album_line);
				final TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
					if (albumHeadingView != null) albumHeadingView.setVisibility(View.GONE);
					if (albumLineView != null) albumLineView.setVisibility(View.GONE);
					if (albumTextView != null) albumTextView.setVisibility(View.GONE);
				} else {
					if (albumHeadingView != null) albumHeadingView.setVisibility(View.VISIBLE);
					if (albumLineView != null) albumLineView.setVisibility(View.VISIBLE);
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}
				final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				final View yearLineView = trackInfoView.findViewById(R.id.year_line);
				final TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() == 0) {
					if (yearHeadingView != null) yearHeadingView.setVisibility(View.GONE);
					if (yearLineView != null) yearLineView.setVisibility(View.GONE);
					if (yearTextView != null) yearTextView.setVisibility(View.GONE);
				} else {
					if (yearHeadingView != null) yearHeadingView.setVisibility(View.VISIBLE);
					if (yearLineView != null) yearLineView.setVisibility(View.VISIBLE);
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}
				final View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
					if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.GONE);
					if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.GONE);
					if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
				} else {
					if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.VISIBLE);
					if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.VISIBLE);
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				final View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
					if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.GONE);
					if (descriptionLineView != null) descriptionLineView.setVisibility(View.GONE);
					if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
				} else {
					if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.VISIBLE);
					if (descriptionLineView != null) descriptionLineView.setVisibility(View.VISIBLE);
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll position is restored in a posted runnable, so it runs
							// after the dialog lays out the description.
							scrollView.post(new ScrollToPositionRunnableAlt(this, scrollView));
						}
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// A lookup starts each time this dialog is prepared. Live streams use AssetFileTask;
			// otherwise isAsset() selects the asset loader or AudioInfoLoader.
			final AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					pendingTrackItem = item;
					final ShowMetadataCallback streamCallback = new ShowMetadataCallback(this, item);
					final AssetFileTask streamLoader = new AssetFileTask(streamCallback);
					trackInfoTask = streamLoader;
					streamLoader.execute(new String[] { item.getUri() });
				} else {
					pendingTrackItem = item;
					final MediaMetadataCallback5 infoCallback = new MediaMetadataCallback5(this, item);
					if (item.isAsset()) {
						final AssetTrackInfoLoader assetFileLoader = new AssetTrackInfoLoader(infoCallback);
						trackInfoTask = assetFileLoader;
						try {
							final String uriText = item.getUri();
							// The asset path is prefixed with playlist.getFolder() unless that is
							// null or empty. For example, folder "Audio29077" with uri "a.mp3"
							// gives "Audio29077/a.mp3".
							String assetTrackUri = uriText;
							final String assetFolderUri = playlist != null ? playlist.getFolder() : null;
							if (assetFolderUri != null && !"".equals(assetFolderUri)) {
								assetTrackUri = assetFolderUri + "/" + uriText;
							}
							final AssetFileDescriptor assetFd = getAssets().openFd(assetTrackUri);
							assetFileLoader.execute(assetFd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackInfoFailureRunnableAlt(Audio29077.this, item));
							}
						}
					} else {
						final AudioInfoLoader httpLoader = new AudioInfoLoader(infoCallback);
						trackInfoTask = httpLoader;
						httpLoader.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// Showing the dialog without a pending item posts an error toast and logs the case
				// instead of starting a lookup.
				if (handler != null) {
					handler.post(new TrackInfoErrorToastAlt(Audio29077.this));
				}
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_COMMON) {
			DialogFactory.prepare(dialog);
		}
	}

	final void updateSeekBar() {

		// Looked up on each call because onStop sets the field to null and the layout may have
		// been recreated.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {

			// The bar is disabled and nothing else changes when there is no service or the service
			// is on another playlist.
			if (audioService == null || !isPlayingPlaylist()) {
				seekBar.setEnabled(false);
				return;
			} else {
				seekBar.setEnabled(true);
			}

			if (audioService.isPrepared()) {

				seekBar.setMax(audioService.getDuration());

				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				final int trackPosition = audioService.getPosition();
				// A position of -1 shows as 0 and "0:00", and a duration of -1 shows as "0:00".
				if (trackPosition != -1) {
					seekBar.setProgress(trackPosition);
					setCurrentTime(TimeFormatter.format(trackPosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				final int trackDuration = audioService.getDuration();
				if (trackDuration != -1) {
					setTotalTime(TimeFormatter.format(trackDuration));
				} else {
					setTotalTime("0:00");
				}

				// The periodic refresh is scheduled only while playing, one second from now.
				if (audioService.isPlaying())
					seekBar.postDelayed(seekUpdater, 1000);
			} else {
				// A service that is not prepared yet shows an empty bar, while the listener and
				// buttons are still updated below.
				seekBar.setProgress(0);
			}

			seekBar.setOnSeekBarChangeListener(new SeekBarListener());

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	private void setTotalTime(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	void setCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	final boolean isPlayingPlaylist() {
		// True only when both exist and the service's playlist is the same playlist as the local
		// one under isSamePlaylist.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	final void setTrackTitle(String title) {
		// statusText is recorded before the view lookup, so it is saved and restored even when the
		// title view is missing.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is retaining state; onPause clears the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are reloaded on restart. An EXPANDED status triggers a new
		// expansion, and SAVED loads the file with a one-day max age, 86,400,000 ms, which fits in
		// an int.
		if (!playlistIsExpandable) return;

		ActivityTracker.onRestart();

		final PlaylistStatus playlistStatus = Audio29077_PlaylistManager.readStatus(Audio29077.this);
		if (playlistStatus == PlaylistStatus.EXPANDED) {
			expandPlaylist();
		} else if (playlistStatus == PlaylistStatus.SAVED) {
			long maxAgeMillis = 24 * 60 * 60 * 1000;
			loadPlaylist(maxAgeMillis);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		// The bind carries the START action and player type 0; bindPending keeps a second onStart
		// from binding again before the connection arrives.
		if (!serviceBound && !bindPending) {
			bindPending = true;
			final Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			final IntentFilter audioFilter = new IntentFilter();
			audioFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR");
			// The filters also carry CATEGORY_DEFAULT; the receivers are created only while their
			// fields are null, matching the unregistration in onStop.
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioFilter);
			}
		}

		if (ringtoneReceiver == null) {
			final IntentFilter ringtoneFilter = new IntentFilter();
			ringtoneFilter.addAction("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			final IntentFilter playlistManagerFilter = new IntentFilter();
			playlistManagerFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29077.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(); 
			if (playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, playlistManagerFilter);
			}
		}

		// Runs after binding is requested, so with no service yet the bar starts disabled until
		// the service's broadcasts or later calls update it.
		updateSeekBar();

		Analytics.start(this, "Audio");
	}

	/**
	 * Created and registered in onStart, unregistered and set back to null in onStop.
	 */
	private AudioServiceReceiver audioServiceReceiver;

	@Override
	protected void onUserLeaveHint() {
	}

	// The value the player connection hands to the service after the playlist.
	static boolean isDefaultPlaylist() {
		return sUseDefaultPlaylist;
	}
}
