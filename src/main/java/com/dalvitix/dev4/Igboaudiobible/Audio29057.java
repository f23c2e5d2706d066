/*
 * Audio list screen that shows one fixed playlist and drives the bound AudioService through play,
 * pause, stop, previous and next, a seek bar, and shuffle and repeat indicators. onCreate builds
 * the playlist from resource arrays, or for an expandable playlist asks the playlist manager
 * service to load or expand it; the result comes back by broadcast and is installed by the
 * playlist manager receiver. onStart binds the service and registers three receivers, and onStop
 * undoes both, so service updates reach the screen only between those calls. Shuffle and repeat
 * modes are kept in the "AudioActivity" shared preferences and read back on demand. Per-track
 * actions (ringtone, share, download, track info) go through the context menu, dialogs and
 * background tasks.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio29057 extends SherlockListActivity implements View.OnClickListener {
    /** Id of the about dialog. */
    private static final int DIALOG_ABOUT = 0;
    /** Id of the dialog showing the track info. */
    private static final int DIALOG_TRACK_INFO = 2;
    /** Id of the progress dialog shown while the track info is fetched. */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    private static boolean sEnabled = true;

    /**
     * Static, so all instances share one policy. onCreate asks it whether the "list" screen shows
     * home-as-up.
     */
    private static HomeAsUpPolicy sLayoutHelper = new HomeAsUpPolicy();

    /**
     * Non-null only between onStart and onStop. The null check in onStart keeps it from being
     * registered twice.
     */
    private Audio29057$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Cancelled and cleared in onStop.
     */
    private PlaybackSyncTask loadTask;

    /** The view inside the track info dialog. */
    private View trackInfoView;

    /** The vertical scroll for the description, if any. */
    int trackInfoScrollY;

    /**
     * This field and the track-info fields after it are filled by the track-info callbacks, kept
     * across recreation through the instance-state bundle, and shown by onPrepareDialog. A null or
     * empty value hides its section.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * An item for which this activity is fetching track info.
     * 
     * <p>If null, then the task is not happening (or it's been cancelled).</p>
     */
    AudioItem pendingTrackInfoItem;

    /** The task fetching the track info, if any. */
    TrackInfoTask3 trackInfoTask;

    /**
     * True if the playlist content is expandable.
     */
    private boolean playlistExpandable;

    /**
     * True if the first track should be played once the list adapter is updated
     * and the service is idle or paused on another playlist.
     */
    boolean pendingServiceSync;

    /** True while the activity is changing configuration. */
    private boolean configurationChanging;

    /**
     * The old list state saved on the last configuration change, pending restoration.
     */
    private Parcelable listState;

    /**
     * Set only in onCreateOptionsMenu, and only when needRefreshAction is true. While it is null,
     * showProgressSpinner records the request in refreshing instead.
     */
    private MenuItem refreshMenuItem;

    /** True if the progress spinner should be shown as soon as the refresh action exists. */
    private boolean refreshing;

    /**
     * True for an expandable playlist. Decides whether the options menu keeps the refresh item,
     * which re-expands the playlist.
     */
    private boolean needRefreshAction;

    /**
     * True if a "Show track info" dialog is supposed to be showing.
     */
    boolean showingTrackInfo;

    /**
     * Offset to apply to position of list item for context menu.
     */
    private int listOffset;

    /**
     * The playlist for this activity.
     * 
     * <p>This is the client's copy of the playlist, which is copied to and from the
     * AudioService that is playing the audio from this playlist.</p>
     */
    Playlist playlist;

    /**
     * Not read by any method in this class.
     */
    CacheStore pendingOperation;

    /**
     * Scrubbing seek bar.
     */
    SeekBar seekBar;

    /** TextView which displays the elapsed time of the currently playing track. */
    TextView timeCurrent;

    /**
     * This field and the view fields below are looked up with findViewById the first time they are
     * needed. Code that nulls them, such as onStop for trackTitle, forces a fresh lookup.
     */
    private TextView timeTotal;

    private TextView trackTitle;

    private ImageView backgroundImage;

    private ImageButton playButton;

    private ImageButton pauseButton;

    /**
     * The status text to show in the now-playing area.
     */
    String statusText;

    /**
     * Null while unbound and again after onDestroy, so almost every control path checks it before
     * use.
     */
    AudioService audioService;

    /**
     * Created and registered in onStart and released in onStop. The null check is what keeps
     * registration to one per start.
     */
    private Audio29057$AudioServiceReceiver audioServiceReceiver;

    boolean pendingPlay;

    /** The audio cache service, if accessible. */
    AudioCacheService audioCacheService;

    /**
     * Same lifecycle as audioServiceReceiver.
     */
    private Audio29057$SetRingtoneReceiver setRingtoneReceiver;

    /** The theme to show. */
    int themeId = -1;

    /** The player mode for the audio in this activity. */
    private PlayerType playerMode = PlayerType.STREAM;

    /** Toast for messages */
    private Toast toast = null;

    /**
     * True if the service is bound.
     */
    boolean isBound = false;

    /**
     * True if the service has been requested to bind, but not completed.
     */
    private boolean bindRequested = false;

    /** True if setting a track as ringtone is offered. */
    private boolean ringtoneEnabled = false;
    /** True if setting a track as notification sound is offered. */
    private boolean notificationEnabled = false;
    /** True if setting a track as alarm sound is offered. */
    private boolean alarmEnabled = false;
    /** True if sharing a track is offered. */
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action from the menu.
     */
    private boolean showShareAction = true;

    boolean blinkVisible = false;

    /**
     * Handler to post track info messages on the main thread.
     */
    private final Handler mainHandler = new Handler();

    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int rotation = -1;

    /**
     * onStart and playTrack both bind with this one connection. onStop unbinds it while
     * isBound or bindRequested is true.
     */
    private ServiceConnection serviceConnection = new Audio29057AudioServiceConnection(this);

    /**
     * Not bound by any code in this class.
     */
    private ServiceConnection cacheConnection = new Audio29057CacheServiceConnection(this);

    /**
     * Blinks the elapsed time while paused.
     */
    ProgressTimer progressTicker = new ProgressTimer(new Audio29057BlinkRunnable(this));

    /**
     * refreshSeekBar posts it on the seek bar 1000 ms ahead, and only while the service is
     * playing.
     */
    Runnable progressUpdater = new Audio29057ProgressUpdater(this);

    /**
     * Builds the "listening to" text for a track.
     * 
     * @param curTrack track from playlist
     * @return now playing string
     */
    private String buildNowPlayingText(AudioItem curTrack) {
        // Starts empty, so a null track gives an empty result.
        String text = "";
        if (curTrack != null) {
            text = curTrack.getTitle();
            // With a title, the artist, album and year go in brackets in that order, each only if
            // non-empty. For example, title "John 3" with artist "John" and year "3" gives "John 3
            // (John, 3)".
            if ((text != null) && (text.length() > 0)) {
                String book = curTrack.getArtist();
                String author = curTrack.getAlbum();
                String chapter = curTrack.getYear();
                boolean haveBook = ((book != null) && (book.length() > 0));
                boolean haveAuthor = ((author != null) && (author.length() > 0));
                boolean haveChapter = ((chapter != null) && (chapter.length() > 0));
                if (haveBook || haveAuthor || haveChapter) {
                    text += " (";
                    if (haveBook) {
                        text += book;
                        if (haveAuthor) {
                            text += ", " + author;
                        }
                        if (haveChapter) {
                            text += ", " + chapter;
                        }
                    } else if (haveAuthor) {
                        text += author;
                        if (haveChapter) {
                            text += ", " + chapter;
                        }
                    } else if (haveChapter) {
                        text += chapter;
                    }
                    text += ")";
                }
                // For a shareable item the URI is added after a space, so shared text carries a
                // link.
                if (curTrack.hasShareableUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += curTrack.getUri();
                }
            } else {
                // Without a title the URI is used instead, or nothing if the URI is also empty.
                text = curTrack.getUri();
                if (text == null || text.length() <= 0) {
                    text = "";
                } else {
                    text = curTrack.getUri();
                }
            }
        }
        // An empty text returns "" rather than a bare "listening to" phrase, which lets callers
        // put their own fallback in its place.
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Possibly sets a ringtone from the playlist.
     * 
     * @param trackIndex the 0-origin track index in the playlist
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        // The ringtone service needs mounted external storage. Otherwise only a toast is shown
        // that names the sound type.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // An index outside the playlist gives null, which leads to the "could not get
                // selected item" toast.
                AudioItem curAudioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
                if (curAudioItem != null) {
                    // Live streams have no fixed file to use as a sound, so they are refused with
                    // a toast.
                    if (curAudioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG
                            ).show();
                    } else if (isNotGsmPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        // This branch runs for notification and alarm types, and for ringtones
                        // only when isNotGsmPhone() returns true, meaning a phone radio was
                        // reported or no TelephonyManager was available. The service gets the
                        // item, the playlist folder and the sound type.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM", curAudioItem);
                        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG
                ).show();
        }
    }

    /**
     * Asks the playlist manager to load the stored JSON playlist if it is no older than
     * maxAgeMillis. onCreate passes 86400000, one day, or 0 when restoring track info. The
     * playlist manager receiver then handles PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(
                "com.dalvitix.dev4.Igboaudiobible.Audio29057.PlaylistManager.action.LOAD",
                null,
                this,
                Audio29057_PlaylistManager.class
            );
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29057_playlist.json");
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Updates the list adapter to view the contents of the playlist.
     * 
     * @param listView the list view to update
     */
    void updateListAdapter(ListView listView) {
        // A null list view makes the whole call do nothing, including the pending play of the
        // first track.
        if (listView != null) {
            // The adapter is created once and then only given the new playlist, so its row layout
            // and listeners carry over.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio29057));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the scroll position that saveListPosition wrote to the activity-private
            // preferences. The offset is the first visible row's top in pixels.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, listTop);
            }
            // For a pending sync, the first track plays only if the service is stopped, or paused
            // on some other playlist. The flag is cleared either way, so it fires at most once.
            if (pendingServiceSync && playlist != null && audioService != null) {
                boolean urlMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !urlMatch)) {
                    playTrack(0);
                }
                pendingServiceSync = false;
            }
        }
    }

    /**
     * Updates the Shuffle indicator to match the current playlist mode.
     * 
     * @param mode the playlist mode
     * @see #getPlaylistMode()
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        // Any mode other than SHUFFLE shows the "off" icon.
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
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

    /**
     * Sets the playlist to the requested mode, shuffling if requested.
     * 
     * @param mode the new desired mode.
     * @param toastMessage an explanatory message, or null to avoid a toast message
     * @see #getPlaylistMode
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        // The client copy is reshuffled every time shuffle is chosen. Choosing sequential only
        // changes the mode and leaves the order as it is.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // The service copy keeps its order when it already matches the client's. Otherwise it is
        // shuffled on its own, and always when there is no client playlist.
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                if (playlist != null) {
                    if (!servicePlaylist.hasSameOrder(playlist)) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);

        // Stored under PLAYLIST_MODE with a synchronous commit, so the next getPlaylistMode call
        // reads it back at once.
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Updates the Repeat indicator to match the current repeat mode.
     * 
     * @param mode the repeat mode
     * @see #getRepeatMode()
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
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
     * Sets the repeat mode of the service and the playlist and writes it to the shared preferences.
     * 
     * @param mode the new repeat mode
     * @param toastMessage an explanatory message, or null to avoid a toast message
     * @see #getRepeatMode()
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        // The service and the client copy both get the mode, so they agree whichever one drives
        // the next track change.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);

        // Stored under REPEAT_MODE, which getRepeatMode reads before any other source.
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Guarded toast-maker. Only shows when message contains some content.
     * 
     * @param message the message to display
     */
    private void showToast(String message) {
        // One Toast is made lazily and reused, so a new message replaces the one on screen instead
        // of queueing behind it.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Updates the play/pause buttons as indicated by the player state.
     * 
     * @param playing if true, set button for possible pause; if false, set button for play
     */
    void updatePlayPauseButtons(boolean playing) {
        // Shows the pause button only while this activity's playlist is the one playing. Playback
        // of another playlist still shows play. Exactly one of the two buttons is visible whenever
        // both exist.
        boolean playingThisTrack = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingThisTrack) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingThisTrack) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true if the given file has been downloaded to the audio cache.
     */
    boolean isCached(String uri) {
        // The file path comes from the cache service for this URI, so the result is false while
        // the cache service is unavailable.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * @param position the position in the playlist
     */
    void playTrack(int position) {
        // The adapter must already be set, because the track is read from it at this position and
        // not from the playlist.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem track = (AudioItem) getListAdapter().getItem(position);
        if (track != null && audioService != null) {
            // The playlist goes to the service before the play intent, so the TRACK_INDEX extra
            // refers to this playlist.
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(0);
            audioService.setResumePending(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view makes the next refreshSeekBar set the title from the
            // service's now-playing text.
            trackTitle = null;
            // If the service is not bound yet, the same play intent is used to bind. The seek bar
            // then waits for the binding instead of refreshing now.
            if (!isBound) {
                bindRequested = true;
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }

    /**
     * Hands a loaded playlist to the service. If the service plays another copy of the same
     * playlist, the service's current track and player state are carried over to it.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or a new playlist. With no service playlist, the new
        // playlist is handed over without changing its index or state.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Must run before isIdentical is used for this comparison.
                Playlist.prepareComparison();
                // isIdentical compares with the activity's playlist field, which the playlist
                // manager receiver has already set to newPlaylist. Only a non-identical copy needs
                // its index carried over.
                if (!servicePlaylist.isIdentical(playlist)) {
                    // If the service plays a different playlist, the method returns before
                    // setPlaylist, so that playback is not replaced.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if it still points at the item being played.
                    // Otherwise the item is looked up in the new playlist, first as an item and
                    // then by URI. For example, index 4 with the playing item now at position 6
                    // gives 6.
                    int newTrack = servicePlaylist.getCurrentIndex();
                    if (newTrack == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(newTrack), audioService.getCurrentItem())) {
                        AudioItem currentlyPlaying = audioService.getCurrentItem();
                        if (currentlyPlaying != null) {
                            newTrack = newPlaylist.indexOf(currentlyPlaying);
                            if (newTrack == -1) {
                                newTrack = newPlaylist.indexOfUri(currentlyPlaying.getUri());
                            }
                        } else {
                            newTrack = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's index unchanged.
                    if (newPlaylist.isValidIndex(newTrack)) {
                        newPlaylist.setCurrentIndex(newTrack);
                    }
                }
                // Copies the player state, so the rows and controls show playing or paused
                // correctly.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(0);
        }
    }

    private void setTimeTotal(String time) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(time);
        }
    }

    /**
     * Only the three RingtoneManager types are accepted. Any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneTypeDesc;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            ringtoneTypeDesc = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            ringtoneTypeDesc = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            ringtoneTypeDesc = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeDesc;
    }

    /**
     * Shows current player position as text.
     * 
     * @param time text in m:ss or h:mm:ss format
     */
    void setTimeCurrent(String time) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(time);
        }
    }

    /**
     * Sets the track title to the specified value.
     * 
     * @param title the title of the track or broadcast
     */
    final void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so the text still goes into the
        // saved instance state.
        statusText = title;
        if (this.trackTitle == null) {
            this.trackTitle = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitle != null) {
            this.trackTitle.setText(title);
        }
    }

    /**
     * Builds an empty playlist shell with the fixed id and the stored modes, and makes it the
     * manager's current playlist before starting the service. The manager then fills it from the
     * resource arrays and saves it, and the playlist manager receiver takes the result on
     * PLAYLIST_EXPANDED.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.dalvitix.dev4.Igboaudiobible.Audio29057.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio29057_PlaylistManager.class
            );
        Playlist playlist = new PlaylistBuilder(this)
            .setId("Audio29057/" + "playlist_269580_214224_29057")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setActivityClassName(getClass().getName())
            .build();
        if (playlist != null) {
            Audio29057_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio29057_track_files);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio29057_track_titles);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio29057_track_descriptions);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio29057_track_types);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29057_playlist.json");
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner is hidden again on PLAYLIST_EXPANDED, on an ERROR_EXPANDING status, or
            // in onStop.
            showProgressSpinner();
        } else {
            // If the builder gives no playlist, the list is still refreshed with whatever playlist
            // is already present.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Retrieves the repeat mode from the preferences, falling back to the playlist, the
     * service or OFF.
     * 
     * @return repeat option
     */
    final RepeatMode getRepeatMode() {
        // The stored name defaults to OFF and must be a RepeatMode constant name, or valueOf
        // throws. The fallback to the playlist, the service and then OFF applies only when no
        // preferences object is returned.
        RepeatMode repeat = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeat = RepeatMode.valueOf(modeName);
        }
        if (repeat == null) {
            if (playlist != null) {
                repeat = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeat = audioService.getRepeatMode();
            } else {
                repeat = RepeatMode.OFF;
            }
        }
        return repeat;
    }

    /**
     * Retrieves the playlist mode from the preferences, falling back to the playlist, the
     * service or SEQUENTIAL.
     * 
     * @return playlist mode
     * @see #getRepeatMode
     */
    final PlaylistMode getPlaylistMode() {
        // Same order as getRepeatMode: the stored PLAYLIST_MODE name, defaulting to SEQUENTIAL,
        // and the fallbacks only when there are no preferences.
        PlaylistMode mode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String modeName = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            mode = PlaylistMode.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Saves the current position of the list and the playlist's state.
     */
    private void saveListPosition() {
        // Saves the first visible row and its top offset in pixels, with 0 when no child is laid
        // out, which updateListAdapter later passes to setSelectionFromTop.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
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
     * Returns true if the audio service is playing this activity's playlist.
     * 
     * @return true if the current player is playing a track from this playlist
     */
    final boolean isPlayingThisPlaylist() {
        // Compares by playlist identity through isSamePlaylist, not by object, so a reloaded copy
        // of the same playlist still counts.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Returns true if the device has a phone radio, or if we can't figure it out.
     * 
     * @return true if this device may be a phone
     */
    private boolean isNotGsmPhone() {
        // True when no TelephonyManager is available or the phone type is anything other than
        // PHONE_TYPE_NONE. setRingtone and the context menu use it to allow the ringtone option.
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /** Stops blinking the elapsed time and shows it. */
    void stopTimeBlinking() {
        // Forces the elapsed time visible, because stopping the blink may leave it in its hidden
        // phase.
        if (progressTicker != null && timeCurrent != null) {
            progressTicker.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes the first text available: the service's now-playing text and shareable URI when a
     * track is prepared, then the playlist's current item, then "listening to" with the screen
     * title.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.isPrepared()) {
            String serviceNowPlayingText = audioService.getNowPlayingText();
            // The "no track" placeholder counts as no text, so it is never shared.
            if (serviceNowPlayingText != null && serviceNowPlayingText.length() > 0 && !serviceNowPlayingText.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, serviceNowPlayingText);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasShareableUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        return sendIntent;
    }

    /**
     * Before the menu exists, the request is stored in refreshing, and onCreateOptionsMenu shows
     * the spinner once the refresh item is created.
     */
    private void showProgressSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshing = false;
        } else {
            refreshing = true;
        }
    }

    /** Resets the seek bar and the elapsed time. */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }

    /**
     * Hides the progress spinner.
     */
    final void hideProgressSpinner() {
        // refreshing is cleared even without a menu item, so a spinner request made before the
        // menu existed is dropped.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshing = false;
    }

    /**
     * Enables the seek bar and loads the current track's duration, current position, etc.
     */
    final void refreshSeekBar() {
        // The seek bar is always looked up again, because onStop nulls it.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Playback of another playlist, or no service at all, leaves the bar disabled.
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    // The maximum is the track duration, so progress values from the service and
                    // POSITION_CHANGED broadcasts fit on the bar directly.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitle == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // A position or duration of -1 from the service is shown as 0 and "0:00".
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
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
                    // The periodic progress updater is posted only while playing, after 1000 ms.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every refresh.
                seekBar.setOnSeekBarChangeListener(new Audio29057SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent(
                "com.dalvitix.dev4.Igboaudiobible.Audio29057.PlaylistManager.action.SAVE",
                null,
                this,
                Audio29057_PlaylistManager.class
            );
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29057_playlist.json");
        // The playlist is placed in the manager's static slot before the service starts, because
        // the save intent names only the file.
        Audio29057_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /** Starts blinking the elapsed time. */
    void startTimeBlinking() {
        // Started on a Paused broadcast and when a paused playlist is loaded. stopTimeBlinking
        // ends it.
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    /** Updates the shuffle and repeat indicators from the current modes. */
    void updateModeIndicators() {
        // Both indicators come from the stored modes, not from the playlist object.
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play resumes at the playlist's current index, or 0 without a playlist. The playlist
            // is pushed to the service first so that index refers to this playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(0);
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    Analytics.trackEvent("Audio", "Play", "Audio29057");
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
                // While this playlist is playing, the service changes tracks. Otherwise only the
                // client cursor moves and the rows redraw to show the new current track.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between the two modes, and any mode other than SEQUENTIAL turns
                // it off.
                PlaylistMode currentMode = getPlaylistMode();
                if (currentMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode currentMode = getRepeatMode();
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, with a toast for
                // each step.
                switch (currentMode) {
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
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        // The item id is the adapter position that onCreateContextMenu stored, and listOffset is
        // added back to get the playlist index. An id of -1 goes to the superclass.
        int pos = item.getItemId();

        if (pos != -1) {
            pos += listOffset;
            // The group id selects the action. Groups 1 to 4 and 6 match those that
            // onCreateContextMenu adds.
            switch (item.getGroupId()) {
            case 1: // Set as ringtone
                // Each sound type also checks its enabled flag, so a stale menu cannot trigger a
                // disabled action.
                if (ringtoneEnabled) {
                    setRingtone(pos, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2: // Set as notification sound
                if (notificationEnabled) {
                    setRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3: // Set as alarm sound
                if (alarmEnabled) {
                    setRingtone(pos, RingtoneManager.TYPE_ALARM);
                }
                break;

            case 4: // Share
                if (shareEnabled) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem curAudioItem = playlist.getItem(pos);
                        if (curAudioItem != null) {
                            // An empty text, for a track with neither title nor URI, is replaced
                            // by "listening to" with the screen title.
                            String text = buildNowPlayingText(curAudioItem);

                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                            }

                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;

            case 6: { // Track info
                if (playlist != null) {
                    AudioItem curAudioItem = playlist.getItem(pos);
                    if (curAudioItem != null) {
                        curAudioItem.getTrackType().isLiveStream();
                        // Only records the item. onPrepareDialog starts the track-info task when
                        // the progress dialog is prepared.
                        pendingTrackInfoItem = curAudioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            }

            case 11: { // Download and play
                if (playlist != null) {
                    AudioItem curAudioItem = playlist.getItem(pos);
                    // Download and play applies only to downloadable items that are not live
                    // streams. The bound cache service is called directly, and without it a
                    // DOWNLOAD intent with AUTOPLAY true goes to the cache service.
                    if (curAudioItem != null && curAudioItem.isDownloadable() && !curAudioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadAudio(curAudioItem.getUri(), false, true);
                        } else {
                            Intent getAudioIntent = new Intent(
                                    "com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class
                                );
                            getAudioIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", curAudioItem.getUri());
                            getAudioIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", true);
                            startService(getAudioIntent);
                        }
                        Analytics.trackEvent("Audio", "Play", "Audio29057");
                    }
                }
                break;
            }

            case 12: { // Download
                if (playlist != null) {
                    AudioItem curAudioItem = playlist.getItem(pos);
                    // Same as download and play, but the cache service's last argument and the
                    // AUTOPLAY extra are false.
                    if (curAudioItem != null && curAudioItem.isDownloadable() && !curAudioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadAudio(curAudioItem.getUri(), false, false);
                        } else {
                            Intent getAudioIntent = new Intent(
                                    "com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class
                                );
                            getAudioIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", curAudioItem.getUri());
                            getAudioIntent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", false);
                            startService(getAudioIntent);
                        }
                    }
                }
                break;
            }

            case 13: { // Cancel download
                // Cancelling needs the bound cache service; there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem curAudioItem = playlist.getItem(pos);
                    if (curAudioItem != null) {
                        audioCacheService.cancelDownload(curAudioItem.getUri());
                    }
                }
                break;
            }

            case 14: // Play
                playTrack(pos);
                Analytics.trackEvent("Audio", "Play", "Audio29057");
                break;

            case 15: // Play
                playTrack(pos);
                Analytics.trackEvent("Audio", "Play", "Audio29057");
                break;

            case 16: // Pause if current
                // Pauses only when the chosen row is the current track of the playlist the service
                // is playing.
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                    audioService.setPlayerType(0);
                    audioService.setResumePending(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17: // Stop if current
                // Stops only under the same condition as pause: the chosen row must be the current
                // track of the playing playlist.
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                    audioService.setPlayerType(0);
                    audioService.setResumePending(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case 18: { // Reset the track's position
                if (audioService != null && playlist != null) {
                    boolean wasPlaying;
                    // For the track that is playing, the player seeks to 0 and the cached progress
                    // is reset. For any other track only the cached progress is reset. Rows redraw
                    // only when a reset took place.
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                        audioService.setPlayerType(0);
                        audioService.setResumePending(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(pos), 0);
                        }
                        wasPlaying = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(pos), 0);
                        wasPlaying = true;
                    } else {
                        wasPlaying = false;
                    }
                    if (wasPlaying) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }

            case 19: { // Delete the downloaded file
                if (playlist != null) {
                    AudioItem curAudioItem = playlist.getItem(pos);
                    if (curAudioItem != null) {
                        // Deletes through the bound cache service when there is one, otherwise
                        // through a DELETE intent to the cache service.
                        if (audioCacheService != null) {
                            audioCacheService.deleteAudio(curAudioItem.getUri());
                        } else {
                            Intent intent = new Intent(
                                    "com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class
                                );
                            intent.putExtra(
                                    "com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI",
                                    curAudioItem.getUri()
                                );
                            startService(intent);
                        }
                    }
                }
                break;
            }

            default:
                result = super.onContextItemSelected(item);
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
        // Inflate the music controls
        final ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            musicControls.setInflatedId(-1);
            View controlsView = musicControls.inflate();
            if (controlsView == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                TextView nowPlaying = (TextView) controlsView.findViewById(R.id.track_title);
                if (nowPlaying != null) {
                    try {
                        // A colour string the parser rejects is ignored, and the text keeps its
                        // layout colour.
                        nowPlaying.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // Every control shares this activity as its click listener, and onClick tells them apart
        // by view id.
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
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        Analytics.init(this);

        // themeId stays -1 only until the first onCreate, and a value already set is kept.
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean useHomeAsUp = sLayoutHelper.shouldUseHomeAsUp(this, "list");
            ActionBarHelper.setupActionBar(actionBar, false, useHomeAsUp);
            ActionBarHelper.applyTheme(this, actionBar, this.themeId);
        }

        final ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio29057_background_image);
        }

        // True when the last instance was fetching or showing track info. loadPlaylist then gets a
        // maximum age of 0.
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;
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
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        // Nothing in onCreate asks to start the first track automatically.
        pendingServiceSync = false;
        // If the manager is not loading or expanding, an expandable playlist is requested from it,
        // and a fixed playlist is built from the resource arrays and shown at once.
        if (!Audio29057_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio29057_track_types, R.array.Audio29057_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                playlist = new PlaylistBuilder(this).setId("Audio29057/" + "playlist_269580_214224_29057")
                    .setTracks(this,
                        R.array.Audio29057_track_files,
                        R.array.Audio29057_track_titles,
                        R.array.Audio29057_track_descriptions,
                        R.array.Audio29057_track_types
                    )
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setActivityClassName(getClass().getName())
                    .build();
                updateListAdapter(listView);
            }
        } else {
            // If the manager is busy, its broadcast will deliver the playlist. The expandable
            // flags are worked out only on a fresh start, because a restore already read them from
            // the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Audio29057_track_types,
                        R.array.Audio29057_track_files
                    );
                needRefreshAction = playlistExpandable;
            }
            if (Audio29057_PlaylistManager.isExpanding(this)) {
                showProgressSpinner();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);

        ThemeApplier.apply(this);

        // The default display is read once here, and a null display leaves rotation at -1.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The position is stored as each menu item's id, and onContextItemSelected adds listOffset
        // again. Nothing is added for an index outside the playlist.
        int listIndex = adapterMenuInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(listIndex)) {
            AudioItem listItem = playlist.getItem(listIndex);
            if (listItem != null) {
                menu.setHeaderTitle(listItem.getTitle());
                menu.add(6, adapterMenuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone option also requires isNotGsmPhone(), the same check that setRingtone
            // applies.
            if (ringtoneEnabled && isNotGsmPhone()) {
                menu.add(1, adapterMenuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, adapterMenuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, adapterMenuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, adapterMenuInfo.position, ContextMenu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = DialogFactory.create(this);
                break;

            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Each creation inflates a fresh view, and onPrepareDialog fills the one kept in
                // trackInfoView.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                AlertDialog d = dialogBuilder
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The dialog is removed rather than dismissed, so the next show
                                // builds a new view, and showingTrackInfo tells
                                // onSaveInstanceState it is gone.
                                removeDialog(DIALOG_TRACK_INFO);
                                showingTrackInfo = false;
                            }
                        })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            removeDialog(DIALOG_TRACK_INFO);
                            showingTrackInfo = false;
                        }
                    })
                    .create();

                dialog = d;
                break;

            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog cancels the running task and clears the
                        // pending item, so a late callback finds nothing pending.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                        }
                        pendingTrackInfoItem = null;
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater sherlockMenuInflater = getSupportMenuInflater();
        sherlockMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider is given an intent built now. It shows the now-playing state at menu
        // creation time.
        if (showShareAction) {
            MenuItem actionItem = menu.findItem(R.id.share);
            if (actionItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) actionItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateCommonMenu(sherlockMenuInflater, menu);
        // The refresh item stays only for expandable playlists. A spinner requested before the
        // menu existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshing) {
                showProgressSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        // The track-info task is cancelled and its item cleared, so a late result does not update
        // a destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        this.audioService = null;

        // Both drawables are released, so the background bitmap is not kept by the finished
        // activity.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Make an item start playing.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // listOffset maps the list position to a playlist index. A negative index is not played.
        int listIndex = position + listOffset;
        if (listIndex >= 0) {
            playTrack(listIndex);
            Analytics.trackEvent("Audio", "Play", "Audio29057");
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles actionbar and options menu selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean usedItem = false;
        int itemId = item.getItemId();
        if (itemId == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            usedItem = true;
        } else if (itemId == R.id.refresh) {
            // The scroll position is saved before expanding, so updateListAdapter can restore it
            // when the refreshed playlist arrives.
            saveListPosition();
            expandPlaylist();
            Analytics.trackEvent("Audio", "Refresh", "Audio29057");
            Analytics.logEvent("Audio", "Refresh", null);
            usedItem = true;
        } else if (itemId == R.id.share) {
            startActivity(createShareIntent());
            usedItem = true;
        } else if (itemId == R.id.shuffle_mode_on) {
            // The shuffle items leave usedItem false, so the item is also offered to
            // ActionBarHelper and the superclass.
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
        } else if (itemId == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        } else if (itemId == R.id.repeat_mode_off) {
            // The repeat items act only when a playlist exists. Without one they fall through to
            // the other handlers.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                usedItem = true;
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                usedItem = true;
            }
        } else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                usedItem = true;
            }
        } else if (itemId == R.id.goto_current_track) {
            if (playlist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            usedItem = true;
        }

        // The item goes to ActionBarHelper only if this method did not handle it, and to the
        // superclass only if ActionBarHelper did not either.
        return usedItem || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The scroll position is saved whenever the activity is paused, so updateListAdapter can
        // restore it.
        saveListPosition();
        configurationChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // The sections are filled only while showingTrackInfo is set and the view exists. Each
            // of the five sections below hides its heading, rule and text when its value is null
            // or empty.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        // An empty title shows a placeholder instead of hiding the section.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so that it runs after the dialog is laid out.
                            // Scrolling earlier would have no content height to scroll within.
                            scrollView.post(new Runnable() {
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Each time the progress dialog is prepared, a new task is started for the pending
            // item, and trackInfoTask is set so cancelling the dialog can stop it.
            AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                // Live streams are read by URI through AssetFileTask with the stream callback.
                if (item.getTrackType().isLiveStream()) {
                    pendingTrackInfoItem = item;
                    AssetFileTask worker = new AssetFileTask(new Audio29057StreamInfoCallback(this, item));
                    trackInfoTask = worker;
                    worker.execute(new String[] {item.getUri()});
                } else {
                    pendingTrackInfoItem = item;
                    Audio29057TrackInfoCallback infoCallback = new Audio29057TrackInfoCallback(this, item);
                    // Asset tracks are opened from the app's assets. The playlist folder, if set,
                    // goes in front of the URI, so item "a.mp3" in folder "f" opens "f/a.mp3".
                    if (item.isAsset()) {
                        AssetTrackInfoLoader worker = new AssetTrackInfoLoader(infoCallback);
                        trackInfoTask = worker;
                        try {
                            String path = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            worker.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new AssetInfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        AudioInfoLoader worker = new AudioInfoLoader(infoCallback);
                        trackInfoTask = worker;
                        worker.execute(new String[] {item.getUri()});
                    }
                }
            } else {
                // With no pending item, a no-info message is posted and the failure is logged to
                // analytics.
                if (mainHandler != null) {
                    mainHandler.post(new Audio29057NoTrackInfoRunnable(this));
                }
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ABOUT) {
            DialogFactory.prepare(dialog);
        }
    }

    /**
     * Checks the current shuffle and repeat modes in the options menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                // Only the radio item that matches the stored mode is checked. Any shuffle mode
                // other than SEQUENTIAL checks "on".
                PlaylistMode mode = getPlaylistMode();
                MenuItem modeItem = shuffleMenu.findItem(mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                RepeatMode mode = getRepeatMode();
                int modeId;
                switch (mode) {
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
                MenuItem modeItem = repeatMenu.findItem(modeId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the activity returns, an expandable playlist is expanded again if it was last only
        // expanded, or reloaded with a one-day age limit if it was saved. Other statuses do
        // nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus status = Audio29057_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Restores the list state saved in onSaveInstanceState(); it is applied in onResume().
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is kept here and applied in onResume, after the list has been populated
        // again.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list state is applied once and then dropped, so later resumes keep the user's scroll
        // position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    /**
     * Flags that the activity is changing configuration.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Sets the flag that onPause clears.
        configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The list state is kept in the field as well as in the bundle.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        // A pending item is saved so the new instance can start the fetch again.
        if (pendingTrackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The description's scroll offset is read only while the dialog shows. Otherwise the last
        // saved value is kept.
        if (showingTrackInfo && trackInfoView != null) {
            final View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshing);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service and registers the broadcast receivers.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        this.playerMode = PodcastPreferences.getPlayerType(this);
        // Binds only if neither bound nor already requested, so a restart does not bind twice.
        // playTrack binds through the same connection.
        if (!isBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Receivers are created and registered only when null, and onStop unregisters and clears
        // them, so each start registers each receiver once.
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceReceiverFilter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED");
            audioServiceReceiverFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceReceiverFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED");
            audioServiceReceiverFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED");
            audioServiceReceiverFilter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR");
            audioServiceReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio29057$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceReceiverFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneReceiverFilter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET");
            setRingtoneReceiverFilter.addAction("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR");
            setRingtoneReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio29057$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneReceiverFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.Audio29057.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29057.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29057.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29057.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio29057$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }
        // The seek bar is refreshed now, and the service connection supplies the service once
        // binding completes.
        refreshSeekBar();
        Analytics.start(this, "Audio");
    }

    /**
     * When we drop out of the audio activity, save the playlist if needed, unbind the audio
     * service connection and unregister the receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (playlistExpandable && !Audio29057_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Unbinding when bound or when a bind is pending. bindRequested is cleared too, so the
        // next onStart binds again.
        if (isBound || bindRequested) {
            unbindService(serviceConnection);
            isBound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The cached title and seek bar views are cleared, so they are looked up again after the
        // next start.
        trackTitle = null;
        seekBar = null;
        // The spinner and any deferred spinner request are cleared, so a new start does not show a
        // stale spinner.
        hideProgressSpinner();
        ActivityTracker.onStop(this);
        Analytics.stop(this);
    }

    /**
     * Called when the user is leaving this activity.
     */
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
