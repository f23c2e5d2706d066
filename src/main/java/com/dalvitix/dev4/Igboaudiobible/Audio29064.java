/*
 * Shows one fixed audio playlist as a list screen with transport controls, and keeps it in step
 * with the AudioService player and the AudioCacheService. The playlist is either built at once
 * from array resources or, when it is expandable, loaded or expanded by
 * Audio29064_PlaylistManager. The manager's result arrives through PlaylistManagerReceiver, and
 * the player's events arrive through AudioServiceReceiver. The receivers and the player binding
 * are set up in onStart and torn down in onStop, so fields fed by them, such as audioService,
 * seekBar and trackTitleView, are null-checked wherever they are used. Shuffle and repeat choices
 * live in a shared preferences file read by getPlaylistMode and getRepeatMode, while the list's
 * scroll position lives in the activity's own preferences. The static helpers at the end give the
 * separate connection, listener and runnable classes access to private members.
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

public class Audio29064 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Key in the "com.dalvitix.dev4.Igboaudiobible.AudioActivity" preferences file. The value
     * is an enum name() that is read back with valueOf, so renaming a PlaylistMode constant makes
     * old stored values throw IllegalArgumentException.
     */
    protected static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    /**
     * Stored in the same preferences file as PLAYLIST_MODE and holds a RepeatMode name().
     * getRepeatMode reads it back with valueOf, so the same renaming rule applies.
     */
    protected static final String REPEAT_MODE = "REPEAT_MODE";

    /**
     * A single instance shared by every instance of this screen. onCreate asks it whether the
     * action bar's home button acts as up.
     */
    private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();

    /**
     * True when the track arrays describe a playlist the manager must expand. It decides between
     * loading and building directly in onCreate, whether onRestart reloads, and whether onStop
     * saves. It survives rotation through the saved instance state.
     */
    private boolean playlistExpandable;

    /**
     * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
     */
    private boolean retainingConfig;

    // Saved list state
    private Parcelable savedListState;

    /**
     * The playlist shown in the list. It is replaced when the manager broadcasts a loaded or
     * expanded playlist. isPlayingPlaylist compares it with the service's playlist to decide
     * whether the controls and broadcasts apply to this screen.
     */
    Playlist playlist;
    /**
     * The player service reference. It is checked for null at each use, and onDestroy clears it.
     */
    AudioService audioService;

    /**
     * When this is null, download and delete requests go to AudioCacheService as start intents
     * instead of direct calls, and cancelling a download or resetting progress does nothing.
     */
    AudioCacheService cacheService;

    /**
     * The three receivers are created and registered in onStart and unregistered and nulled in
     * onStop. The null checks in onStart prevent a second registration.
     */
    private Audio29064$AudioServiceReceiver serviceReceiver;
    private Audio29064$SetRingtoneReceiver setRingtoneReceiver;
    private Audio29064$PlaylistManagerReceiver playlistReceiver;

    /**
     * updateSeekBar posts this on the seek bar one second ahead, but only while the service is
     * playing.
     */
    Runnable progressTick = new ProgressUpdateRunnable4(this);
    /**
     * Scroll offset of the track info dialog. It is saved across configuration changes and set to
     * 0 by refreshTrackInfo.
     */
    int scrollY;
    private CacheRefreshTask2 trackInfoTask;
    /**
     * Flags that gate the ringtone, notification, alarm and share entries of the context menu and
     * their handlers. Share starts true and the other three start false.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Overwritten in each onStart from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Records that a spinner was requested before the refresh menu item existed.
     * onCreateOptionsMenu shows the spinner once it finds the item, and the flag survives
     * rotation.
     */
    private boolean refreshPending;
    /**
     * The track info fields shown by onPrepareDialog for dialog 2. They are kept across rotation
     * through the instance state.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * True while dialog 2 shows track info. onCreate then loads an expandable playlist with max
     * age 0 instead of one day.
     */
    boolean showingTrackInfo;
    /**
     * The running metadata task. onDestroy cancels it, and onPrepareDialog replaces it for each
     * dialog 3.
     */
    TrackInfoTask3 trackInfoLoader;
    /**
     * The item whose info is being fetched. It is saved in the instance state, and when restored
     * it makes onCreate load the playlist with max age 0.
     */
    AudioItem pendingTrack;
    private MenuItem refreshItem;
    /**
     * Started when playback pauses, and stopped on Preparing, Playing or Stopped, after which the
     * current-time label is set visible.
     */
    ProgressTimer progressUpdater = new ProgressTimer(new VisibilityToggleRunnable(this));

    boolean blinkVisible = false;
    
    /**
     * Keeps the refresh action in the options menu. It is true for an expandable playlist and is
     * saved across rotation.
     */
    private boolean needRefreshAction;
    private boolean showShareAction = true;

    /**
     * The same connection instance must be passed to bindService and to unbindService, so it is
     * created once per activity.
     */
    private ServiceConnection playerConnection = new PlayerServiceConnection3(this);
    private ServiceConnection serviceConnection5 = new CacheServiceConnection7(this);
    /**
     * Stays -1 until onCreate asks ActionBarHelper for the theme. It is then used for the action
     * bar and for the fallback share title.
     */
    int themeId = -1;
    boolean serviceActive;
    private TextView trackTitleView;
    private ImageButton pauseButton;
    private ImageButton playButton;
    private Toast toast = null;
    /**
     * Added to every list position before that position indexes the playlist.
     */
    private int listOffset;
    private final Handler handler = new Handler();

    private ImageView backgroundImage;

    /**
     * The display rotation, read at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * When set, bindListAdapter may start track 0 and then clears it. onCreate resets it to false.
     */
    boolean needsListRestore;
    private TextView timeTotal;
    TextView timeCurrent;
    private static boolean staticFlag = true;
    SeekBar seekBar;
    CacheStore pendingRequest;
    String statusText;
    /**
     * bindPending is set whenever bindService is called. onStart binds only when neither flag is
     * set, and onStop unbinds when either is set and then clears both.
     */
    private boolean bindPending = false;
    boolean serviceBound = false;

    private View trackInfoView;
    
    /**
     * Builds the "listening to" text for one item. With title "Hymn", artist "Choir", no album and
     * year "1999" the inner text is "Hymn (Choir, 1999)". When hasShareableUri() holds, the URI is
     * added after a space. When the title is null or empty, only the URI is used. A null item
     * yields an empty string.
     */
    private String describeTrack(AudioItem item) {
        String album = "";
        String artist = "";
        String year = "";
        if (item != null) {
            // The album variable first holds the title and, by the end of the method, holds the
            // whole result string.
            album = item.getTitle();
            // The parenthesised part is only built when the title is non-empty. Empty artist, album
            // and year values are skipped along with their commas, and when all three are empty no
            // brackets appear at all.
            if (album != null && album.length() > 0) {
                String title = album;
                artist = item.getArtist();

                album = item.getAlbum();
                year = item.getYear();

                boolean artistOK = artist != null && artist.length() > 0;
                boolean albumOK = album != null && album.length() > 0;
                boolean yearOK = year != null && year.length() > 0;
                if (artistOK || albumOK || yearOK) {
                    title += " (";

                    if (artistOK) {
                        title += artist;
                        if (albumOK) {
                            title += ", " + album;
                        }
                        if (yearOK) {
                            title += ", " + year;
                        }
                    }
                    else if (albumOK) {
                        title += album;
                        if (yearOK) {
                            title += ", " + year;
                        }
                    }
                    else if (yearOK) {
                        title += year;
                    }

                    title += ")";
                }

                if (item.hasShareableUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }

                    title += item.getUri();
                }

                album = title;
            }
            else {
                // A null URI becomes "" so that getString never formats a null argument.
                album = item.getUri();
                if (album == null || album.length() == 0) {
                    album = "";
                }
                else {
                    album = item.getUri();
                }
            }
        }

        // listening_to wraps the text only when it is non-empty. An empty result stays "", so
        // callers can fall back to the screen title.
        return album.length() > 0 ? getString(R.string.listening_to, album) : "";
    }

    /**
     * The checks run in order: external storage is mounted, a playlist exists, the position is a
     * valid index, the item is not a live stream, and a ringtone also needs a voice-capable device.
     * Only then is SetRingtoneService started; its result comes back through SetRingtoneReceiver.
     * type must be one of the three RingtoneManager types, because the error paths call
     * ringtoneTypeName, which throws for anything else.
     */
    private void setAsSound(int position, int type) {
        boolean isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (isMounted) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    // Live streams are refused before the device check, so a stream shows the
                    // live-stream message even on a device without voice calls.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    }
                    else if (!isVoiceCallCapable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        // The item, the playlist folder and the type travel as extras; the
                        // service gets nothing else from this activity.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON file. onCreate passes 0 while track info is
     * showing or pending and one day otherwise, and onRestart passes one day. The manager answers
     * with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMS) {
        Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29064.PlaylistManager.action.LOAD", null,
                this, Audio29064_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
                "Audio29064_playlist.json");
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMS);
        startService(intent);
    }

    // UI ///////////////////////////////////////////////////////////////////////////////////////////

    void bindListAdapter(ListView listView) {
        // A null list view makes the whole call a no-op. The adapter is created only on the first
        // call, and later calls swap the new playlist into the existing adapter.
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio29064));
            }
            else {
                PlaylistAdapter arrayAdapter = (PlaylistAdapter) getListAdapter();
                if (arrayAdapter != null) {
                    arrayAdapter.setPlaylist(playlist);
                }
            }

            // Applies the position written by saveListPosition after every rebind. With nothing
            // saved, the list goes to row 0 at offset 0.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // A pending restore starts track 0 when the service is stopped, or paused on a
            // different playlist. A playing service is left alone, and the flag is cleared either
            // way, so this runs at most once per set.
            if (needsListRestore && playlist != null && audioService != null) {
                boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !same)) {
                    playTrack(0);
                }

                needsListRestore = false;
            }
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off icon, and a null mode throws NullPointerException
     * at the switch. A layout without the indicator makes the call a no-op.
     */
    void updateShuffleIndicator(PlaylistMode playlistMode) {
        ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }
    
    /**
     * The mode goes to the local playlist first, and that playlist is shuffled when the mode is
     * SHUFFLE. The mode then goes to the service's playlist, which is shuffled only when
     * hasSameOrder(playlist) is false. The mode name is committed to preferences so that
     * getPlaylistMode and the menus see it. A null or empty toastText shows nothing, which is what
     * the options-menu paths rely on.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist serviceStreamingPlaylist = null;
        if (audioService != null) {
            serviceStreamingPlaylist = audioService.getPlaylist();
        }
        if (serviceStreamingPlaylist != null) {
            serviceStreamingPlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
            	boolean currentSettings = false;
                // hasSameOrder being true means the service's order already matches the local one,
                // so shuffling again would make the list and the player disagree about track
                // order.
                if ((playlist != null && serviceStreamingPlaylist.hasSameOrder(playlist))) {
                    currentSettings = true;
                }
                
                if (!currentSettings) {
                    serviceStreamingPlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences sp = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
            	editor.putString(PLAYLIST_MODE, mode.name());
                // commit stores the value before returning, so getPlaylistMode and
                // onPrepareOptionsMenu see the new mode straight away.
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Maps each repeat mode to its icon. Unknown modes fall back to the off icon, and a null mode
     * throws NullPointerException at the switch.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            switch (repeatMode) {
                case OFF:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }
    
    /**
     * Unlike setPlaylistMode, the mode goes to the service itself rather than to the service's
     * playlist. It then goes to the local playlist, the indicator and preferences, and a null or
     * empty toastText shows nothing.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences sp = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
            	editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }
    
    /**
     * One Toast is created lazily and reused, so quick toggles replace the text instead of
     * queueing several toasts.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }
    
    void updatePlayPauseButtons(boolean running) {
        // The pause button shows and the play button hides only when running is true and this
        // screen's playlist is the service's. For example, running true while the service plays
        // another playlist still shows the play button.
        boolean paused = running && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (paused) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (paused) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True if the cache service already holds a local file for this URI.
    boolean isDownloaded(String uri) {
        // Without a bound cache service the answer is false even if the file exists. A null or
        // empty URI is also false before getFilePath is reached.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * The view is looked up once and kept, and a layout without it makes the call a no-op. onStop
     * does not clear this field.
     */
    private void setTimeTotal(String timeString) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }

        if (timeTotal != null) {
            timeTotal.setText(timeString);
        }
    }

    // Player ///////////////////////////////////////////////////////////////////////////////////////

    private void playTrack(int position) {
        // The index is set on the local playlist before the playlist is handed to the service, and
        // the service also receives it as TRACK_INDEX.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // The item is read from the adapter rather than the playlist, and a null item skips the
        // whole request.
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.setPlayerType(0);
                audioService.setResumePending(false);

                // The action and class come from the service object, so the play request is a
                // start command to the service's own class.
                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", position);
                startService(intent);

                // Clearing the view reference makes the next setTrackTitle look the view up again,
                // and makes updateSeekBar rewrite the title from getNowPlayingText.
                trackTitleView = null;
                // If the activity is not bound yet, the play intent is also used to bind, and
                // bindPending blocks onStart from binding twice. If it is bound, the seek bar is
                // refreshed at once.
                if (!serviceBound) {
                    bindPending = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * The view is looked up once and kept. onStop does not clear it, but the receiver and
     * updateSeekBar call this after each state change.
     */
    void setTimeCurrent(String timeString) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrent != null) {
            timeCurrent.setText(timeString);
        }
    }
    
    /**
     * Maps the three RingtoneManager types to display strings for the toasts. Any other value
     * throws IllegalArgumentException, even on the error paths of setAsSound.
     */
    private String ringtoneTypeName(int type) {
    	String ringtoneTypeName;
    	switch(type) {
    		case RingtoneManager.TYPE_RINGTONE:
    			ringtoneTypeName = getString(R.string.ringtone);
    			break;
    		case RingtoneManager.TYPE_NOTIFICATION:
    			ringtoneTypeName = getString(R.string.notification_sound);
    			break;
    		case RingtoneManager.TYPE_ALARM:
    			ringtoneTypeName = getString(R.string.alarm_sound);
    			break;
    		default:
    			throw new IllegalArgumentException("Invalid type: " + type);
    	}
		return ringtoneTypeName;
    }

    final void setTrackTitle(String title) {
        // statusText keeps the last title even when the view is missing. The receivers compare it
        // with no_track, and onSaveInstanceState saves it.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    // Data (set defaults) //////////////////////////////////////////////////////////////////////////

    final void expandPlaylist() {
        // The intent is built on the application context, and the manager's result arrives as
        // PLAYLIST_EXPANDED or ERROR.
        Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29064.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio29064_PlaylistManager.class);
        // A playlist holding only the id, the load mode, the stored modes and this class name is
        // published as the manager's current playlist. The manager receives the four track array
        // ids and the JSON file name as extras.
        Playlist temp = new PlaylistBuilder(this)
        							.setId("Audio29064/playlist_269580_214224_29064")
                                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                    .setPlaylistMode(getPlaylistMode())
                                    .setRepeatMode(getRepeatMode())
                                    .setActivityClassName(getClass().getName())
                                    .build();
        // If build returns null, no expansion starts, a toast is shown and the current list is
        // rebound.
        if (temp != null) {
            Audio29064_PlaylistManager.setCurrentPlaylist(temp);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio29064_track_files);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio29064_track_titles);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio29064_track_descriptions);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio29064_track_types);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
                    "Audio29064_playlist.json");
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // When the refresh item does not exist yet, showProgress only sets refreshPending, and
            // onCreateOptionsMenu shows the spinner later.
            showProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }
    
    /**
     * Preferences win. With a readable file the result is the stored name or OFF, so the playlist
     * and service fallbacks are used only when getSharedPreferences returns null. A stored name
     * that is not a RepeatMode constant throws IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences sp = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
        if (sp != null) {
            mode = RepeatMode.valueOf(sp.getString(REPEAT_MODE, RepeatMode.OFF.name()));
        }

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = RepeatMode.OFF;
            }
        }
        
        return mode;
    }
    
    /**
     * Follows the same order as getRepeatMode, with SEQUENTIAL as the default and the same
     * IllegalArgumentException on an unknown name.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences sp = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", MODE_PRIVATE);
        if (sp != null) {
            mode = PlaylistMode.valueOf(sp.getString(PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
        }

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        
        return mode;
    }

    /**
     * Stores the first visible row and that row's top offset in pixels. For example, row 12
     * scrolled 30 pixels up gives listIndex 12 and listTop -30, which bindListAdapter passes to
     * setSelectionFromTop. An empty list stores row 0 with top 0, and with a playlist the state
     * name and current index are stored too.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View item = getListView().getChildAt(0);
        int listTop = item == null ? 0 : item.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False without a service or a playlist. Otherwise isSamePlaylist decides, which gates the
     * seek bar, the buttons, prev and next, and every player broadcast.
     */
    final boolean isPlayingPlaylist() {
        boolean ret;
        if (audioService != null && playlist != null) {
            ret = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        else {
            ret = false;
        }
        return ret;
    }

    /**
     * A missing TelephonyManager counts as capable, and only PHONE_TYPE_NONE counts as not
     * capable.
     */
    private boolean isVoiceCallCapable() {
        boolean ret;
        TelephonyManager mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr == null || mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            ret = true;
        }
        else {
            ret = false;
        }
        return ret;
    }

    /**
     * Share text priority. First comes the service's now-playing title while isPrepared() holds,
     * skipping the no_track placeholder, plus the URI when the item hasShareableUri(). Next comes
     * describeTrack of the current track when the current index is not -1. Last comes the screen
     * title from ActionBarHelper. The intent is always a plain-text ACTION_SEND.
     */
    private Intent buildShareIntent() {
        String info = "";
        if (audioService != null && audioService.isPrepared()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                info = getString(R.string.listening_to, trackTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.hasShareableUri()) {
                if (info.length() > 0) {
                    info += " ";
                }
                info += audioItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            info = describeTrack(playlist.getCurrentItem());
        }

        if (info.length() == 0) {
            // Used when no track text was found, for example when nothing is prepared and the
            // playlist has no current index.
            info = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, info);
        return shareIntent;
    }

    // Spinner //////////////////////////////////////////////////////////////////////////////////////

    private void showProgress() {
        // Without the refresh item, the request is remembered in refreshPending and replayed by
        // onCreateOptionsMenu.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        }
        else {
            refreshPending = true;
        }
    }

    /**
     * Also clears refreshPending, so a spinner requested before the menu existed is never shown
     * later.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshPending = false;
    }

    final void updateSeekBar() {
        // The view is looked up on every call because onStop clears the field. If the layout has
        // no seek bar, nothing else runs.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            boolean enabled = false;
            // The bar is enabled only while this playlist is the service's, and any other case
            // falls through to setEnabled(false).
            if (audioService != null) {
                if (isPlayingPlaylist()) {
                    enabled = true;
                    seekBar.setEnabled(true);

                    if (audioService.isPrepared()) {
                        // getDuration becomes the max, so the progress values set here and by
                        // POSITION_CHANGED are on the same scale.
                        seekBar.setMax(audioService.getDuration());

                        if (trackTitleView == null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        int progress = audioService.getPosition();
                        // -1 from getPosition() means no value is known, and it is shown as 0:00.
                        if (progress != -1) {
                            seekBar.setProgress(progress);
                            setTimeCurrent(TimeFormatter.format(progress));
                        }
                        else {
                            seekBar.setProgress(0);
                            setTimeCurrent("0:00");
                        }

                        int duration = audioService.getDuration();
                        if (duration != -1) {
                            setTimeTotal(TimeFormatter.format(duration));
                        }
                        else {
                            setTimeTotal("0:00");
                        }

                        // Update progress bar every second.
                        if (audioService.isPlaying()) {
                            // Only a playing service gets the tick, so a paused or preparing
                            // position stays fixed until the next broadcast.
                            seekBar.postDelayed(progressTick, 1 * 1000);
                        }
                    }
                    else {
                        seekBar.setProgress(0);
                    }

                    // Make the progress bar respond to being dragged.
                    seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));

                    // The buttons follow isPlaying here, so a prepared but paused service shows
                    // the play button.
                    updatePlayPauseButtons(audioService.isPlaying());
                }
            }

            if (!enabled) {
                seekBar.setEnabled(false);
            }
        }
    }

    // Saving data //////////////////////////////////////////////////////////////////////////////////

    final void savePlaylist() {
        // The playlist travels through the manager's static current-playlist slot, which is set
        // before the service starts, and the manager reports back with PLAYLIST_SAVED.
        Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29064.PlaylistManager.action.SAVE", null,
                this, Audio29064_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
                "Audio29064_playlist.json");
        Audio29064_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Activity life cycle //////////////////////////////////////////////////////////////////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the superclass finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Handles the transport buttons and the two mode indicators. Play resumes at the
        // playlist's current index, or at 0 when there is no playlist, and always sends
        // PLAYER_TYPE 0.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(0);

                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    Analytics.trackEvent("Audio", "Play", "Audio29064");
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                // When the service plays this playlist, prev and next go to the service. Otherwise
                // only the local index moves and the list redraws, and no playback starts.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffle on, so this click turns it off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast for
                // each step.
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
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean ret;
    	// The item id holds the list row and the group id holds the action, as onCreateContextMenu
    	// adds them, and listOffset turns the row into a playlist index. An id of -1 goes to the
    	// superclass.
    	int position = item.getItemId();
    	if (position != -1) {
    		ret = true;
    		position += listOffset;
    		switch(item.getGroupId()) {
    		case 1: // ringtone
    			// The sound types act only when their flag is on, but ret stays true, so the item
    			// counts as handled either way.
    			if (ringtoneEnabled)
    				setAsSound(position, RingtoneManager.TYPE_RINGTONE);
    			break;
    		case 2: // notification sound
    			if (notificationEnabled)
    				setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
    			break;
    		case 3: // alarm sound
    			if (alarmEnabled)
    				setAsSound(position, RingtoneManager.TYPE_ALARM);
    			break;
    		case 4: // share
    			if (shareEnabled) {
                    String info = "";
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            info = describeTrack(audioItem);
                            // describeTrack returns "" only when the item has neither a title nor
                            // a URI. The screen title from ActionBarHelper is used then.
                            if (info.length() == 0) {
                                info = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, info);
                        }
                        else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
    			}
    			break;
    		case 6: // track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();

                        // The item is stored first, because showDialog(3) reaches onPrepareDialog,
                        // which reads pendingTrack to choose and start the loader.
                        pendingTrack = audioItem;
                        showDialog(3);
                    }
                }
    			break;
    		case 12: // download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Downloads only a downloadable item that is not a live stream. The bound
                        // cache service is used directly; otherwise AudioCacheService is started
                        // with a DOWNLOAD intent. AUTOPLAY is false here and true for group 11.
                        if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadAudio(audioItem.getUri(), false, false);
                            }
                            else {
                                Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
    			break;
    		case 13: // remove download
                // Cancelling needs the bound cache service and has no intent fallback, so without
                // that service nothing happens.
                if (playlist != null && cacheService != null) {
                	AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.getUri());
                    }
                }
    			break;
    		case 11: // download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.downloadAudio(audioItem.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            
                            Analytics.trackEvent("Audio", "Play", "Audio29064");
                        }
                    }
                }
    			break;
    		case 14: // play now
    			playTrack(position);

                Analytics.trackEvent("Audio", "Play", "Audio29064");
    			break;
            case 15: // play with player
                playTrack(position);

                Analytics.trackEvent("Audio", "Play", "Audio29064");
                break;
    		case 16: // pause
            	if (audioService != null) {
	                if (playlist != null) {
	                    boolean pause = false;
	                    if (playlist.isSamePlaylist(audioService.getPlaylist())) {
	                    	// Pause and stop act only on the row that is the current index of the
	                    	// playlist the service is playing. Any other row is ignored.
	                    	pause = playlist.isCurrentIndex(position);
	                    }
	                    if (pause) {
	                        audioService.setPlayerType(0);
	                        audioService.setResumePending(false);
	                        Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
	                        startService(intent);
	                    }
	                }
            	}
    			break;
    		case 17: // stop
            	if (audioService != null) {
	                if (playlist != null) {
	                    boolean stop = false;
	                    if (playlist.isSamePlaylist(audioService.getPlaylist())) {
	                    	stop = playlist.isCurrentIndex(position);
	                    }
	                    if (stop) {
	                        audioService.setPlayerType(0);
	                        audioService.setResumePending(false);
	                        Intent intent = new Intent(audioService.getStopAction(), null, this,
	                                audioService.getClass());
	                        startService(intent);
	                    }
	                }
            	}
    			break;
    		case 18: // reset status
    			if (audioService != null) {
                    boolean refresh = false;
                    if (playlist != null) {
                        // For the current track, the service seeks to 0 and the saved progress is
                        // cleared. For any other row, only the saved progress is cleared, which
                        // needs the cache service, and the list redraws only when something
                        // changed.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.setPlayerType(0);
                            audioService.setResumePending(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            refresh = true;
                        }
                        else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                            refresh = true;
                        }
                    }
                    if (refresh) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
    			break;
    		case 19: // remove from storage
                if (playlist != null) {
	            	AudioItem audioItem = playlist.getItem(position);
	            	if (audioItem != null) {
	                    // The bound cache service deletes the file directly. Otherwise a DELETE
	                    // intent with the item's URI starts AudioCacheService.
	                    if (cacheService != null) {
	                        cacheService.deleteAudio(audioItem.getUri());
	                    }
	                    else {
	                        Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DELETE",
	                                null,
	                                getApplicationContext(),
	                                AudioCacheService.class);
	                        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
	                        startService(intent);
	                    }
	            	}
                }
    			break;
    		default:
    			ret = super.onContextItemSelected(item);
    			break;
    		}
    	}
    	else {
    		ret = super.onContextItemSelected(item);
    	}
    	
    	return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        // The controls layout is inflated into the stub here, before the button lookups below.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
        	stub.setLayoutResource(R.layout.music_controls);
        	stub.setInflatedId(ViewStub.NO_ID);
            View v = stub.inflate();
            if (v != null) {
                TextView tv = (TextView)v.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        // ColorParser may throw IllegalArgumentException, and the title then keeps
                        // its layout color.
                        tv.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {
                        // Do nothing.
                    }
                }
            }
            else {
                stub.setVisibility(View.GONE);
            }
        }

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
        ImageButton ib = (ImageButton) findViewById(R.id.prev);
        if (ib != null) {
            ib.setOnClickListener(this);
        }
        ib = (ImageButton) findViewById(R.id.next);
        if (ib != null) {
            ib.setOnClickListener(this);
        }
        View indicator = findViewById(R.id.indicator_shuffle_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        indicator = findViewById(R.id.indicator_repeat_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        Analytics.init((Context) this);

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId((Context) this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setupActionBar(ab, false, homeAsUpPolicy.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, ab, themeId);
        }

        ListView listView = getListView();
        
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio29064_background_image);
        }

        // ready becomes true when a track-info fetch was in progress at save time, which makes the
        // reload below use max age 0.
        boolean ready = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                ready = true;
            }

            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsListRestore = false;

        // When the manager is idle, an expandable playlist is loaded from its saved file, and a
        // fixed one is built from the arrays and bound at once. When the manager is busy, the
        // result arrives through PlaylistManagerReceiver, and the spinner is requested if it is
        // expanding.
        if (!Audio29064_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio29064_track_types,
                    R.array.Audio29064_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = 0;
                if (!showingTrackInfo && !ready) {
                    // maxAge stays 0 while track info is showing or being fetched. Otherwise a
                    // saved file up to 86,400,000 ms old is accepted.
                    maxAge = 24 * 60 * 60 * 1000; // 1 day
                }
                loadPlaylist(maxAge);
            }
            else {
                playlist = new PlaylistBuilder(this)
                .setId("Audio29064/playlist_269580_214224_29064")
                .setTracks(this,
                        R.array.Audio29064_track_files,
                        R.array.Audio29064_track_titles,
                        R.array.Audio29064_track_descriptions,
                        R.array.Audio29064_track_types)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(getClass().getName())
                .build();
                bindListAdapter(listView);
            }
        }
        else {
        	// On a fresh start the expandable flag is computed here. After rotation it comes from
        	// the saved state, together with needRefreshAction.
        	if (savedInstanceState == null) {
        		playlistExpandable = Playlist.isExpandable(this,R.array.Audio29064_track_types,R.array.Audio29064_track_files);
            	needRefreshAction = playlistExpandable;
        	}
            
            if (Audio29064_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ThemeApplier.apply(this);

        Display disp = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (disp != null) {
            lastRotation = disp.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu entries store info.position, the raw row, as their id, and
        // onContextItemSelected adds listOffset again. Rows outside the playlist get no menu
        // entries.
        int position = info.position + listOffset;

        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                }
                else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry also needs a voice-capable device, the same check setAsSound
                // makes.
                if (ringtoneEnabled && isVoiceCallCapable()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog 0 comes from DialogFactory, dialog 2 is the track info view, and dialog 3 is a
        // cancelable progress dialog shown while the info loads. Other ids go to the superclass.
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                // trackInfoView is kept so that onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView =
                        LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogDismissOnClickListener(this))
                        .setOnCancelListener(new DialogDismissOnCancelListener(this))
                        .create();
                break;
            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new LoadingCancelListener(this));
                dialog = pd;
            	break;
            default:
            	dialog = super.onCreateDialog(id);
            	break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The share provider gets an intent built at menu creation, so its text reflects
                // the track state at that moment.
                ShareActionProvider sap = (ShareActionProvider)shareItem.getActionProvider();
                sap.setShareHistoryFileName("share_history.xml");
                sap.setShareIntent(buildShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateCommonMenu(inflater, menu);

        // The refresh item is kept only when needed, and a spinner requested before the menu
        // existed is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        boolean ret = super.onCreateOptionsMenu(menu);
        return ret;
    }

    @Override
    protected void onDestroy() {
        // The tracker is told before the superclass call, matching onBackPressed.
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        
        AudioService serviceFinal = audioService;

        // The running info loader is cancelled, the pending item and the service reference are
        // dropped, and the background drawable is released.
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingTrack = null;
        audioService = null;

        
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        // A negative index is ignored, but the superclass still receives the click.
        if (index >= 0) {
            playTrack(index);
        
            Analytics.trackEvent("Audio", "Play", "Audio29064");
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        int itemId = item.getItemId();
        // ret stays false for the shuffle items and for repeat items when there is no playlist.
        // Those items are still applied and then fall through to ActionBarHelper and the
        // superclass.
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                ret = true;
                break;

            case R.id.refresh:
                // The list position is saved before expanding, so the rebind after
                // PLAYLIST_EXPANDED returns to the same row.
                saveListPosition();
                expandPlaylist();
                
                Analytics.trackEvent("Audio", "Refresh", "Audio29064");
                Analytics.logEvent("Audio", "Refresh", null);
                
                ret = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                ret = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    ret = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    ret = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    ret = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                ret = true;
                break;
        }

        if (!ret) {
            ret = ActionBarHelper.handleMenuItem(this, item)
                    || super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();

        // Saving here gives the next bindListAdapter the position to restore.
        saveListPosition();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 fills five sections. Each heading, divider and text is shown only when its
        // value is non-empty, and an empty title shows track_has_no_title instead of being hidden.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        if (trackTitle != null && trackTitle.length() > 0) {
                            tv.setText(trackTitle);
                        }
                        else {
                            tv.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistDivider = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackArtist != null && trackArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistDivider != null) {
                            artistDivider.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistDivider != null) {
                            artistDivider.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumDivider = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackAlbum != null && trackAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumDivider != null) {
                            albumDivider.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumDivider != null) {
                            albumDivider.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearDivider = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackYear != null && trackYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearDivider != null) {
                            yearDivider.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearDivider != null) {
                            yearDivider.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackShoutcast != null && trackShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastDivider != null) {
                            shoutcastDivider.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastDivider != null) {
                            shoutcastDivider.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackDescription != null && trackDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionDivider != null) {
                            descriptionDivider.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackDescription);
                            tv.setVisibility(View.VISIBLE);

                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted rather than run now, so it happens after
                                // the dialog's views are laid out.
                                scrollView.post(new ScrollToPositionRunnable(this,	scrollView));
                            }
                        }
                    }
                    else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionDivider != null) {
                            descriptionDivider.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if (id == 3) {
            // The loader is chosen by item kind. For a live stream, AssetFileTask gets the URI.
            // Otherwise, for an asset, an asset descriptor is opened. In the remaining case,
            // AudioInfoLoader gets the URI. trackInfoLoader always points at the running task so
            // onDestroy can cancel it.
            AudioItem audioItem = pendingTrack;
            if (audioItem != null) {
                boolean streaming = audioItem.getTrackType().isLiveStream();
                if (streaming) {
                    pendingTrack = audioItem;
                    ShoutcastInfoCallback callback = new ShoutcastInfoCallback(this, audioItem);
                    AssetFileTask streamTask = new AssetFileTask(callback);
                    trackInfoLoader = streamTask;
                    streamTask.execute(audioItem.getUri());
                }
                else {
                    pendingTrack = audioItem;
                    MediaMetadataCallback3 callback = new MediaMetadataCallback3(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetTrackInfoLoader assetLoader = new AssetTrackInfoLoader(callback);
                        trackInfoLoader = assetLoader;
                        try {
                            String fileName = audioItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // For example, folder "audio" with URI "a.mp3" gives "audio/a.mp3",
                            // while a null or empty folder uses the URI alone.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                            assetLoader.execute(getAssets().openFd(path));
                        }
                        catch (IOException ex) {
                            // On failure the loader and the pending item are cleared, and an error
                            // runnable is posted instead of being run inside the dialog setup.
                            ex.printStackTrace();
                            trackInfoLoader = null;
                            pendingTrack = null;
                            if (handler != null) {
                                handler.post(new AssetErrorInfoRunnable(this,
                                        audioItem));
                            }
                        }
                    }
                    else {
                        AudioInfoLoader infoLoader = new AudioInfoLoader(callback);
                        trackInfoLoader = infoLoader;
                        infoLoader.execute(audioItem.getUri());
                    }
                }
            }
            else {
                // A null pendingTrack starts no loader, posts an error toast and logs the event.
                if (handler != null) {
                    handler.post(new TrackInfoErrorToastRunnable2(this));
                }
                
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0) {
            DialogFactory.prepare(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu is shown, the submenu entries that match the stored shuffle and
        // repeat modes are checked.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                MenuItem subitem =
                        submenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (subitem != null) {
                    subitem.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                int id;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }

                MenuItem subitem = submenu.findItem(id);
                if (subitem != null) {
                    subitem.setChecked(true);
                }
            }
        }

        boolean ret = super.onPrepareOptionsMenu(menu);
        return ret;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // For an expandable playlist, the manager's last status decides: EXPANDED re-expands and
        // SAVED reloads a file up to one day old. Any other status does nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus status =
                    Audio29064_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which restores the list view from it and then drops it.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (savedListState != null) {
            // Restored after the adapter may already be bound, and cleared so a later resume does
            // not jump back.
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        // Flags the coming configuration change, and onPause resets the flag.
        Object ret = super.onRetainNonConfigurationInstance();
        return ret;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is also kept in the field, so onResume of the same instance restores it.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll is read only while track info is showing and its view exists.
        // Otherwise no value is stored, and onCreate reads the default 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // Restored in onCreate through setTrackTitle, so the title survives rotation.
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(),
                themeId);

        // Reread on every start, so a change made in preferences takes effect when the screen
        // returns.
        playerType = PodcastPreferences.getPlayerType(this);

        // BIND_AUTO_CREATE starts the service if needed. bindPending blocks a second bind,
        // including one from playTrack, until onStop resets it.
        if (!serviceBound && !bindPending) {
            bindPending = true;

            Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // The player filter lists the five actions AudioServiceReceiver handles, plus the default
        // category.
        if (serviceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            serviceReceiver = new Audio29064$AudioServiceReceiver(this);
            if (serviceReceiver != null) {
                registerReceiver(serviceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio29064$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.dalvitix.dev4.Igboaudiobible.Audio29064.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29064.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29064.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29064.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29064.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio29064$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Run after binding has been requested. If the service is not connected yet, the bar is
        // simply disabled.
        updateSeekBar();

        Analytics.start(this, "Audio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding it.
        if (playlistExpandable && !Audio29064_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoTask != null) {
            // Cancel any task that is still running.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        if (serviceBound || bindPending) {
            // Unbinds when bound or still binding, and resets both flags so the next onStart binds
            // afresh.
            unbindService(playerConnection);
            serviceBound = false;
            bindPending = false;
        }

        if (serviceReceiver != null) {
            unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        
        // The cached views are dropped so the next lookups find the current ones, and the spinner
        // is hidden.
        trackTitleView = null;
        seekBar = null;

        hideProgress();

        ActivityTracker.onStop(this);

        Analytics.stop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /*
     * Static access: the members the helpers reach through the class name.
     */

    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    static void setTimeCurrent(Audio29064 audio, String timeString) {
        audio.setTimeCurrent(timeString);
    }

    // The value the player connection hands to the service after the playlist.
    static boolean getPlayingIndex() {
        return staticFlag;
    }

    // The service is paused on connect: the current time blinks, as on a Paused broadcast.
    static void handlePaused(Audio29064 audio) {
        if (audio.progressUpdater != null) {
            audio.progressUpdater.start();
        }
    }

    static void restoreSavedList(Audio29064 audio) {
        // Starts track 0 for a caller outside this class, since playTrack is private.
        audio.playTrack(0);
    }

    static void restoreListPosition(Audio29064 audio) {
        // Clears the restore flag, so bindListAdapter will not start track 0.
        audio.needsListRestore = false;
    }

    static void onConnectionReady(Audio29064 audio) {
        // Repaints both indicators from the stored modes.
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void clearCacheState(Audio29064 audio) {
        // Drops the pending cache request reference.
        audio.pendingRequest = null;
    }

    static boolean isItemInUse(Audio29064 audio, String uri) {
        // Forwards to isDownloaded, so an unbound cache service answers false.
        return audio.isDownloaded(uri);
    }

    static void hideProgressIndicator(Audio29064 audio) {
        // Clears the item awaiting track info, so onSaveInstanceState no longer stores it.
        audio.pendingTrack = null;
    }

    static void refreshTrackInfo(Audio29064 audio) {
        // Resets the dialog's scroll offset, so the next prepared description starts at the top.
        audio.scrollY = 0;
    }

    static void prepareTrackInfo(Audio29064 audio) {
        // Clears the loader reference, so onDestroy has no task to cancel.
        audio.trackInfoLoader = null;
    }
}
