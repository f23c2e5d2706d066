/*
 * Shows one fixed audio playlist, built from resource arrays, as a list with player controls,
 * shuffle and repeat indicators, context and options menus and a track info dialog. It binds to
 * AudioService in onStart and unbinds in onStop, and registers its three broadcast receivers over
 * the same window; those receivers copy service and playlist manager results into this activity's
 * package-visible fields and views. The playlist is either built in onCreate or, when expandable,
 * loaded and expanded by Audio29059_PlaylistManager, which passes it back through a static slot
 * and a broadcast. Shuffle and repeat modes live in shared preferences and are pushed onto both
 * the activity's and the service's playlists.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio29059 extends SherlockListActivity implements View.OnClickListener {

	private static boolean enabled = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar home button should act as
	 * up for the list screen.
	 */
	private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();

	/**
	 * Registered in onStart and unregistered and cleared in onStop; null means it is not
	 * registered, which is what onStart tests before registering again.
	 */
	private Audio29059$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private android.os.AsyncTask<?, ?, ?> loadTask;

	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it from ActionBarHelper and it
	 * is then passed to every ActionBarHelper call.
	 */
	int themeIndex = -1;

	// Layout elements
	private ImageView backgroundImage;
	/**
	 * Looked up lazily by updatePlayPauseButtons and onCreate; package-visible like the other view
	 * fields the receivers reach into.
	 */
	ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Inflated in onCreateDialog for DIALOG_TRACK_INFO and filled in onPrepareDialog;
	 * onSaveInstanceState reads its scroll view.
	 */
	private View trackInfoView;
	/**
	 * Saved in instance state; onPrepareDialog only fills the info dialog while it is true, and
	 * onCreate loads the playlist with max age 0 when it was true.
	 */
	boolean showingTrackInfo;
	/**
	 * The track info strings are saved to and restored from the instance state bundle, so an open
	 * info dialog can be refilled after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the info dialog, recorded in onSaveInstanceState only while the dialog is
	 * showing.
	 */
	int trackInfoScrollY;
	/**
	 * Item whose info is being fetched; set by the show-info context action, consumed by
	 * onPrepareDialog, saved as a parcelable, and cleared on an IO error or in onDestroy.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running info loader; cancelled with interruption in onDestroy.
	 */
	TrackInfoTask3 trackInfoTask;

	/**
	 * True when the playlist comes through the playlist manager; it gates the save in onStop and
	 * the reload in onRestart and is kept across recreation.
	 */
	private boolean playlistExpandable;

	/**
	 * When true and a service is bound, populateList may start the first track; onCreate resets it
	 * to false.
	 */
	boolean needsListRestore;
	/**
	 * List view state held between onRestoreInstanceState and onResume, where it is applied once
	 * and cleared.
	 */
	private Parcelable listState;
	/**
	 * Added to adapter positions to turn them into playlist indexes in clicks and menus.
	 */
	private int listOffset;

	/**
	 * Null until built in onCreate or delivered by the playlist manager receiver; most callers
	 * test for null.
	 */
	Playlist playlist;
	CacheStore playlistRequest;

	// Menu items
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the options menu exists; onCreateOptionsMenu applies
	 * it once refreshMenuItem is found, and it survives recreation through the bundle.
	 */
	private boolean progressWhenReady;
	/**
	 * Set when the playlist is expandable; when false, onCreateOptionsMenu removes the Refresh
	 * item.
	 */
	private boolean needRefreshAction; // whether the Refresh action should be
										// added to the ActionBar

	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One toast is reused so rapid taps replace its text instead of queueing several toasts.
	 */
	private Toast statusToast = null;

	/**
	 * Null until the service connection supplies it and again after onDestroy; package-visible so
	 * the receivers can reach the service.
	 */
	AudioService audioService;
	boolean cacheEnabled;
	/**
	 * When null, cache actions fall back to sending intents to AudioCacheService, and isCached
	 * reports false.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Ringtone, notification and alarm items start disabled, so onCreateContextMenu does not add
	 * them and onContextItemSelected ignores them; share stays enabled.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	boolean blinkVisible = false;

	/**
	 * Created with the activity, so runnables posted from onPrepareDialog run on the thread that
	 * created the activity.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation captured at the end of onCreate; -1 until then.
	 */
	private int displayRotationValue = -1;
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingInstance;

	private Audio29059$AudioServiceReceiver audioServiceReceiver;
	private Audio29059$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Dialog ids for showDialog; id 0 is left to DialogFactory.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * File for repeat and shuffle modes, shared by every method that reads or writes them; list
	 * position keys instead go to the activity-private getPreferences file.
	 */
	private static final String ListenToSavedStatePrefsName = "com.dalvitix.dev4.Igboaudiobible.AudioActivity";
	private static final String ListListIndexKey = "listIndex";
	private static final String ListListTopKey = "listTop";
	private static final String ListTrackIndexKey = "currentTrack";
	private static final String ListPlayerStateKey = "playerState";
	private static final String ListRepeatModeKey = "REPEAT_MODE";
	private static final String ListPlaylistModeKey = "PLAYLIST_MODE";

	/**
	 * Keys for the instance state bundle written in onSaveInstanceState and read in onCreate and
	 * onRestoreInstanceState.
	 */
	private static final String ListStateKey = "listState";
	private static final String ShowingTrackInfoKey = "ShowingTrackInfo";
	private static final String GettingTrackInfoKey = "GettingTrackInfo";
	private static final String TrackInfoTitleKey = "TrackInfoTitle";
	private static final String TrackInfoAlbumKey = "TrackInfoAlbum";
	private static final String TrackInfoArtistKey = "TrackInfoArtist";
	private static final String TrackInfoYearKey = "TrackInfoYear";
	private static final String TrackInfoShoutcastKey = "TrackInfoShoutcast";
	private static final String TrackInfoDescriptionKey = "TrackInfoDescription";
	private static final String TrackInfoScrollYKey = "TrackInfoScrollY";
	private static final String StatusTextKey = "StatusText";
	private static final String StartProgressWhenActionReadyKey = "StartProgressWhenActionReady";
	private static final String NeedRefreshActionKey = "NeedRefreshAction";
	private static final String PlaylistIsExpandableKey = "PlaylistIsExpandable";

	/**
	 * Cleared in onStop and found again by updateSeekBar; the receivers skip seek updates while it
	 * is null.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	/**
	 * Last text given to setTrackTitle, even when the view is missing; saved in the bundle and
	 * compared with the no_track string by the receivers.
	 */
	String statusText;

	/**
	 * bindRequested is set as soon as bindService is called, so onStart and playTrack do not bind
	 * twice before the connection reports back; onStop unbinds when either flag is set.
	 */
	private boolean bindRequested = false;
	boolean serviceBound = false;
	/**
	 * Connection objects are created once per activity so the same instance is passed to
	 * bindService and unbindService.
	 */
	private ServiceConnection audioServiceConnection = new PlayerServiceConnectionAlt(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnectionAlt2(this);

	/**
	 * Started by the Paused state and stopped by every other state.
	 */
	ProgressTimer positionUpdater = new ProgressTimer(new Audio29059BlinkRunnable(this));

	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable positionRunnable = new PositionRunnable(this);

	/**
	 * Builds the share text for one item. For example, title "Genesis 1" with book "Gen", chapter
	 * "1" and no verse gives "Genesis 1 (Gen, 1)". The URI is then appended when the item allows
	 * sharing it. With an empty title only the URI is used, and a null item gives an empty string.
	 * A non-empty result is passed through the listening_to format.
	 */
	private String getItemDescription(final AudioItem item) {
		String desc = "";
		if (item != null) {
			desc = item.getTitle();
			if (desc != null && desc.length() > 0) {
				final String bookKey = item.getArtist();
				final String chapterKey = item.getAlbum();
				final String verseKey = item.getYear();
				final boolean showBook = bookKey != null && bookKey.length() > 0;
				final boolean showChapter = chapterKey != null && chapterKey.length() > 0;
				final boolean showVerse = verseKey != null && verseKey.length() > 0;
				if (showBook || showChapter || showVerse) {
					desc += " (";
					if (showBook) {
						desc += bookKey;
						if (showChapter) {
							desc += ", " + chapterKey;
						}
						if (showVerse) {
							desc += ", " + verseKey;
						}
					} else if (showChapter) {
						desc += chapterKey;
						if (showVerse) {
							desc += ", " + verseKey;
						}
					} else if (showVerse) {
						desc += verseKey;
					}
					desc += ")";
				}
				if (item.hasShareableUri()) {
					if (desc.length() > 0) {
						desc += " ";
					}
					desc += item.getUri();
				}
			} else {
				final String filename = item.getUri();
				if (filename != null && filename.length() > 0) {
					desc = item.getUri();
				} else {
					desc = "";
				}
			}
		}
		return desc.length() > 0 ? this.getString(R.string.listening_to, desc) : "";
	}

	/**
	 * Checks, in order, that external storage is mounted, that there is a playlist, that the
	 * position is valid, that the item is not a live stream and, for TYPE_RINGTONE only, that the
	 * device has telephony; each failure shows a toast. On success it starts SetRingtoneService
	 * with the item, the playlist folder and the type, whose results arrive at
	 * SetRingtoneReceiver. ringtoneType must be one of the three RingtoneManager types, or
	 * getRingtoneTypeName throws when building a toast.
	 */
	private void setAsRingtone(final int position, final int ringtoneType) {
		final String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			if (playlist != null) {
				AudioItem item = null;
		        if (playlist.isValidIndex(position)) {
		        	item = playlist.getItem(position);
		        }
		        if (item != null) {
		        	if (item.getTrackType().isLiveStream()) {
		        		Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream,
		        				getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		        	} else if (!isTelephonyAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
		        		Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		        	} else {
			        	Intent intent = new Intent(this, SetRingtoneService.class);
			        	intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM", item);
			        	intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			        	intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
			        	startService(intent);
		        	}
		        } else {
		        	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		        }
			} else {
	    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    }
		} else {
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file; the answer comes back as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. onCreate passes 0 when track info is
	 * pending and 86400000 ms, one day, otherwise.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29059.PlaylistManager.action.LOAD", null, this, Audio29059_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29059_playlist.json");
		intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Builds the adapter on the first call and afterwards only swaps its playlist, so scroll and
	 * row views are reused. The saved first visible row and its pixel offset are restored from
	 * getPreferences, defaulting to row 0 at offset 0. Nothing happens when list is null.
	 */
	void populateList(final ListView list) {
		if (list != null) {
			if (this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio29059));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist); // set the playlist associated with this object
				}
			}
			final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int index = prefs.getInt(ListListIndexKey, 0);
				int top = prefs.getInt(ListListTopKey, 0);
				this.getListView().setSelectionFromTop(index, top);
			}
			// With a pending restore, the first track is started when the service is stopped or is
			// busy with another list; the flag stays set until a service is bound, so a later call
			// retries.
			if (needsListRestore && playlist != null) {
				final AudioService svc = audioService;
				if (svc != null) {
					final boolean sameList = (playlist.isSamePlaylist(svc.getPlaylist()));
					if (svc.isStopped() ||
							(svc.isActive() && !sameList)) {
						playTrack(0);
					}
					needsListRestore = false;
				}
			}
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon; a missing indicator view is skipped.
	 */
	void updateShuffleIndicator(final PlaylistMode shuffleMode) {
		final ImageView shuffleIndicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (shuffleMode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the activity's list first, shuffling it when the mode is SHUFFLE, then
	 * to the service's list if there is one. The service's list is only reshuffled when
	 * hasSameOrder says its order differs from the activity's freshly shuffled list. The mode is
	 * then shown, written to preferences with a synchronous commit, and announced when toastText
	 * is non-empty; the options menu passes null and gets no toast.
	 */
	private void setPlaylistMode(PlaylistMode shuffleMode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist tmpPlaylist;
		final AudioService service = audioService;
		if (service != null) {
			tmpPlaylist = service.getPlaylist();
		} else {
			tmpPlaylist = null;
		}
		if (tmpPlaylist != null) {
			tmpPlaylist.setPlaylistMode(shuffleMode);
			if (shuffleMode == PlaylistMode.SHUFFLE) {
				final boolean sameList = (playlist != null
						? (tmpPlaylist.hasSameOrder(playlist)) : false);
				if (!sameList) {
					tmpPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		final SharedPreferences prefs = getSharedPreferences(ListenToSavedStatePrefsName, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putString(ListPlaylistModeKey, shuffleMode.name());
				e.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	void updateRepeatIndicator(final RepeatMode repeatMode) {
		final ImageView repeatIndicator = (ImageView)this.findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service and on the activity's list, each only when present, then
	 * updates the indicator and stores the mode name with a synchronous commit so getRepeatMode
	 * reads it back at once.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		final SharedPreferences prefs = this.getSharedPreferences(ListenToSavedStatePrefsName,  MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putString(ListRepeatModeKey, repeatMode.name());
				e.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Empty or null text shows nothing; the toast is created lazily with an empty text and reused
	 * afterwards.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// A playing flag counts only when the service is playing this playlist, so play shows for
		// any other list. Exactly one of the two buttons is visible afterwards.
		playing = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/** Whether the given track has a cached file on disk. */
	final boolean isCached(String uri) {
		// Needs the bound cache service to turn the URI into a file path; with no service or an
		// empty URI it reports false without touching the disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Starts the track at position in this activity's list: marks it current, gives the list to
	 * the service and sends the service's play action with the index. The item is read through the
	 * list adapter, so an adapter must already be set. A null item or missing service does nothing
	 * beyond marking the index current.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem)this.getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(0);
			audioService.setResumePending(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", position);
			startService(intent);
			// Dropping the cached title view makes the next updateSeekBar call copy the service's
			// now-playing text into the title.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				// When no binding exists yet the same play intent is used to bind; the seek bar is
				// then refreshed once the connection arrives instead of here.
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * The view is looked up lazily and a missing view is skipped, as in setCurrentTime and
	 * setTrackTitle.
	 */
	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)this.findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * Maps the three RingtoneManager types to their display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(final int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = this.getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = this.getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = this.getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * statusText is updated even when the title view cannot be found, so the saved state and the
	 * receivers' comparisons see the latest text.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)this.findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Starts a rebuild of the playlist from resources. A list with the fixed id, the stored modes
	 * and no tracks is put into the manager's static slot, then an EXPAND request carries the
	 * resource ids of the track files, titles, descriptions and types and asks for a save to the
	 * playlist file afterwards. The result comes back as a PLAYLIST_EXPANDED or ERROR broadcast.
	 * If the builder returns null, a toast is shown and the list is redrawn with the current
	 * playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29059.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio29059_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist newPlaylist = 
				builder
					.setId("Audio29059/playlist_269580_214224_29059")
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(this.getPlaylistMode())
					.setRepeatMode(this.getRepeatMode())
					.setActivityClassName(this.getClass().getName())
					.build();
		if (newPlaylist != null) {
			Audio29059_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio29059_track_files);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio29059_track_titles);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio29059_track_descriptions);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio29059_track_types);
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29059_playlist.json");
			intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			this.showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			this.populateList(this.getListView());
		}
	}

	/**
	 * The stored name in preferences wins and defaults to OFF, so the result is non-null whenever
	 * preferences are available; a stored name that is not a RepeatMode makes valueOf throw. The
	 * playlist, the service and OFF are consulted, in that order, only when no preferences object
	 * is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		final SharedPreferences prefs = this.getSharedPreferences(
				ListenToSavedStatePrefsName, MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString(ListRepeatModeKey, RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					mode = audioService.getRepeatMode();
				} else {
					mode = RepeatMode.OFF;
				}
			}
		}
		return mode;
	}

	/**
	 * Same lookup order as getRepeatMode, with SEQUENTIAL as the default for both the stored name
	 * and the final fallback.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		final SharedPreferences prefs = this.getSharedPreferences(ListenToSavedStatePrefsName, MODE_PRIVATE);
		if (prefs != null) {
			mode = PlaylistMode.valueOf(prefs.getString(ListPlaylistModeKey, PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					mode = audioService.getPlaylistMode();
				} else {
					mode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top pixel offset for populateList; for example, row 12
	 * scrolled 30 pixels up is saved as index 12 and top -30, and setSelectionFromTop(12, -30)
	 * puts it back. With no rows the top is 0. The playlist's playback state and current index are
	 * stored alongside when a playlist exists.
	 */
	private void saveListPosition() {
		final int listIndex = this.getListView().getFirstVisiblePosition();
		final View v = this.getListView().getChildAt(0);
		final int listTop = (v == null ? 0 : v.getTop());
		final SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(ListListIndexKey, listIndex);
				editor.putInt(ListListTopKey, listTop);
				if (playlist != null) {
					editor.putString(ListPlayerStateKey, playlist.getPlaybackState().name());
					editor.putInt(ListTrackIndexKey, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when both the service and the playlist exist and isSamePlaylist matches them; most
	 * control updates are gated on it.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as available; only PHONE_TYPE_NONE reports no telephony.
	 */
	private boolean isTelephonyAvailable() {
		final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Builds the share text from the best source at hand: the service's now-playing text when it
	 * is prepared and the text is not no_track, plus the current item's URI when shareable;
	 * otherwise the description of the playlist's current item. If both give nothing, the screen
	 * title from ActionBarHelper is shared instead.
	 */
	private Intent createShareIntent() {
		String desc = "";
		AudioService svc = audioService;
		if (svc != null && svc.isPrepared()) {
			final String nowPlaying = svc.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
				desc = this.getString(R.string.listening_to, nowPlaying);
			}
			final AudioItem item = svc.getCurrentItem();
			if (item != null && item.hasShareableUri()) {
				if (desc.length() > 0) {
					desc += " ";
				}
				desc += item.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				desc = this.getItemDescription(playlist.getCurrentItem());
			}
		}
		if (desc.length() == 0) {
			desc = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
		}
		final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, desc);
		return shareIntent;
	}

	/**
	 * When the menu item does not exist yet, the request is parked in progressWhenReady for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * Clears the pending flag as well, so a spinner requested before the menu existed is not shown
	 * later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	final void updateSeekBar() {
		// Looked up on every call because onStop clears the field.
		seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is disabled for any list other than the one the service plays.
			if (audioService == null ||
					!this.isPlayingThisPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				// Before the service is prepared, only the progress is reset; the maximum, times
				// and title stay as they were.
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					final int pos = audioService.getPosition();
					// -1 means the service has no position yet and shows as 0:00, like a -1
					// duration below.
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					final int dur = audioService.getDuration();
					if (dur != -1) {
						setTotalTime(TimeFormatter.format(dur));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// Posted on the seek bar one second ahead; positionRunnable is the only
						// repeating update here while playing.
						seekBar.postDelayed(positionRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new SeekListener is attached each time the bar is refreshed, replacing the
				// previous one.
				seekBar.setOnSeekBarChangeListener(new SeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * The playlist travels to the manager through its static slot rather than the intent, so the
	 * slot is set before the SAVE request is sent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29059.PlaylistManager.action.SAVE", null, this, Audio29059_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29059_playlist.json");
		Audio29059_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before the default back handling finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles button clicks.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			// Play hands this list to the service and starts at the list's current index, or 0
			// with no list.
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(0);
					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					final int startPos = (playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", startPos);
					intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
					startService(intent);
					Analytics.trackEvent("Audio", "Play", "Audio29059");
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case R.id.prev:
				// When the service plays this list, previous and next go through the service;
				// otherwise only the list's own current index moves and the rows are redrawn,
				// without starting playback.
				if (this.isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					final BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (this.isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					final BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle_box:
				// Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL is
				// treated as on.
				final PlaylistMode shuffleMode = this.getPlaylistMode();
				if (shuffleMode == PlaylistMode.SEQUENTIAL) {
					this.setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					this.setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
				break;
			case R.id.indicator_repeat_box:
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
				// step.
				final RepeatMode repeatMode = this.getRepeatMode();
				switch (repeatMode) {
				case OFF:
					this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;
				}
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id carries the adapter position, as set in onCreateContextMenu, and the group
		// id picks the action; an id of -1 goes to the default handling.
		boolean handled = true;
		int listPosition = item.getItemId();
		if (listPosition == -1) {
			handled = super.onContextItemSelected(item);
		} else {
			// Turns the adapter position into a playlist index, as onCreateContextMenu does when
			// building the menu.
			listPosition += listOffset;
			final int groupId = item.getGroupId();
			switch (groupId) {
			case 1: // ringtone
				// The feature flags are checked again here as well as when the menu is built.
				if (ringtoneEnabled) {
					this.setAsRingtone(listPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // notification-sound
				if (notificationSoundEnabled) {
					this.setAsRingtone(listPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // alarm-sound
				if (alarmSoundEnabled) {
					this.setAsRingtone(listPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(listPosition);
						if (audioItem != null) {
							String desc = this.getItemDescription(audioItem);
							if (desc.length() == 0) {
								desc = this.getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeIndex));
							}
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, desc);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						this.startActivity(intent);
					}
				}
				break;
			// Stores the item and shows the progress dialog; onPrepareDialog for that dialog
			// starts the actual info loader.
			case 6: // show-info
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(listPosition);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						trackInfoItem = audioItem;
						this.showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case 11: // cache-and-listen
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(listPosition);
					// Downloads only downloadable non-stream items, through the bound cache
					// service when present or else by an intent to AudioCacheService; AUTOPLAY
					// true distinguishes cache-and-listen from plain cache.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadAudio(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.trackEvent("Audio", "Play", "Audio29059");
					}
				}
				break;
			case 12: // cache
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(listPosition);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadAudio(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13: // stop-caching
				// Cancelling needs the bound cache service; without it the action does nothing.
				if (playlist != null &&
						audioCacheService != null) {
					final AudioItem audioItem = playlist.getItem(listPosition);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14: // play
				playTrack(listPosition);
				Analytics.trackEvent("Audio", "Play", "Audio29059");
				break;
			case 15: // cache-and-play
				playTrack(listPosition);
				Analytics.trackEvent("Audio", "Play", "Audio29059");
				break;
			case 16: // resume-playing
				// Resume and stop act only on the current track of the list the service is
				// playing, and both send the service's action with player type 0.
				if (audioService != null &&
						playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(listPosition)) {
					audioService.setPlayerType(0);
					audioService.setResumePending(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17: // stop-playing
				if (audioService != null &&
						playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(listPosition)) {
					audioService.setPlayerType(0);
					audioService.setResumePending(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18: // reset-listen-status
				// For the current track of the playing list this seeks to the start and clears its
				// stored cache progress; for any other track only the cache progress is cleared,
				// which needs the cache service. Rows are redrawn only when something changed.
				if (audioService != null &&
						playlist != null) {
					boolean changed = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(listPosition)) {
							audioService.setPlayerType(0);
							audioService.setResumePending(false);
							audioService.seekTo(0);
							changed = true;
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(listPosition), 0);
							}
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(listPosition), 0);
							changed = true;
						}
					}
					if (changed) {
						final BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19: // stop-caching-and-delete
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(listPosition);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteAudio(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DELETE", null, this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		}
		return handled;
	}
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Layout first, then the controls stub, button listeners, theme and action bar, and
		// finally the saved state and the playlist, which the later steps depend on.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		/* inflate the view stub for music controls */
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated controls keep their own view ids, which the findViewById
			// calls below rely on.
			stub.setInflatedId(View.NO_ID);
			View controlsView = stub.inflate();
			if (controlsView == null) {
				stub.setVisibility(View.GONE);
			} else {
				// set the text color of the track title
				TextView titleText = (TextView)controlsView.findViewById(R.id.track_title);
				if (titleText != null) {
					try {
						// A rejected color leaves the title with its layout color.
						titleText.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View boxView = this.findViewById(R.id.indicator_shuffle_box);
		if (boxView != null) {
			boxView.setOnClickListener(this);
		}
		boxView = this.findViewById(R.id.indicator_repeat_box);
		if (boxView != null) {
			boxView.setOnClickListener(this);
		}
		
		Analytics.init((Context)this);

		// Resolved only once, so a theme index already set on this instance is kept.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId((Context)this);
		}
		
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, homeAsUpPolicy.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		final ListView listView = this.getListView();
		this.registerForContextMenu(listView);

		backgroundImage = (ImageView)this.findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio29059_background_image);
		}
		
		// haveInfo records that a track info request was in progress before recreation, which
		// forces a fresh playlist load below.
		boolean haveInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(ShowingTrackInfoKey);
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable(GettingTrackInfoKey);
			haveInfo = trackInfoItem != null;
			trackInfoTitle = savedInstanceState.getString(TrackInfoTitleKey);
			trackInfoAlbum = savedInstanceState.getString(TrackInfoAlbumKey);
			trackInfoArtist = savedInstanceState.getString(TrackInfoArtistKey);
			trackInfoYear = savedInstanceState.getString(TrackInfoYearKey);
			trackInfoShoutcast = savedInstanceState.getString(TrackInfoShoutcastKey);
			trackInfoDescription = savedInstanceState.getString(TrackInfoDescriptionKey);
			trackInfoScrollY = savedInstanceState.getInt(TrackInfoScrollYKey, 0);
	
			statusText = savedInstanceState.getString(StatusTextKey);
			// The restored status is pushed back into the title view immediately.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
	
			progressWhenReady = savedInstanceState.getBoolean(StartProgressWhenActionReadyKey);
	
			needRefreshAction = savedInstanceState.getBoolean(NeedRefreshActionKey);
			playlistExpandable = savedInstanceState.getBoolean(PlaylistIsExpandableKey);
		}

		needsListRestore = false;
		// When the manager is already loading or expanding, no second request is made; the running
		// one reports through the playlist manager receiver.
		if (!Audio29059_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio29059_track_types, R.array.Audio29059_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// load playlist in background
				loadPlaylist(showingTrackInfo || haveInfo ? 0 : 86400000L); 
			} else {
				// A list that is not expandable is built here from the four resource arrays and
				// shown at once, with no manager round trip.
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = 
					builder
						.setId("Audio29059/playlist_269580_214224_29059")
						.setTracks(this, R.array.Audio29059_track_files, R.array.Audio29059_track_titles, R.array.Audio29059_track_descriptions, R.array.Audio29059_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(this.getPlaylistMode())
						.setRepeatMode(this.getRepeatMode())
						.setActivityClassName(this.getClass().getName())
						.build();
				populateList(listView);
			}
		} else {
			// Only a fresh start reads the expandable flag from resources; a recreated activity
			// keeps the values restored from the bundle.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio29059_track_types, R.array.Audio29059_track_files);
			}
			// An expansion already in progress gets its spinner shown, deferred until the menu
			// exists if needed.
			if (Audio29059_PlaylistManager.isExpanding(this)) {
				this.showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is shown.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ThemeApplier.apply(this);

		final Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotationValue = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The header and all items test the playlist index, while the item ids store the raw
		// adapter position, which onContextItemSelected offsets again.
		int listPosition = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(listPosition)) {
			final AudioItem audioItem = playlist.getItem(listPosition);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone item also requires telephony, matching the check in setAsRingtone.
			if (ringtoneEnabled && isTelephonyAvailable()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// The info dialog keeps its inflated view in trackInfoView so onPrepareDialog can fill it
		// each time it is shown.
		case DIALOG_TRACK_INFO:
			LayoutInflater li = LayoutInflater.from(this);
			trackInfoView = li.inflate(R.layout.audio_track_info, null);
			dialog =
					new AlertDialog.Builder(this)
							.setTitle(R.string.track_info_dialog_title)
							.setView(trackInfoView)
							.setPositiveButton(android.R.string.ok,
									new PositiveButtonListener(this))
									.setOnCancelListener(new DismissListener(this)).create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			// Indeterminate progress shown while an info loader runs; its cancel listener receives
			// the activity.
			ProgressDialog progressDialog = new ProgressDialog(this);
			String desc = this.getString(R.string.getting_track_info);
			progressDialog.setMessage(desc);
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new ProgressCancelListener(this));
			dialog = progressDialog;
			break;
		case 0:
			dialog = DialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share action gets an intent built from the state at menu creation time.
		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				actionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.inflateCommonMenu(inflater, menu);

		// The refresh item is kept only for expandable playlists; a spinner requested before the
		// menu existed is applied now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				this.showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		// Drops the running info task, the pending item, the service reference and the background
		// drawables so they are not held after destruction.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService svc = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View itemView, int position, long id) {
		// Only non-negative playlist indexes start playback; the default handling runs afterwards
		// in every case.
		final int listPosition = position + listOffset;
		if (listPosition >= 0) {
			playTrack(listPosition);
			Analytics.trackEvent("Audio", "Play", "Audio29059");
		}
		super.onListItemClick(listView, itemView, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Items not handled here fall through to ActionBarHelper and then to the default handling;
	    // the shuffle entries leave handled false and so reach both.
	    boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before the rebuild so populateList can restore it when
			// the expanded list arrives.
			saveListPosition();
			expandPlaylist();

			Analytics.trackEvent("Audio", "Refresh", "Audio29059");
			Analytics.logEvent("Audio", "Refresh", null);

			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_on: // shuffle-mode-on
			this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off: // shuffle-mode-off
			this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off: // repeat-mode-off
			// The repeat entries act only when a playlist exists; without one they fall through to
			// the other handlers.
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single: // repeat-mode-one-track
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all: // repeat-mode-all-tracks
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track: // gotoCurrentTrack
			if (playlist != null) {
				AudioService svc = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		return handled ||
				ActionBarHelper.handleMenuItem(this, item) ||
				super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		// The list position is saved on every pause, so it survives both recreation and a later
		// populateList.
		this.saveListPosition();

		retainingInstance = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Each optional field shows its heading, divider line and text only when non-empty and
			// hides all three otherwise; a missing title shows the track_has_no_title text
			// instead.
			if (showingTrackInfo && trackInfoView != null) {
				TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text.setText(trackInfoTitle);
					} else {
						text.setText(this.getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Scrolling is posted so it runs after the new description has been
							// laid out.
							scrollView.post(new ScrollToTopRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Picks a loader by item kind: live streams go to AssetFileTask with the stream URL,
			// asset items to AssetTrackInfoLoader with an opened file descriptor, and all others
			// to AudioInfoLoader with the URI. The running task is kept in trackInfoTask so
			// onDestroy can cancel it.
			final AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					final StreamInfoCallbackAlt2 cb = new StreamInfoCallbackAlt2(this, item);
					final AssetFileTask task = new AssetFileTask(cb);
					trackInfoTask = task;
					final String streamUrl = item.getUri();
					task.execute(new String[] {
							streamUrl
					});
				} else {
					trackInfoItem = item;
					final Audio29059TrackInfoCallback cb = new Audio29059TrackInfoCallback(this, item);
					if (item.isAsset()) {
						AssetTrackInfoLoader infoTask = new AssetTrackInfoLoader(cb);
						trackInfoTask = infoTask;
						try {
							String filepathname = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							String assetPath = null;
							// For example, folder "audio" and URI "a.mp3" give the asset path
							// "audio/a.mp3"; a null or empty folder uses the URI as is.
							if (folder != null && !"".equals(folder)) {
								assetPath = folder + "/" + filepathname;
							} else {
								assetPath = filepathname;
							}
							final AssetFileDescriptor afd = 
									this.getAssets().openFd(assetPath);
							infoTask.execute(new AssetFileDescriptor[] {
									afd
							});
						} catch (IOException e) {
							// On a failed open, the task and item are cleared and the error is
							// reported through a runnable posted to the handler rather than inside
							// onPrepareDialog.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new IoErrorRunnable(this, item));
							}
						}
					} else {
						AudioInfoLoader infoTask = new AudioInfoLoader(cb);
						trackInfoTask = infoTask;
						infoTask.execute(new String[] {
								item.getUri()
						});
					}
				}
			} else {
				// Reached when the dialog is shown with no item; the error runnable is posted and
				// the case is logged to analytics.
				if (handler != null) {
					handler.post(new NullItemRunnable(this));
				}
				Analytics.logEvent("Audio", "Show Track Info",
						"Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepare(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem subMenuItem;
		SubMenu subMenu;
		MenuItem menuItem;
		subMenuItem = menu.findItem(R.id.shuffle_mode);
		if (subMenuItem != null) {
			subMenu = subMenuItem.getSubMenu();
			if (subMenu != null) {
				// The radio items are checked from the stored modes each time the menu opens, so
				// they match changes made through the indicator boxes.
				final PlaylistMode shuffleMode = this.getPlaylistMode();
				int modeId;
				if (shuffleMode == PlaylistMode.SEQUENTIAL) {
					modeId = R.id.shuffle_mode_off;
				} else {
					modeId = R.id.shuffle_mode_on;
				}
				menuItem = subMenu.findItem(modeId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		subMenuItem = menu.findItem(R.id.repeat_mode);
		if (subMenuItem != null) {
			subMenu = subMenuItem.getSubMenu();
			if (subMenu != null) {
				final RepeatMode repeatMode = this.getRepeatMode();
				int modeId;
				switch (repeatMode) {
				case OFF:
					modeId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					modeId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					modeId = R.id.repeat_mode_all;
					break;
				default:
					modeId = R.id.repeat_mode_off;
					break;
				}
				menuItem = subMenu.findItem(modeId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable lists are refreshed: an EXPANDED status triggers a new expansion and a
		// SAVED status a reload accepting a file up to one day old.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			final PlaylistStatus status = Audio29059_PlaylistManager.readStatus(
					this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, where the list view state is applied once.
		listState = savedInstanceState.getParcelable(ListStateKey);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			this.getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// it.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is both kept in the field and written to the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(ListStateKey, listState);
		
		if (trackInfoItem != null) {
			outState.putParcelable(GettingTrackInfoKey, trackInfoItem);
		}
		outState.putBoolean(ShowingTrackInfoKey, showingTrackInfo);
		// The scroll offset is recorded only while the info dialog is showing and its view exists;
		// otherwise no scroll key is written.
		if (showingTrackInfo &&
				trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt(TrackInfoScrollYKey, trackInfoScrollY);
			}
		}
		outState.putString(TrackInfoTitleKey, trackInfoTitle);
		outState.putString(TrackInfoAlbumKey, trackInfoAlbum);
		outState.putString(TrackInfoArtistKey, trackInfoArtist);
		outState.putString(TrackInfoYearKey, trackInfoYear);
		outState.putString(TrackInfoShoutcastKey, trackInfoShoutcast);
		outState.putString(TrackInfoDescriptionKey, trackInfoDescription);

		outState.putBoolean(StartProgressWhenActionReadyKey, progressWhenReady);

		outState.putBoolean(NeedRefreshActionKey, needRefreshAction);

		outState.putBoolean(PlaylistIsExpandableKey, playlistExpandable);
		
		outState.putString(StatusTextKey, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		
		// The action bar theme is refreshed on every start.
		ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeIndex);

		playerType = PodcastPreferences.getPlayerType(this);

		// Binds only once per start: bindRequested stays set until onStop, so repeated calls do
		// not stack bindings.
		if (!serviceBound) {
			if (!bindRequested) {
				bindRequested = true;
				// START action carrying player type 0, the value used for every request to the
				// service here.
				final Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.audio.action.START", null, this,
						AudioService.class);
				intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
		// Each receiver is registered only when its field is null, and onStop clears the fields,
		// so each one is registered once per start.
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED");
			// TRACK_CHANGED is registered, though the receiver makes no change for it.
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio29059$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio29059$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				this.registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.dalvitix.dev4.Igboaudiobible.Audio29059.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29059.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29059.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29059.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29059.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio29059$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				this.registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Brings the seek bar and buttons in line with the service as soon as the screen starts.
		updateSeekBar();

		Analytics.start(this, "Audio");
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			// Skipped while the manager is saving or expanding, so a save is not queued on top of
			// another save or an expansion.
			if (!Audio29059_PlaylistManager.isSavingOrExpanding(this)) {
				this.savePlaylist();
			}
		}

		// The load task is cancelled with interruption on every stop.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinds when a bind was only requested as well as when bound, then clears both flags so
		// the next onStart binds again.
		if (serviceBound || bindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			this.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			this.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped so the next start looks them up again and updateSeekBar copies
		// the service's title into the title view.
		trackTitleView = null;
		seekBar = null;
		// Any refresh spinner is removed, including one still waiting for the menu.
		this.hideRefreshProgress();

		ActivityTracker.onStop(this);

		Analytics.stop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService svc = audioService;
	}

}
