/*
 * Runs a list screen that plays a fixed audiobook playlist through a bound AudioService. onCreate
 * either builds the playlist directly from resource arrays or, when the tracks are expandable,
 * asks Audio29060_PlaylistManager to load a saved JSON copy or expand it; those results come back
 * through the playlist receiver. onStart binds the service and registers three receivers, and
 * onStop saves the playlist, unbinds, unregisters and clears the cached views. The activity and
 * the service each hold a playlist. Shuffle and repeat modes are persisted in shared preferences
 * and pushed to both, and isPlayingPlaylist gates every control that assumes the service is
 * playing this list. Track info is fetched by background tasks behind progress dialog 3, which
 * then opens info dialog 2.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.IBinder;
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

public class Audio29060 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sInitialized = true;
	/**
	 * Shared by every instance. onCreate asks it whether the action bar shows home-as-up for the
	 * "list" screen.
	 */
	private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();

    private TextView trackTitleView;
    /**
     * Package-visible so the receivers can show it again after stopping the sleep timer.
     * setTimeCurrent looks it up lazily.
     */
    TextView timeCurrent;
    private TextView timeTotal;
    /**
     * Holds the last text passed to setTrackTitle, kept even when the title view is missing. The
     * receivers compare it with no_track to decide whether to blank the title, and it is saved and
     * restored across recreation.
     */
    String statusText;
    
    private ImageView backgroundImage;
    
    /**
     * Holds the display rotation read at the end of onCreate. It stays -1 if the window manager
     * returns no display.
     */
    private int rotation = -1;
	/**
	 * Set while the system retains state for a configuration change, and cleared in onPause.
	 */
	private boolean retainedInstance;
	/**
	 * Created along with the activity, so runnables posted to it run on the activity's thread; the
	 * track info callbacks use it to dismiss and show dialogs.
	 */
	private final Handler handler = new Handler();
    
	/**
	 * Scroll offset of the track info dialog. onSaveInstanceState captures it and onPrepareDialog
	 * reapplies it.
	 */
	int trackInfoScrollY;
	/**
	 * The item whose info is being fetched or shown. The loader callback drops results for any
	 * other item. Cancelling the info dialog, a failed asset open and onDestroy all clear it.
	 */
	AudioItem trackInfoItem;
	
    /**
     * Set in playerConnection.onServiceConnected and cleared in onDestroy. Nearly every control
     * checks it for null first.
     */
    AudioService audioService;
    /**
     * Turns true once the service connects. onStop unbinds when either this or bindRequested is
     * set.
     */
    boolean serviceBound = false;
    /**
     * Covers the gap between bindService and the connection callback, so onStart and playTrack do
     * not bind twice.
     */
    private boolean bindRequested = false;
    /**
     * The activity's own playlist, shown by the list adapter. The service holds its own reference,
     * and isPlayingPlaylist compares the two with isSamePlaylist.
     */
    Playlist playlist;
    /**
     * When null, download and delete requests fall back to start-service intents to
     * AudioCacheService, and cache-only actions such as remove download are skipped.
     */
    AudioCacheService audioCacheService;
    boolean cacheBound;
    /**
     * List scroll state saved in onSaveInstanceState or onRestoreInstanceState. onResume applies
     * it once and then clears it.
     */
    private Parcelable listState;
    private Audio29060$AudioServiceReceiver audioServiceReceiver;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Started when playback pauses and stopped on prepare, play or stop (see the receivers). When
	 * it finishes, the elapsed-time view reads DONE.
	 */
	ProgressTimer sleepTimer = new ProgressTimer(new Runnable() {
		@Override
		public void run() {
			setTimeCurrent("DONE");
		}
	});
	
    private Audio29060$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Polls the service position once a second while it is posted on the seek bar. It reposts
     * itself only while the bar exists, the service is bound and the position is not -1, so the
     * chain ends by itself when there is no position. A drag start removes it and a drag end posts
     * it again.
     */
    Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			SeekBar bar = (SeekBar) findViewById(R.id.seekbar);
			if (bar != null) {
				AudioService audioService = Audio29060.this.audioService;
				if (audioService != null) {
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						bar.setProgress(seekPosition);
						setTimeCurrent(TimeFormatter.format(seekPosition));
						bar.postDelayed(this, 1000);
					}
				}
			}
		}
    };
    private Audio29060$PlaylistManagerReceiver playlistReceiver;
    /**
     * One toast reused by showToast, so rapid toggles replace its text instead of queueing several
     * toasts.
     */
    private Toast statusToast = null;
    /**
     * Content view of info dialog 2. onCreateDialog inflates it, and onPrepareDialog and
     * onSaveInstanceState read it.
     */
    private View trackInfoView;
    /**
     * Cancelled and cleared in onStop.
     */
    private android.os.AsyncTask<?, ?, ?> loadTask;
    /**
     * Stays -1 until onCreate resolves the theme through ActionBarHelper. It is also passed when
     * falling back to the action bar title for sharing and when updating the action bar.
     */
    int themeId = -1;
    
    /**
     * These flags gate both the context menu entries and the handling of those entries. The
     * ringtone entry also needs a telephony-capable device.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareVisible = true;
    /**
     * Track info fields filled by the loader callback and saved across recreation.
     * onPrepareDialog(2) shows them, and an empty value hides its whole section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True once info has loaded and dialog 2 should be shown. The info dialog's cancel listener
     * resets it.
     */
    boolean showingTrackInfo;
    
	/**
	 * When set, whichever of refreshList or a service connection first finds both a playlist and a
	 * service may start track 0, and then clears the flag. onCreate resets it and a disconnect
	 * drops it.
	 */
	boolean pendingPlaylistSync;
    /**
     * The refresh action item. It is null before the menu exists, or when needRefreshAction
     * removed the item.
     */
    private MenuItem refreshItem;
	/**
	 * Remembers a spinner request made before refreshItem existed. onCreateOptionsMenu applies it,
	 * and it is saved across recreation.
	 */
	private boolean showProgressWhenReady;
	boolean restartPending = false;
	/**
	 * Whether the track arrays must be expanded through the playlist manager. It decides between
	 * loading a saved JSON playlist and building the list directly, and whether onStop and
	 * onRestart talk to the manager.
	 */
	private boolean playlistIsExpandable;
	
	/**
	 * The running info loader. It is cancelled when the progress dialog is cancelled or the
	 * activity is destroyed.
	 */
	TrackInfoTask3 trackInfoTask;
	CacheStore pendingTask;
	/**
	 * Package-visible for the receivers. updateSeekBar looks it up again on every call, and onStop
	 * clears it.
	 */
	SeekBar seekBar;
	/**
	 * Whether the refresh menu item is kept. It is saved across recreation.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Read from PodcastPreferences in each onStart.
	 */
	private PlayerType playbackType = PlayerType.STREAM;
	/**
	 * Added to list positions to get playlist indexes. It is private and never assigned here, so
	 * it stays 0 and positions equal indexes.
	 */
	private int listOffset;
    	
    /**
     * Builds the share/heading text, wrapped in the listening_to string. Example: title
     * "Song", book title "Book", author "A", no year, includesUri true gives "Song (Book, A) "
     * plus the URI. An empty title falls back to the URI alone with no book details. A null item
     * gives an empty string.
     */
    private String buildTitle(AudioItem item) {
  		String itemTitle = "";
  		
  		if (item != null) {
  			itemTitle = item.getTitle();
  			
  			// With no title, the URI alone is used and the book details are not added.
  			if (itemTitle == null || itemTitle.length() <= 0) {
  				itemTitle = item.getUri();
  				if (itemTitle == null || itemTitle.length() <= 0) {
  					itemTitle = "";
  				} else {
  					itemTitle = item.getUri();
  				}
  			} else {
				// The artist goes first and the album second inside the parentheses.
				String bookTitle = item.getArtist();
				String bookAuthor = item.getAlbum();
				String bookYear = item.getYear();
				
				boolean hasTitle = (bookTitle != null && bookTitle.length() > 0);
				boolean hasAuthor = (bookAuthor != null && bookAuthor.length() > 0);
				boolean hasYear = (bookYear != null && bookYear.length() > 0);
				
				// Parentheses appear only when at least one detail is present, and the details are
				// joined by commas. For example, artist "Book" with year "1999" gives "Song (Book,
				// 1999)", and the year alone gives "Song (1999)".
				if (hasTitle || hasAuthor || hasYear) {
					itemTitle += " (";
					
					if (hasTitle) {
						itemTitle += bookTitle;
						
						if (hasAuthor) {
							itemTitle += ", " + bookAuthor;
						}
						
						if (hasYear) {
							itemTitle += ", " + bookYear;
						}
					} else if (hasAuthor) {
						itemTitle += bookAuthor;
						
						if (hasYear) {
							itemTitle += ", " + bookYear;
						}
					} else if (hasYear) {
						itemTitle += bookYear;
					}
					
					itemTitle += ")";
				}
				
				// A shareable URI is appended after a space, or stands alone if nothing came
				// before it.
				if (item.hasShareableUri()) {
					if (itemTitle.length() > 0) {
						itemTitle += " ";
					}
					itemTitle += item.getUri();
				}
  			}
  		}
  		
  		// An empty itemTitle stays empty, so the caller falls back to the title.
  		itemTitle = itemTitle.length() > 0 ? getString(R.string.listening_to, itemTitle) : "";
  		
    	return itemTitle;
    }
    
    /**
     * Checks in order for external storage, a playlist, a valid index, an item that is not a live
     * stream and, for TYPE_RINGTONE only, a telephony-capable device, and shows a toast for the
     * first check that fails. On success it starts SetRingtoneService with the item, the playlist
     * folder and the type, and the outcome comes back to SetRingtoneReceiver as a broadcast.
     * ringtoneType must be one of the three RingtoneManager types, because ringtoneTypeName throws
     * on anything else.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			Playlist playlist = this.playlist;
			if (playlist != null) {
				AudioItem item;
				
				// An out-of-range index gives a null item and the could-not-get-item toast instead
				// of an exception.
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				} else {
					item = null;
				}
				
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(Audio29060.this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), 
								Toast.LENGTH_LONG).show();
					} else if (!isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(Audio29060.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						final Intent serviceIntent = new Intent(Audio29060.this, SetRingtoneService.class);
						serviceIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM", item);
						serviceIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						serviceIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(serviceIntent);
					}
				} else {
					Toast.makeText(Audio29060.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audio29060.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// external storage is unavailable.
			Toast.makeText(Audio29060.this, getString(R.string.unable_to_set_no_external_storage, 
					ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis as the
     * maximum age. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the receiver
     * answers NOT_LOADED by calling expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
    	Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager.action.LOAD", null, 
        		this, Audio29060_PlaylistManager.class);
    	intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29060_playlist.json");
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    
    /**
     * Shows the current playlist. It creates the adapter on first use and otherwise swaps in the
     * playlist, then restores the scroll position stored by saveListPosition. The listView
     * argument only decides whether any of this happens; the scroll itself is applied through
     * getListView.
     */
    void refreshList(ListView listView) {
    	if (listView != null) {
	    	if (getListAdapter() == null) {
	            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio29060));
	    	} else {
	    		// Relies on the installed adapter being the PlaylistAdapter created above.
	    		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
	    		
	        	if (adapter != null) {
	        		adapter.setPlaylist(playlist);
	        	}
	    	}
	    	
	        // getPreferences uses the activity's own file, which is separate from the named file
	        // that holds the shuffle and repeat modes.
	        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	        if (prefs != null) {
	        	int index = prefs.getInt("listIndex", 0);
	        	int top = prefs.getInt("listTop", 0);
	        	getListView().setSelectionFromTop(index, top);
	        }
	        
	    	// If the service is not bound yet, the flag stays set and playerConnection runs the
	    	// same check once it connects.
	    	if (pendingPlaylistSync) {
	    		if (playlist != null && audioService != null) {
		            boolean playlistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
		            
		            // Starts from track 0 when the service is stopped, or when it is paused on
		            // another playlist. A pause on this same playlist is left for the user to
		            // resume.
		            if (audioService.isStopped() || (audioService.isPaused() && !playlistMatch)) {
		            	playTrack(0);
		            }
		            
		            pendingPlaylistSync = false;
	    		}
	    	}
    	}
    }

    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    void updateShuffleIndicator(PlaylistMode mode) {
    	ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
    	if (view != null) {
    		switch (mode) {
		    	case SHUFFLE:
		    		view.setImageDrawable(getResources().
		    				getDrawable(R.drawable.ic_indicator_shuffle_on));
		    		break;
		    	case SEQUENTIAL:
		    		view.setImageDrawable(getResources().
		    				getDrawable(R.drawable.ic_indicator_shuffle_off));
		    		break;
		    	default:
		    		view.setImageDrawable(getResources().
		    				getDrawable(R.drawable.ic_indicator_shuffle_off));
		    		break;
    		}
    	}
    }

    /**
     * Applies the mode to the activity's playlist and then to the service's, updates the
     * indicator, persists the mode name and shows the optional toast. SHUFFLE reshuffles, while
     * SEQUENTIAL only records the mode and leaves the current order as it is.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
    	Playlist playlist = this.playlist;
    	if (playlist != null) {
    		playlist.setPlaylistMode(mode);
    		
			switch (mode) {
			case SHUFFLE:
				playlist.shuffle();
				break;
			case SEQUENTIAL:
				break;
			}
    	}

		// From here on the local playlist variable refers to the service's copy.
		playlist = audioService != null ? audioService.getPlaylist() : null;
		if (playlist != null) {
    		playlist.setPlaylistMode(mode);
    		
			switch (mode) {
			case SHUFFLE:
				// The service copy is shuffled only when its order differs from the activity's
				// list, or when there is no activity list. When both references are one object,
				// that object was shuffled just above and already matches, so it is not shuffled
				// twice.
				if (this.playlist != null ? !playlist.hasSameOrder(this.playlist) : true) {
					playlist.shuffle();
				}
				break;
			case SEQUENTIAL:
				break;
			}
    	}

		updateShuffleIndicator(mode);
    
    	// getPlaylistMode prefers this stored name over the playlist's own mode, so the name must
    	// be written for the change to stick.
    	SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
        		editor.putString("PLAYLIST_MODE", mode.name());
        		editor.commit();
        	}
        }
        
        if (message != null && message.length() > 0) {
        	showToast(message);
        }
    }
    
    void updateRepeatIndicator(RepeatMode mode) {
    	ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
    	if (view != null) {
    		switch (mode) {
	    	case OFF:
	    		view.setImageDrawable(getResources().
	    				getDrawable(R.drawable.ic_indicator_repeat_off));
	    		break;
	    	case ONE_TRACK:
	    		view.setImageDrawable(getResources().
	    				getDrawable(R.drawable.ic_indicator_repeat_one));
	    		break;
	    	case ALL_TRACKS:
	    		view.setImageDrawable(getResources().
	    				getDrawable(R.drawable.ic_indicator_repeat_all));
	    		break;
	    	default:
	    		view.setImageDrawable(getResources().
	    				getDrawable(R.drawable.ic_indicator_repeat_off));
	    		break;
    		}
    	}
    }
    
    /**
     * Pushes the mode to the service and to the activity playlist, redraws the indicator, and
     * persists the name under REPEAT_MODE for getRepeatMode. It then shows the optional toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
    	AudioService audioService = this.audioService;
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	}

    	Playlist playlist = this.playlist;
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}
    	
    	updateRepeatIndicator(mode);
    	
    	SharedPreferences prefs = 
    		getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
        		editor.putString("REPEAT_MODE", mode.name());
        		editor.commit();
        	}
        }
        
        if (message != null && message.length() > 0) {
        	showToast(message);
        }
	}
    
    /**
     * Empty or null messages show nothing.
     */
    private void showToast(String message) {
    	if (message != null && message.length() > 0) {
	    	if (statusToast == null) {
	    		statusToast = Toast.makeText(Audio29060.this, "", Toast.LENGTH_SHORT);
	    	}
	
	    	if (statusToast != null) {
	    		statusToast.setText(message);
	    		statusToast.show();
	    	}
    	}
    }

    /**
     * Shows exactly one of the play and pause buttons. Pause appears only when playing is true and
     * the service is playing this activity's playlist. Both buttons are looked up lazily and then
     * cached.
     */
    void updatePlayPauseButtons(boolean playing) {
    	boolean showPauseButton = playing && isPlayingPlaylist();
    	
    	if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
    	if (playButton != null) {
    		if (showPauseButton) {
    			playButton.setVisibility(View.GONE);
    		} else {
    			playButton.setVisibility(View.VISIBLE);
    		}
    	}

    	if (pauseButton == null) {
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
    		if (showPauseButton) {
    			pauseButton.setVisibility(View.VISIBLE);
    		} else {
    			pauseButton.setVisibility(View.GONE);
    		}
    	}
    }
    
    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service gives for that URI.
     */
    boolean isCached(String uri) {
    	return audioCacheService != null && uri != null && uri.length() > 0 
    			&& new File(audioCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Makes index current, gives the service this playlist, and sends the play action with
     * TRACK_INDEX through startService. index is a playlist position, and the item is read through
     * the list adapter, which must already be installed.
     */
    private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			final AudioService audioService = this.audioService;
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(0);
				audioService.setResumePending(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, Audio29060.this, 
						audioService.getClass());
	            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", index);
	            startService(intent);
	            
				// Clearing the cached title view makes the next updateSeekBar reload the title
				// from the service.
				trackTitleView = null;
	            // Before the first connection the same intent is also used to bind, and
	            // updateSeekBar then runs from onServiceConnected instead.
	            if (!serviceBound) {
	            	bindRequested = true;
	            	bindService(intent, playerConnection, BIND_AUTO_CREATE);
	            } else {
	    			updateSeekBar();
	            }
			}
		}
	}
    
    // Hands the new playlist to the service, keeping the service's current track where possible.
    void syncServicePlaylist(Playlist newPlaylist) {
		final AudioService audioService = this.audioService;
		if (audioService != null && newPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				Playlist.prepareComparison();
				
				// Compares against the activity's current playlist field rather than newPlaylist.
				// When the service already holds that identical list, the index mapping below is
				// skipped.
				if (!audioServicePlaylist.isIdentical(playlist)) {
					// A service playing a different playlist keeps it, because the method returns
					// before handing over newPlaylist.
					if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					
					int currentIndex = audioServicePlaylist.getCurrentIndex();
					
					// Recomputes the index when the service's own index is -1 or no longer points
					// at the service's current item. For example, if the playing item sits at
					// index 5 of newPlaylist, indexOf finds 5 (or indexOfUri does, when the item
					// objects differ) and newPlaylist is made current at 5.
					if (currentIndex == -1 || !AudioItem.isSame(
							audioServicePlaylist.getItem(currentIndex), 
							audioService.getCurrentItem())) {
						AudioItem serviceAudioItem = audioService.getCurrentItem();
						
						if (serviceAudioItem != null) {
							currentIndex = newPlaylist.indexOf(serviceAudioItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(serviceAudioItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					
					// A result of -1 leaves newPlaylist's own current index unchanged.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				
				// Copies the service's playback state so the list rows reflect it.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			
		    // Also reached when the service had no playlist at all.
		    audioService.setPlaylist(newPlaylist);
		    audioService.setPlayerType(0);
		}
    }

    private void setTimeTotal(String total) {
    	if (timeTotal == null) {
    		timeTotal = (TextView) findViewById(R.id.time_total);
    	}
    	
    	if (timeTotal != null) {
    		timeTotal.setText(total);
    	}
    }
    /**
     * Maps the three RingtoneManager types to the display names used in toasts. Any other value
     * throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
		String typeName;
		
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return typeName;
	}
    
    void setTimeCurrent(String time) {
    	if (timeCurrent == null) {
    		timeCurrent = (TextView) findViewById(R.id.time_current);
    	}
    	
    	if (timeCurrent != null) {
	    	timeCurrent.setText(time);
    	}
    }

    /**
     * statusText is updated before the view lookup, so saved state and the receivers' comparisons
     * stay current even when the view is absent.
     */
    final void setTrackTitle(String title) {
    	statusText = title;
    	
    	if (trackTitleView == null) {
    		trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
    	
    	if (trackTitleView != null) {
    		trackTitleView.setText(title);
    	}
    }

    /**
     * Builds an empty playlist with this screen's id and the persisted modes, and registers it as
     * the manager's current playlist. It then starts the EXPAND action with the resource array
     * ids, so the manager fills in the tracks and saves the JSON file. Completion arrives as
     * PLAYLIST_EXPANDED, or as an ERROR with ERROR_EXPANDING; either one hides the spinner shown
     * here.
     */
    final void expandPlaylist() {
    	Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager.action.EXPAND", null, 
        		getApplicationContext(), Audio29060_PlaylistManager.class);

    	PlaylistBuilder builder = new PlaylistBuilder(Audio29060.this);
		
		Playlist playlist = builder.setId("Audio29060/playlist_269580_214224_29060")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName())
				.build();
    	// If the build returns no playlist, the user gets a toast and the existing list is
    	// redrawn.
    	if (playlist != null) {
    		Audio29060_PlaylistManager.setCurrentPlaylist(playlist);
    		
    		intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio29060_track_files);
        	intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio29060_track_titles);
        	intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio29060_track_descriptions);
        	intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio29060_track_types);
        	intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29060_playlist.json");
        	intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        	startService(intent);
            
        	showRefreshProgress();
    	} else {
    		Toast.makeText(Audio29060.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
    	}
    }
    
    /**
     * The stored name wins. Because getString falls back to OFF, the result is non-null whenever
     * preferences exist, so the playlist, service and OFF fallbacks apply only when no preferences
     * are returned. A stored name that is not a RepeatMode constant makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Uses the same lookup as getRepeatMode, reading PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		
		SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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
	 * Saves the first visible row and its pixel offset, which refreshList restores with
	 * setSelectionFromTop, along with the playlist's playback state name and current index. With
	 * no visible child the offset is 0.
	 */
	private void saveListPosition() {
		final int index = getListView().getFirstVisiblePosition();

        final View view = getListView().getChildAt(0);
        final int top = (view == null ? 0 : view.getTop());

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
	        	editor.putInt("listIndex", index);
	        	editor.putInt("listTop", top);
	        
	        	if (playlist != null) {
	        		editor.putString("playerState", playlist.getPlaybackState().name());
	        		editor.putInt("currentTrack", playlist.getCurrentIndex());
	        	}

	        	editor.commit();
        	}
        }
	}

	/**
	 * Matches with isSamePlaylist rather than by reference, so a reloaded copy of the same
	 * playlist still counts.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE rules one out.
	 */
	private boolean isPhone() {
		final TelephonyManager telephonyManager = (TelephonyManager) 
				getSystemService(Context.TELEPHONY_SERVICE);

		return telephonyManager == null 
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Chooses the share text in this order. First comes the service's now-playing text when the
	 * player is prepared (unless it is the no_track placeholder), followed by a shareable URI.
	 * Next comes buildTitle of the playlist's current item. Last comes the action bar title. For
	 * example, now playing "Chapter 1" with a shareable URI u gives the listening_to text for
	 * "Chapter 1", a space, then u.
	 */
	private Intent createShareIntent() {
		String shareString = "";
		
		if (audioService != null && audioService.isPrepared()) {
			String audioSvcTrackTitle = audioService.getNowPlayingText();
			if (audioSvcTrackTitle != null && audioSvcTrackTitle.length() > 0 
					&& !audioSvcTrackTitle.equals(getString(R.string.no_track))) {
				shareString = getString(R.string.listening_to, audioSvcTrackTitle);
			}
			
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.hasShareableUri()) {
				if (shareString.length() > 0) {
					shareString += " ";
				}
				
				shareString += currentItem.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem currentItem = playlist.getCurrentItem();
				
				shareString = buildTitle(currentItem);
			}
		}
		
		if (shareString.length() == 0) {
			shareString = getString(R.string.listening_to, 
					ActionBarHelper.getTitle(this, themeId));
		}
		
		final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareString);
        
        return sendIntent;
	}

	/**
	 * Without the menu item, only the flag is set, and onCreateOptionsMenu shows the spinner once
	 * the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgressWhenReady = false;
		} else {
			showProgressWhenReady = true;
		}
	}
	
	/**
	 * Also clears the flag, so a later menu creation does not bring the spinner back.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}

		showProgressWhenReady = false;
	}

	/**
	 * Looks the bar up afresh and enables it only while the service is playing this playlist. When
	 * the player is prepared, it sets the maximum to the duration, shows the position and the
	 * total (0:00 for -1), and starts the once-a-second poll if audio is playing. It then installs
	 * a listener that stops polling during a drag and seeks on release, and syncs the play and
	 * pause buttons.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());

					// The title is reloaded from the service only after the cached title view has
					// been cleared, as playTrack and onStop do.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setTimeCurrent(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					} else {
						setTimeTotal("0:00");
					}
					
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					// An unprepared player leaves the bar enabled but at 0.
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					}
	
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						seekBar.removeCallbacks(progressRunnable);
					}
	
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						AudioService audioService = Audio29060.this.audioService;
						if (audioService != null) {
							// The bar's maximum is the service duration, so the progress value is
							// passed to seekTo as it is.
							audioService.seekTo(seekBar.getProgress());
						}
						seekBar.removeCallbacks(progressRunnable);
						seekBar.postDelayed(progressRunnable, 1000);
					}
				});

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The intent carries only the file name. The playlist itself is handed over through
	 * setCurrentPlaylist before the service starts, and the manager answers with PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager.action.SAVE", null, 
				this, Audio29060_PlaylistManager.class);
		intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29060_playlist.json");
		
		Audio29060_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
	}
	
    /**
     * Called when an activity launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional
     * data from it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the default handling runs.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
    	if (view != null) {
	        switch (view.getId()) {
	        case R.id.play:
	            // After giving the service this playlist, play sends the playlist's current index,
	            // or 0 when there is no playlist.
	            if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(0);

	                Intent intent = new Intent(audioService.getPlayAction(), null, Audio29060.this, 
	                		audioService.getClass());
	                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", 
	                		playlist != null ? playlist.getCurrentIndex() : 0);
	                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
	                startService(intent);
	    			Analytics.trackEvent("Audio", "Play", TAG);
	            }
	            break;
	        case R.id.pause:
	            if (audioService != null) {
	            	Intent intent = new Intent(audioService.getPauseAction(), null, Audio29060.this, 
	            			audioService.getClass());
	            	startService(intent);
	            }
	            break;
	        case R.id.stop:
	            if (audioService != null) {
	            	Intent intent = new Intent(audioService.getStopAction(), null, Audio29060.this, 
	            			audioService.getClass());
	            	startService(intent);
	            }
	            break;
	        case R.id.prev:
	            // When the service is playing this playlist, the service moves to the other track.
	            // Otherwise only the local current index moves and the list is redrawn, and
	            // playback does not start.
	            if (isPlayingPlaylist()) {
	            	Intent intent = new Intent(audioService.getPreviousAction(), null, Audio29060.this, 
	            			audioService.getClass());
	            	startService(intent);
	            } else if (playlist != null) {
					playlist.moveToPrevious();
	        		BaseAdapter adapter = (BaseAdapter) getListAdapter();
	        		if (adapter != null) {
	        			adapter.notifyDataSetChanged();
	        		}
	            } else {
	            	Toast.makeText(Audio29060.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            }

	            break;
	        case R.id.next:
	            if (isPlayingPlaylist()) {
	            	Intent intent = new Intent(audioService.getNextAction(), null, Audio29060.this, 
	            			audioService.getClass());
	            	startService(intent);
	            } else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
	        		BaseAdapter adapter = (BaseAdapter) getListAdapter();
	        		if (adapter != null) {
	        			adapter.notifyDataSetChanged();
	        		}
	            } else {
	            	Toast.makeText(Audio29060.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            }

	            break;
	        case R.id.indicator_shuffle_box:
	        	// Toggles between the two modes; anything other than SEQUENTIAL counts as on.
	        	if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
	        		setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
	        	} else {
	        		setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
	        	}
	        	break;
	        case R.id.indicator_repeat_box:
	        	RepeatMode mode = getRepeatMode();
	        	
	        	// Cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
	        	switch (mode) {
	        	case OFF:
	        		setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
	        		break;
	        	case ONE_TRACK:
	        		setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
	        		break;
	        	case ALL_TRACKS:
	        		setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
	        		break;
	        	}
	        	break;
	        }
    	}
    }

    /**
     * The item id carries the list position set in onCreateContextMenu, and the group id selects
     * the action; listOffset turns the position into a playlist index. An id of -1 or an unlisted
     * group goes to the superclass.
     */
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		final int trackIndex = (int) item.getItemId();
		
		if (trackIndex != -1) {
			result = true;
			
			int groupId = item.getGroupId();
			final int index = trackIndex + listOffset;
			
			switch (groupId) {
			case 1: // ringtone
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // notification sound
				if (notificationSoundEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // alarm sound
				if (alarmSoundEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share
				if (shareEnabled) {
					Intent shareIntent = null;
					
					if (playlist != null) {
						AudioItem item0 = playlist.getItem(index);
						if (item0 != null) {
							String title = buildTitle(item0);
							
							if (title.length() == 0) {
								title = getString(R.string.listening_to, 
										ActionBarHelper.getTitle(this, themeId));
							}
							
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
						} else {
							Toast.makeText(Audio29060.this, R.string.error_could_not_get_selected_item, 
			            			Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Audio29060.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
            case 6: // track info
        		if (playlist != null) {
        			AudioItem playlistItem = playlist.getItem(index);

        			if (playlistItem != null) {
        				final boolean accessed = playlistItem.getTrackType().isLiveStream();
    					trackInfoItem = playlistItem;
        				// Dialog 3 is the progress dialog. Its onPrepareDialog starts loading info
        				// for trackInfoItem, which is set just above.
        				showDialog(3);
        			}
        		}
				break;
            case 11: // download and play
            	if (playlist != null) {
            		AudioItem item0 = playlist.getItem(index);
            		
            		if (item0 != null)  {
            			// Live streams and non-downloadable items are ignored. With the cache
            			// service bound, the download is requested directly; otherwise it goes
            			// through a DOWNLOAD intent, with AUTOPLAY true here and false for group
            			// 12.
            			if (item0.isDownloadable() && !item0.getTrackType().isLiveStream()) {
            				if (audioCacheService != null) {
	                			audioCacheService.downloadAudio(item0.getUri(), false, true);
	                		} else {
				            	Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null, 
				                		getApplicationContext(), AudioCacheService.class);
				                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", item0.getUri());
				                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", true);
				                startService(intent);
	                		}

	            			Analytics.trackEvent("Audio", "Play", TAG);
            			}
            		}
            	}
                break;
            case 12: // download
            	if (playlist != null) {
            		AudioItem item0 = playlist.getItem(index);
            		if (item0 != null && item0.isDownloadable() && !item0.getTrackType().isLiveStream()) {
            			if (audioCacheService != null) {
            				audioCacheService.downloadAudio(item0.getUri(), false, false);
                		} else {
			            	Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null, 
			                		getApplicationContext(), AudioCacheService.class);
			                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", item0.getUri());
			                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", false);
			                startService(intent);
                		}
            		}
            	}
                break;
            case 13: // remove download
            	if (playlist != null && audioCacheService != null) {
            		AudioItem item0 = playlist.getItem(index);
            		if (item0 != null) {
            			audioCacheService.cancelDownload(item0.getUri());
            		}
            	}
                break;
			case 14: // play
				playTrack(index);
    			Analytics.trackEvent("Audio", "Play", TAG);
				break;
			case 15: // play
        		playTrack(index);
    			Analytics.trackEvent("Audio", "Play", TAG);
				break;
			case 16: // pause
		        // Pause and stop act only when the row is the current track of the playlist the
		        // service is playing.
		        if (audioService != null 
		        		&& playlist != null 
		        		&& playlist.isSamePlaylist(audioService.getPlaylist())
		        		&& playlist.isCurrentIndex(index)) {
					audioService.setPlayerType(0);
					audioService.setResumePending(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, Audio29060.this, 
		                	audioService.getClass());
		            startService(intent);
		        }
				break;
			case 17: // stop
		        if (audioService != null 
		        		&& playlist != null 
		        		&& playlist.isSamePlaylist(audioService.getPlaylist())
		        		&& playlist.isCurrentIndex(index)) {
					audioService.setPlayerType(0);
					audioService.setResumePending(false);
					Intent intent = new Intent(audioService.getStopAction(), null, Audio29060.this, 
		                	audioService.getClass());
		            startService(intent);
		        }
				break;
			case 18: // reset position
		        if (audioService != null 
		        		&& playlist != null) {
		        	boolean updated;
		        	// For the current track, the player seeks to 0 and the cached progress is
		        	// reset. For any other row only the cached progress is reset, which needs the
		        	// cache service. The list is redrawn only when something was reset.
		        	if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.setPlayerType(0);
						audioService.setResumePending(false);
						audioService.seekTo(0);
	
						if (audioCacheService != null) {
                    		audioCacheService.setProgress(playlist.getItemUri(index), 0);
		        		}
						updated = true;
		        	} else if (audioCacheService != null) {
                		audioCacheService.setProgress(playlist.getItemUri(index), 0);
                		updated = true;
            		} else {
            			updated = false;
            		}
		        	
		        	if (updated) {
                    	BaseAdapter adapter = (BaseAdapter) getListAdapter();
	            		if (adapter != null) {
	            			adapter.notifyDataSetChanged();
	            		}
                    }
		        }

				break;
			case 19: // delete cached file
				if (playlist != null) {
            		AudioItem item0 = playlist.getItem(index);
            		if (item0 != null) {
            			if (audioCacheService != null) {
            				audioCacheService.deleteAudio(item0.getUri());
	            		} else {
			            	Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DELETE", null, 
			                		getApplicationContext(), AudioCacheService.class);
			                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", item0.getUri());
			            	startService(intent);
	            		}
            		}
            	}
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls come from a stub inflated with music_controls. If inflation yields no view,
        // the stub is hidden.
        ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
        if (controls != null) {
        	controls.setLayoutResource(R.layout.music_controls);
        	controls.setInflatedId(-1);
        	View controlView = controls.inflate();
        	if (controlView != null) {
        		final TextView trackTextView = (TextView) controlView.findViewById(R.id.track_title);
        		if (trackTextView != null) {
        			// A parse failure leaves the default text color.
        			try {
	    				int color = ColorParser.parse("#bebebe");
	    				trackTextView.setTextColor(color);
        			} catch (IllegalArgumentException e) {}
        		}
        	} else {
        		controls.setVisibility(View.GONE);
        	}
        }
                
        // Every control button, plus the shuffle and repeat boxes, routes to onClick.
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
    	final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
    	if (shuffleBox != null) {
    		shuffleBox.setOnClickListener(this);
    	}
    	final View repeatBox = findViewById(R.id.indicator_repeat_box);
    	if (repeatBox != null) {
    		repeatBox.setOnClickListener(this);
    	}
    	
    	Analytics.init(this);
		
    	if (themeId == -1) {
    		themeId = ActionBarHelper.getThemeId(this);
    	}

    	final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.setupActionBar(actionBar, false, homeAsUpPolicy.shouldUseHomeAsUp(this, "list"));
        	ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView list = getListView();
        
        registerForContextMenu(list);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), 
					R.drawable.audio29060_background_image);
		}

        // Restores track info and title state, so a dialog that was open before recreation can be
        // shown again.
        if (savedInstanceState != null) {
    		showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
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
        	showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
    	pendingPlaylistSync = false;
    	
        // While the manager is idle, an expandable playlist is loaded from its saved JSON and the
        // refresh action is enabled; otherwise the playlist is built straight from the four
        // resource arrays and shown. While the manager is busy, its result arrives through the
        // playlist receiver registered in onStart.
        if (!Audio29060_PlaylistManager.isLoadingOrExpanding(this)) {
	        playlistIsExpandable = Playlist.isExpandable(this, 
	        		R.array.Audio29060_track_types, R.array.Audio29060_track_files);
	        if (playlistIsExpandable) {
	        	needRefreshAction = true;
	        	// For example, a fresh start with no info dialog pending passes 86400000 ms, while
	        	// a recreation with a restored trackInfoItem passes 0.
	        	long maxAge = !showingTrackInfo && trackInfoItem == null ? 86400000 : 0; // 24 hours
	        	loadPlaylist(maxAge);
	        } else {
	    		PlaylistBuilder builder = new PlaylistBuilder(Audio29060.this);
        		
        		Playlist playlist = builder.setId("Audio29060/playlist_269580_214224_29060")
						.setTracks(this, R.array.Audio29060_track_files, 
								R.array.Audio29060_track_titles, 
								R.array.Audio29060_track_descriptions, 
								R.array.Audio29060_track_types)
        				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
        				.setPlaylistMode(getPlaylistMode())
        				.setRepeatMode(getRepeatMode())
        				.setActivityClassName(getClass().getName())
        				.build();
		        
	        	this.playlist = playlist;
	            refreshList(list);
	        }
        } else {
        	// After recreation the restored flags are kept; only a fresh start recomputes them.
        	if (savedInstanceState == null) {
	        	playlistIsExpandable = Playlist.isExpandable(this, 
		        		R.array.Audio29060_track_types, R.array.Audio29060_track_files);
		        needRefreshAction = playlistIsExpandable;
        	}
	        
	        // Shows the spinner for an expansion that is already running.
	        if (Audio29060_PlaylistManager.isExpanding(this)) {
	        	showRefreshProgress();
	        }
        }
        
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityTracker.onCreate(this);
        ThemeApplier.apply(this);
        
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
    }

	/**
	 * Item ids are the list position, so onContextItemSelected can recover the row. Group ids 6,
	 * 1, 2, 3 and 4 select track info, ringtone, notification, alarm and share. Nothing is added
	 * when the index is invalid or there is no playlist.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		final int index = info.position + listOffset;

	    if (playlist != null) {
	    	Playlist playlist = this.playlist;
	    	if (playlist.isValidIndex(index)) {
	    		AudioItem audioItem = playlist.getItem(index);
	    	    if (audioItem != null) {
	    	        menu.setHeaderTitle(audioItem.getTitle());
	    	        // Track info is offered only when the item exists, and the ringtone entry also
	    	        // requires a phone.
	    	        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	            } else {
	            	menu.setHeaderTitle(R.string.audio_context_menu_title);
	            }
	    	    
	    	    if (ringtoneEnabled && isPhone()) {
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
	}

	/**
	 * Dialog 0 comes from DialogFactory, dialog 2 shows track info, and dialog 3 is the progress
	 * dialog shown while info loads. Each is created once and refilled by onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch(id) {
        case 0:
        	dialog = DialogFactory.create(this);
            break;
        case 2: { // track info
        	LayoutInflater factory = LayoutInflater.from(Audio29060.this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);

        	dialog = new AlertDialog.Builder(Audio29060.this)
	        .setTitle(R.string.track_info_dialog_title)
	        .setView(trackInfoView)
	        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            }
	        })
	        .setOnCancelListener(new DialogInterface.OnCancelListener() {
	        	 // Cancelling the info dialog forgets the item, so it is not shown again after
	        	 // recreation.
	        	 public void onCancel(DialogInterface dialog) {
	        		 showingTrackInfo = false;
	        		 trackInfoItem = null;
	        	 }        		
	        })
	        .create();
        	}break;
        case 3: { // progress dialog
	        final ProgressDialog progressDialog = new ProgressDialog(Audio29060.this);
	        dialog = progressDialog;
	        progressDialog.setMessage(getString(R.string.getting_track_info));
	        progressDialog.setIndeterminate(true);
        	progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        	 // Cancelling the progress dialog cancels and forgets the running loader.
	        	 public void onCancel(DialogInterface dialog) {
	        		 if (trackInfoTask != null) {
	        			 trackInfoTask.cancel(true);
	        			 trackInfoTask = null;
	        		 }
	        	 }        		
	        });
        	}break;
        default:
        	dialog = super.onCreateDialog(id);
        	break;
        }
        
        return dialog;
    }
    
    /**
     * The share provider gets an intent built now, so its text reflects playback at the moment the
     * menu is created. The refresh item is kept only when needRefreshAction is set, and a pending
     * spinner request is applied once that item exists.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareVisible) {
        	MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null) {
		      	ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
		      	shareProvider.setShareHistoryFileName("share_history.xml");
		        shareProvider.setShareIntent(createShareIntent());
        	}
        } else {
        	menu.removeItem(R.id.share);
        }
        
		ActionBarHelper.inflateCommonMenu(inflater, menu);
		
		if (needRefreshAction) {
        	refreshItem = menu.findItem(R.id.refresh);
        	if (showProgressWhenReady) {
        		showRefreshProgress();
        	}
        } else {
        	refreshItem = null;
        	menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels the info loader, drops the service reference and releases the background image's
	 * drawables. onStop has already unbound the service and removed the receivers.
	 */
	@Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

		final AudioService audioService = this.audioService;
		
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
    protected void onListItemClick(ListView list, View view, int position, long id) {
    	// Positions map to playlist indexes through listOffset, and a negative index is ignored.
    	final int index = position + listOffset;
    	if (index >= 0) {
	        playTrack(index);
			Analytics.trackEvent("Audio", "Play", TAG);
    	}
        super.onListItemClick(list, view, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = false;
    	
    	switch (item.getItemId()) {
    	case R.id.stop:
            if (audioService != null) {
            	Intent intent = new Intent(audioService.getStopAction(), null, Audio29060.this, 
            			audioService.getClass());
            	startService(intent);
            }
            result = true;
            break;
    	case R.id.refresh:
    		// Saves the scroll position first, so refreshList restores it when the expanded
    		// playlist arrives.
    		saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Audio", "Refresh", TAG);
			Analytics.logEvent("Audio", "Refresh", null);
			result = true;
			break;
    	case R.id.share:
    		startActivity(createShareIntent());
        	result = true;
    		break;
    	case R.id.shuffle_mode_on:
    		// result stays false, so after the mode change the item is still passed to
    		// ActionBarHelper and the superclass.
    		setPlaylistMode(PlaylistMode.SHUFFLE, null);
    		break;
    	case R.id.shuffle_mode_off:
    		setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
    		break;
    	case R.id.repeat_mode_off:
    		// Without a playlist, the repeat items are left unhandled here.
    		if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
	            result = true;
	    	} else {
	    		result = false;
			}

    		break;
    	case R.id.repeat_mode_single:
    		if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
	            result = true;
	    	} else {
	    		result = false;
			}

    		break;
    	case R.id.repeat_mode_all:
    		if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
	            result = true;
	    	} else {
	    		result = false;
			}

    		break;
    	case R.id.goto_current_track:
    		if (playlist != null) {
    			AudioService audioService = this.audioService; 
    		}
    		
        	// This item ends with the no_current_track toast whether or not a playlist exists.
        	Toast.makeText(Audio29060.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    		
        	result = true;
    		break;
    	}
    	
    	if (!result) {
    		// Items not handled here go to ActionBarHelper first and then to the superclass.
    		result = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    	}
    	
    	return result;
    }

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saves the scroll position and playback state each time the activity leaves the
		// foreground.
		saveListPosition();
		retainedInstance = false;
	}
	
	/**
	 * For id 2 it fills the info view from the trackInfo fields. For id 3 it starts a loader for
	 * trackInfoItem, whose callback closes the progress dialog and opens dialog 2 on success. For
	 * id 0 DialogFactory prepares the dialog.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {
			// Each section's heading, divider line and text are shown together when its value is
			// non-empty and hidden together otherwise. A missing title shows track_has_no_title
			// instead.
			if (showingTrackInfo && trackInfoView != null) {
				final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				
				final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView.findViewById(R.id.artist_line);
				final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView.findViewById(R.id.album_line);
				final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				
				final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView.findViewById(R.id.year_line);
				final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				
				final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						final ScrollView scrollView = 
								(ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the saved scroll offset is applied after the dialog lays
							// out its content.
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.setScrollY(trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			final AudioItem item = trackInfoItem;
		
			if (item != null) {
				final TrackInfoTaskListener taskListener = 
						new TrackInfoTaskListener(item) {
	    	    	@Override
					public void trackInfoLoaded(final AudioItem sourceItem, boolean success, Bundle data) {
	    	    		if (sourceItem != null) {
		    		    	// Results for any item other than the one currently requested are
		    		    	// ignored.
		    		    	if (sourceItem.equals(trackInfoItem)) {
		    		    		if (success) {
					    			Audio29060.this.trackInfoTitle = data.getString("Title");
					    			Audio29060.this.trackInfoAlbum = data.getString("Album");
					    			Audio29060.this.trackInfoArtist = data.getString("Artist");
					    			Audio29060.this.trackInfoYear = data.getString("Year");
					    			Audio29060.this.trackInfoDescription = data.getString("Description");
					    			Audio29060.this.showingTrackInfo = true;
					    			
					    			// Dialog changes are posted to the activity's handler, which
					    			// runs them on the activity's thread.
					    			handler.post(new Runnable() {
					    				@Override
					    				public void run() {
					    					dismissDialog(3);
					    					if (showingTrackInfo) {
					    						showDialog(2);
					    					} else {
					    						trackInfoItem = sourceItem;
					    					}
					    				}
					    			});
			        			} else {
			        				handler.post(new Runnable() {
			        					@Override
			        					public void run() {
			        						dismissDialog(3);
			        					}
			        				});
			        				
			        				Analytics.logEvent("Audio", "Show Track Info", 
			        						"Error (Task returned failure)");
			        			}
		    		    	}
	    	    		} else {
	    	    			Analytics.logEvent("Audio", "Show Track Info", 
	    	    					"Error (source AudioItem null)");
	    	    		}
	    	    	}
	    	    };
    	    	// Chooses the loader. Live streams go to AssetFileTask with the URI, asset items
    	    	// go to AssetTrackInfoLoader with an opened file descriptor, and all others go to
    	    	// AudioInfoLoader with the URI.
    	    	if (item.getTrackType().isLiveStream()) {
    	    		trackInfoItem = item;
    	    		
	    	    	AssetFileTask task = new AssetFileTask(taskListener);

	    	    	trackInfoTask = task;
	    	    	task.execute(item.getUri());
    		    } else {
    	    		trackInfoItem = item;
	    			
	    			if (item.isAsset()) {
	    	        	AssetTrackInfoLoader task = new AssetTrackInfoLoader(taskListener);
	    	        	
	    	        	trackInfoTask = task;
	    	        	
	    	        	try {
	    	        		String filename = item.getUri();

							// Asset paths are relative to the playlist folder when one is set; for
							// example, folder audio and URI ch1.mp3 open audio/ch1.mp3.
							String audioFolder = playlist != null ? playlist.getFolder() : null;
							if (audioFolder != null && !"".equals(audioFolder)) {
								filename = audioFolder + "/" + filename;
							}
							
	    	        		final AssetFileDescriptor destAsset = getAssets().openFd(filename);
		       				task.execute(destAsset);
		       			} catch (IOException e) {
		       				// When the asset cannot be opened the task never runs, so its state is
		       				// cleared and the progress dialog is closed here.
		       				e.printStackTrace();

		       				trackInfoTask = null;
				    		trackInfoItem = null;
		    				
		    				if (handler != null) {
			    				handler.post(new Runnable() { 
			    					@Override
			    					public void run() { 
			    						dismissDialog(3);
			    	    	   		}
			    				});
		    	    		}
		    			}
	        		} else {
			        	AudioInfoLoader task = new AudioInfoLoader(taskListener);

			        	trackInfoTask = task;
			        	task.execute(item.getUri());
	        		}
    		    }
         	} else {
		    	// Without an item there is nothing to load, so the progress dialog is closed and
		    	// the error is logged.
		    	if (handler != null) {
					handler.post(new Runnable() { 
						@Override
						public void run() {
							dismissDialog(3);
		    	   		}
					});
		    	}
             	
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
        	}
		} else if (id == 0) {
			DialogFactory.prepare(dialog);
	   	}
		
		return;
	}
	
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	// Checks the submenu entries that match the persisted modes. Shuffle shows on unless the
    	// mode is SEQUENTIAL, and repeat falls back to off.
    	MenuItem item = menu.findItem(R.id.shuffle_mode);
    	if (item != null) {
    		SubMenu subMenu = item.getSubMenu();
    		if (subMenu != null) {
    			int submenuItemId = R.id.shuffle_mode_on;
    			switch (getPlaylistMode()) {
    			case SEQUENTIAL:
    				submenuItemId = R.id.shuffle_mode_off;
    				break;
    			case SHUFFLE:
    				submenuItemId = R.id.shuffle_mode_on;
    				break;
    			}
    			
    			MenuItem subItem = subMenu.findItem(submenuItemId);
    			if (subItem != null) {
    				subItem.setChecked(true);
    			}
	    	}
    	}

    	item = menu.findItem(R.id.repeat_mode);
    	if (item != null) {
    		SubMenu subMenu = item.getSubMenu();
    		if (subMenu != null) {
    			int submenuItemId;
    			switch (getRepeatMode()) {
    			case OFF:
    				submenuItemId = R.id.repeat_mode_off;
    				break;
    			case ONE_TRACK:
    				submenuItemId = R.id.repeat_mode_single;
    				break;
    			case ALL_TRACKS:
    				submenuItemId = R.id.repeat_mode_all;
    				break;
    			default:
    				submenuItemId = R.id.repeat_mode_off;
    				break;
    			}

    			MenuItem subItem = subMenu.findItem(submenuItemId);
    			if (subItem != null) {
    				subItem.setChecked(true);
    			}
	    	}
    	}
    	
    	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
    	
    	// Only expandable playlists consult the manager. An EXPANDED status expands again, SAVED
    	// reloads the JSON with a one-day limit, and any other status does nothing.
    	if (playlistIsExpandable) {
    		ActivityTracker.onRestart();
    		
            PlaylistStatus status = Audio29060_PlaylistManager.readStatus(this);
            
    		if (status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		} else if (status == PlaylistStatus.SAVED) {
    			loadPlaylist(86400000); // 24 * 60 * 60 * 1000 (1 day)
    		}
    	}
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);

    	// onResume applies this state and then clears it.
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
    public Object onRetainNonConfigurationInstance() {
    	retainedInstance = true;
    	return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
        
    	// The list state is also kept in the field, so onResume reapplies it if the activity
    	// continues without being recreated.
    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);

    	if (trackInfoItem != null) {
    		outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	// The scroll offset is captured and written only while the info dialog is showing.
    	if (showingTrackInfo && trackInfoView != null) {
    		View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
    	
    	outState.putBoolean("StartProgressWhenActionReady", showProgressWhenReady);
    	
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
    	outState.putString("StatusText", statusText);
    }
    
    /**
     * Binds to AudioService once, guarded by serviceBound and bindRequested, and registers the
     * three receivers. Each receiver is created only when null, so a second onStart without an
     * onStop does not register it twice. updateSeekBar then shows the bar disabled until the
     * service connects.
     */
    @Override
    protected void onStart() {
    	super.onStart();
    	
        ActivityTracker.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		this.playbackType = PodcastPreferences.getPlayerType(this); 
		
        if (!serviceBound && !bindRequested) {
        	bindRequested = true;
            final Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.audio.action.START", null, Audio29060.this, 
            		AudioService.class);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }

    	if (audioServiceReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED");
	    	filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED");
	    	filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED");
	    	filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioServiceReceiver = new Audio29060$AudioServiceReceiver(Audio29060.this);
	    	if (audioServiceReceiver != null) {
	    		registerReceiver(audioServiceReceiver, filter);
	    	}
    	}
    	
    	if (ringtoneReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET");
	    	filter.addAction("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	ringtoneReceiver = new Audio29060$SetRingtoneReceiver(Audio29060.this);
	    	if (ringtoneReceiver != null) {
	    		registerReceiver(ringtoneReceiver, filter);
	    	}
    	}
    	
    	if (playlistReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    	filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    	filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager.broadcast.PLAYLIST_SAVED");
	    	filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    	filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29060.PlaylistManager.broadcast.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	playlistReceiver = new Audio29060$PlaylistManagerReceiver(Audio29060.this);
	    	if (playlistReceiver != null) {
	    		registerReceiver(playlistReceiver, filter);
	    	}
    	}
    	
    	updateSeekBar();

    	Analytics.start(this, "Audio");
    }
    
    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the load task, and unbinds. It unregisters and nulls the receivers so
     * onStart recreates them, and drops the cached views so they are looked up again.
     */
    @Override
    protected void onStop() {
    	super.onStop();

    	if (playlistIsExpandable) {
    		if (!Audio29060_PlaylistManager.isSavingOrExpanding(this)) {
	    		savePlaylist();
    		}
    	}
    	
    	if (loadTask != null) {
    		loadTask.cancel(true);
    		loadTask = null;
		}
    	
		// bindRequested covers a bind still waiting for its connection, which also has to be
		// unbound.
		if (serviceBound || bindRequested) {
	        unbindService(playerConnection);
	        serviceBound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
        Analytics.stop(this);
    }
    
    /**
     * Called when the Audio window is backgrounded.
     */
    @Override
    protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
    }
    
    /**
     * Label passed to Analytics events.
     */
    private static final String TAG = "Audio29060";

    /**
     * On connection it stores the bound service, runs any pending playlist sync with the same rule
     * as refreshList, marks the binding and refreshes the seek bar. A disconnect clears the flags
     * but keeps the service reference.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
	    @Override
	    public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
	    	bindRequested = false;
	    	
	        // cast the IBinder and get the AudioService instance
	        AudioService.AudioBinder binder = (AudioService.AudioBinder) serviceBinder;
	        audioService = binder.getService();
	        
	        if (pendingPlaylistSync) {
	    		if (playlist != null && audioService != null) {
		            boolean playlistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
		            
		            if (audioService.isStopped() || (audioService.isPaused() && !playlistMatch)) {
		            	playTrack(0);
		            }
		            
		            pendingPlaylistSync = false;
	    		}
	    	}

			serviceBound = true;
			
			// Now that isPlayingPlaylist can be true, the bar is enabled and filled.
			updateSeekBar();
	    }
	
	    @Override
	    public void onServiceDisconnected(ComponentName className) {
	    	hideRefreshProgress();
    		pendingPlaylistSync = false;
			serviceBound = false;
	    }
	};

    /**
     * Tracks the cache binding. A disconnect also drops the cache service reference, so cache
     * actions fall back to intents.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
	    @Override
	    public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
	    	cacheBound = true;
	    }
	
	    @Override
	    public void onServiceDisconnected(ComponentName className) {
	    	audioCacheService = null;
	    	cacheBound = false;
	    }
	};
}
