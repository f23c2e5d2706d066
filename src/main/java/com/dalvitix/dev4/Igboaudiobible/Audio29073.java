/*
 * Besides playback control, the activity keeps shuffle and repeat in the shared "AudioActivity"
 * preferences and pushes each change both to its own playlist and to the service's copy. A
 * playlist with a fixed track list is built directly from resource arrays in onCreate. An
 * expandable one goes through the manager's LOAD, EXPAND and SAVE actions. Long-pressing a row
 * opens a context menu whose group id selects the action, such as setting a ringtone, sharing,
 * showing track info or managing cached downloads. Track info is fetched in the background while
 * dialog 3 shows progress, and its texts are shown by dialog 2 and kept across recreation in the
 * instance state.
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
import android.text.format.DateUtils;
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
 * List screen for one audio playlist with transport controls. Playback runs in AudioService, bound
 * from onStart to onStop. Audio29073_PlaylistManager loads, expands and saves the playlist, and
 * its results come back as broadcasts to Audio29073$PlaylistManagerReceiver.
 */
public class Audio29073 extends SherlockListActivity
    implements View.OnClickListener
{

    /**
     * Static, so every instance shares it. onCreate asks it whether the action bar shows
     * home-as-up for the "list" screen.
     */
    private static HomeAsUpPolicy actionBarHelper = new HomeAsUpPolicy();

    private static boolean verbose = true;

    /**
     * Last text passed to setTrackTitle. It is saved in the instance state and compared with the
     * no_track string by both receivers.
     */
    String statusText;
    /**
     * -1 means the theme has not been resolved yet. onCreate fills it once from
     * ActionBarHelper.getThemeId.
     */
    int themeIndex = -1;
    /**
     * The playlist shown in the list. It is null until it is built or loaded, and the manager
     * receiver replaces it.
     */
    Playlist currentPlaylist;
    CacheStore expandTask;
    View trackInfoView;
    /**
     * Scroll offset of the track-info text, saved in onSaveInstanceState and restored through the
     * instance state.
     */
    int trackInfoScrollY;
    /**
     * The track-info texts below are shown by onPrepareDialog for dialog 2 and carried across
     * recreation in the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info dialog 3 is loading. Context group 6 sets it, and it is saved under
     * "GettingTrackInfo".
     */
    AudioItem trackInfoItem;
    /**
     * The running track-info loader, cancelled in onDestroy.
     */
    TrackInfoTask3 trackInfoLoadTask;
    /**
     * True when the track arrays need expanding through the manager. It selects the load path in
     * onCreate and onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    boolean showingTrackInfo;
    /**
     * When true, bindListView may start track 0 automatically once the service is known. onCreate
     * starts it false.
     */
    boolean needsInitialSelection;
    /**
     * Null until the player connection supplies it and again after onDestroy.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView totalTimeView;
    private TextView trackTitleView;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playbackType = PlayerType.STREAM;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    private ImageView backgroundImageView;
    private ImageButton pauseButton;
    private ImageButton playButton;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable savedListState;
    /**
     * Null when the refresh action is removed from the menu.
     */
    private MenuItem refreshMenuItem;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item. It is set for expandable playlists.
     */
    private boolean needsRefreshAction;
    /**
     * Remembers a request to show the refresh spinner made before the menu existed.
     * onCreateOptionsMenu replays it.
     */
    private boolean refreshInProgress;
    private CacheSyncTask29073 infoTask;
    /**
     * One Toast reused, so fast taps replace its text instead of queueing several toasts.
     */
    private Toast statusToast = null;
    /**
     * Set by code outside this class.
     */
    boolean serviceReady;
    /**
     * Binding flags. serviceBinding is raised before bindService so onStart does not bind twice.
     * onStop clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    private Audio29073$AudioServiceReceiver audioServiceReceiver;
    private Audio29073$SetRingtoneReceiver ringtoneReceiver;
    private Audio29073$PlaylistManagerReceiver playlistReceiver;
    /**
     * These flags gate the context menu groups 1 to 4 in both onCreateContextMenu and
     * onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean showShareAction = true;
    boolean blinkVisible = false;
    /**
     * Created with the activity, so tasks posted to it run on the UI thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Added to list positions to get playlist indices in clicks and context menus.
     */
    private int listOffset;
    /**
     * Display rotation recorded in onCreate.
     */
    private int displayRotation = -1;

    /**
     * Static wrapper, so the receivers can format a position without an instance.
     */
    static String formatTime(int position)
    {
        return TimeFormatter.format(position);
    }

    /**
     * Builds the label for one item, wrapped in R.string.listening_to. If the title is empty, the
     * label is the URI alone. Otherwise the non-empty artist, album and year follow in parentheses,
     * separated by commas, and the URI is added after a space when hasShareableUri() holds.
     * Example: title "Song", artist "A", no album and year "1999" give "Song (A, 1999)". A null
     * item yields an empty string.
     */
    private String getTrackLabel(AudioItem ai)
    {
        String trackLabel = "";
        if (ai != null) {
            trackLabel = ai.getTitle();
            // A null or empty title uses the URI instead, or nothing when the URI is also empty.
            if ((trackLabel == null) || (trackLabel.length() <= 0)) {
                String ft = ai.getUri();
                if ((ft == null) || (ft.length() <= 0)) {
                    trackLabel = "";
                } else {
                    trackLabel = ai.getUri();
                }
            } else {
                String fa = ai.getArtist();
                String ar = ai.getAlbum();
                String al = ai.getYear();
                boolean hasArtist = (fa != null) && (fa.length() > 0);
                boolean hasAlbum = (ar != null) && (ar.length() > 0);
                boolean hasYear = (al != null) && (al.length() > 0);
                // Only the non-empty fields enter the parentheses. With just an album "B" and a
                // year "2001", the result is "Title (B, 2001)".
                if (hasArtist || hasAlbum || hasYear) {
                    trackLabel = trackLabel + " (";
                    if (hasArtist) {
                        trackLabel = trackLabel + fa;
                        if (hasAlbum) {
                            trackLabel = trackLabel + ", " + ar;
                        }
                        if (hasYear) {
                            trackLabel = trackLabel + ", " + al;
                        }
                    } else
                    if (hasAlbum) {
                        trackLabel = trackLabel + ar;
                        if (hasYear) {
                            trackLabel = trackLabel + ", " + al;
                        }
                    } else
                    if (hasYear) {
                        trackLabel = trackLabel + al;
                    }
                    trackLabel = trackLabel + ")";
                }
                if (ai.hasShareableUri()) {
                    if (trackLabel.length() > 0) {
                        trackLabel = trackLabel + " ";
                    }
                    trackLabel = trackLabel + ai.getUri();
                }
            }
        }
        // An empty label stays empty instead of becoming a bare listening_to text.
        return trackLabel.length() > 0 ? getString(R.string.listening_to, trackLabel) : "";
    }

    /**
     * Hands the item at playlist index position to SetRingtoneService. type must be one of the
     * three RingtoneManager types handled by getRingtoneTypeName, which throws on any other value.
     * Each refusal shows a long toast instead. The service's result arrives later as a broadcast
     * to Audio29073$SetRingtoneReceiver.
     */
    private void setRingtoneFromPlaylist(int position, int type)
    {
        String es = Environment.getExternalStorageState();
        // "mounted" is the value of Environment.MEDIA_MOUNTED. Any other storage state refuses
        // with a toast naming the sound type.
        if ("mounted".equals(es)) {
            if (currentPlaylist != null) {
                AudioItem ai = null;
                // An index outside the playlist leaves ai null, which leads to the
                // could-not-get-item toast.
                if (currentPlaylist.isValidIndex(position)) {
                    ai = currentPlaylist.getItem(position);
                }
                if (ai != null) {
                    // Live streams are refused before any phone check.
                    if (ai.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (isPhoneIdle() || (type != RingtoneManager.TYPE_RINGTONE)) {
                        Intent eii = new Intent(this, SetRingtoneService.class);
                        eii.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM", ai);
                        eii.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.getFolder());
                        eii.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(eii);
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load Audio29073_playlist.json. maxAge is sent in milliseconds: onCreate
     * passes 0 when track info was open or pending, and one day otherwise. The outcome comes back
     * as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent ei = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29073.PlaylistManager.action.LOAD", null, this, Audio29073_PlaylistManager.class);
        ei.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29073_playlist.json");
        ei.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(ei);
    }

    void bindListView(ListView lv)
    {
        if (lv != null) {
            // The adapter is created on the first call. Later calls only swap the playlist into
            // it, so the same adapter instance stays on the list.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, currentPlaylist, R.layout.audio_list_row_audio29073));
            } else {
                PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
                if (pa != null) {
                    pa.setPlaylist(currentPlaylist);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // Restores the row and pixel offset written by saveListPosition. With nothing
                // saved, both default to 0, the top of the list.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            if (needsInitialSelection && (currentPlaylist != null) && (audioService != null)) {
                boolean isCurrent = currentPlaylist.isSamePlaylist(audioService.getPlaylist());
                // Track 0 starts when the service is stopped, or when it is active on a different
                // playlist. The flag is cleared either way, so this runs at most once per request.
                if (audioService.isStopped() || (audioService.isActive() && !isCurrent)) {
                    playTrack(0);
                }
                needsInitialSelection = false;
            }
        }
    }

    /**
     * Any mode other than SHUFFLE shows the shuffle-off icon.
     */
    private void updateShuffleIndicator(PlaylistMode mode)
    {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode)
            {
            case SEQUENTIAL:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * Sets the mode on the activity's playlist and on the service's playlist, shuffling them when
     * the mode is SHUFFLE. It then stores the mode name and shows the optional message. Each
     * switch to SHUFFLE reshuffles.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                currentPlaylist.shuffle();
            }
        }
        Playlist pl = null;
        if (audioService != null) {
            pl = audioService.getPlaylist();
        }
        if (pl != null) {
            pl.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                // When pl.hasSameOrder(playlist) holds, the shuffle already made on playlist is not
                // repeated on pl.
                boolean samePlaylist = false;
                if (currentPlaylist != null) {
                    samePlaylist = pl.hasSameOrder(currentPlaylist);
                }
                if (!samePlaylist) {
                    pl.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // The same preferences file that getPlaylistMode and getRepeatMode read. commit writes it
        // before returning.
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Any mode outside the three handled cases shows the repeat-off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode)
    {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode)
            {
            case OFF:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }
    }

    /**
     * Pushes the mode to the service and to the activity's playlist, updates the icon and stores
     * the name under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (currentPlaylist != null) {
            currentPlaylist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    private void showToast(String message)
    {
        // Null or empty messages show nothing.
        if ((message != null) && (message.length() > 0)) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    void updatePlayPauseButtons(boolean playing)
    {
        // The pause button shows only when playback is running on this screen's playlist. Exactly
        // one of the two buttons is visible after the call.
        boolean showingPause = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showingPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showingPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /** True if the audio cache holds a local file for the given URI. */
    final boolean isCached(String uri)
    {
        return (audioCacheService != null)
            && (uri != null)
            && (uri.length() > 0)
            && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * position is a playlist index and is also used to fetch the item from the list adapter. The
     * adapter must already be set, because getListAdapter() is called without a null check.
     */
    private void playTrack(int position)
    {
        if (currentPlaylist != null) {
            currentPlaylist.setCurrentIndex(position);
        }
        AudioItem ci = (AudioItem) getListAdapter().getItem(position);
        if ((ci != null) && (audioService != null)) {
            // The service is pointed at this playlist before the play intent goes out.
            // startService keeps playback running after the activity unbinds.
            audioService.setPlaylist(currentPlaylist);
            audioService.setPlayerType(0);
            audioService.setResumePending(false);
            Intent ei = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            ei.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", position);
            startService(ei);
            // Clearing the cached view makes refreshSeekBar reset the title from the service's
            // getNowPlayingText(), because it sets the title only when trackTitleView is null.
            trackTitleView = null;
            // When not yet bound, it binds with the same intent and the connection takes over.
            // Otherwise the seek bar refreshes at once.
            if (!(serviceBound)) {
                serviceBinding = true;
                bindService(ei, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Hands a freshly loaded playlist to the audio service, keeping the
     * current track selected where it can be found again.
     */
    void applyPlaylist(Playlist newPlaylist)
    {
        if ((audioService != null) && (newPlaylist != null)) {
            // This local currentPlaylist is the service's playlist and shadows the field.
            // this.currentPlaylist below is the activity's.
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                // Called before the isIdentical and isSamePlaylist comparisons that follow.
                Playlist.prepareComparison();
                if (!currentPlaylist.isIdentical(this.currentPlaylist)) {
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        // A service playing a different playlist keeps it. Returning here skips
                        // the setPlaylist at the end.
                        return;
                    }
                    int position = currentPlaylist.getCurrentIndex();
                    // When position is -1 or AudioItem.isSame rejects the pair, the service's
                    // current item is looked up in newPlaylist, first with newPlaylist.indexOf(ci)
                    // and then by its URI. A null ci, or two misses, leave -1.
                    if ((position == -1)
                        || !AudioItem.isSame(currentPlaylist.getItem(position), audioService.getCurrentItem())) {
                        AudioItem ci = audioService.getCurrentItem();
                        if (ci != null) {
                            position = newPlaylist.indexOf(ci);
                            if (position == -1) {
                                position = newPlaylist.indexOfUri(ci.getUri());
                            }
                        } else {
                            position = -1;
                        }
                    }
                    // Indices of -1 or outside newPlaylist leave its current index unchanged.
                    if (newPlaylist.isValidIndex(position)) {
                        newPlaylist.setCurrentIndex(position);
                    }
                }
                // The service's playback state is copied onto the new playlist even when the two
                // playlists are identical.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(0);
        }
    }

    private void setTotalTime(String time)
    {
        // The view is looked up on first use. Without it in the layout, the call does nothing.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names and throws
     * IllegalArgumentException for any other value.
     */
    private String getRingtoneTypeName(int type)
    {
        switch (type)
        {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    void setCurrentTime(String time)
    {
        // The view is looked up lazily. onStop does not clear this one, so it keeps its first
        // lookup.
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(time);
        }
    }

    final void setTrackTitle(String message)
    {
        // statusText changes even when the view is missing, so the saved instance state still
        // carries the text.
        statusText = message;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(message);
        }
    }

    /**
     * Rebuilds the playlist from the asset folder and resource arrays through the manager service.
     * The initial playlist is handed over by the static Audio29073_PlaylistManager.a before
     * startService, so the order of those two calls matters. Progress stays on until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
     */
    final void expandPlaylist()
    {
        Intent ei = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29073.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio29073_PlaylistManager.class);
        Playlist initialPlaylist = new PlaylistBuilder(this)
        .setId("Audio29073/playlist_269580_214224_29073")
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(getRepeatMode())
        .setActivityClassName(this.getClass().getName())
        .build();
        // When no playlist can be built, a toast is shown and the list is bound with the current
        // playlist as it is.
        if (initialPlaylist != null) {
            Audio29073_PlaylistManager.setCurrentPlaylist(initialPlaylist);
            ei.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID", R.array.Audio29073_track_files);
            ei.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio29073_track_titles);
            ei.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio29073_track_descriptions);
            ei.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio29073_track_types);
            ei.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29073_playlist.json");
            // Asks the manager to write the expanded playlist to the same JSON file that
            // loadPlaylist reads.
            ei.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(ei);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListView(getListView());
        }
    }

    /**
     * Reads REPEAT_MODE, defaulting to OFF. valueOf throws IllegalArgumentException for a stored
     * name that is not a constant. The playlist and service fallbacks apply only when there are no
     * preferences.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (currentPlaylist != null) {
                mode = currentPlaylist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Reads PLAYLIST_MODE, defaulting to SEQUENTIAL, and follows the same fallback order as
     * getRepeatMode.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (currentPlaylist != null) {
                mode = currentPlaylist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private void saveListPosition()
    {
        // Stores the first visible row and the pixel offset of its top edge, the pair
        // setSelectionFromTop expects. An empty list stores offset 0.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null)? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // Playback state name and current index are stored only when a playlist exists.
                if (currentPlaylist != null) {
                    editor.putString("playerState", currentPlaylist.getPlaybackState().name());
                    editor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingThisPlaylist()
    {
       // True only when the service is bound, a playlist exists, and the service's playlist counts
       // as the same one.
       return (audioService != null)
           && (currentPlaylist != null)
           && currentPlaylist.isSamePlaylist(audioService.getPlaylist());
    }

    /** Stops the elapsed time from blinking and leaves it shown. */
    final void stopBlinking()
    {
        // Does nothing until the elapsed-time view has been looked up.
        if ((progressTimer != null) && (timeCurrent != null)) {
            progressTimer.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    private boolean isPhoneIdle()
    {
        // Returns true when no TelephonyManager is available or the device reports a phone type
        // other than PHONE_TYPE_NONE.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Share text in priority order. First comes the service's title, when audioService.isPrepared()
     * holds and the title is not the no_track text, followed by the URI when the item
     * hasShareableUri(). Next is the label of the selected playlist item. Last is a listening_to
     * text built from ActionBarHelper.getTitle.
     */
    private Intent createShareIntent()
    {
        String trackLabel = "";
        if ((audioService != null) && audioService.isPrepared()) {
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0) && !(title.equals(getString(R.string.no_track)))) {
                trackLabel = getString(R.string.listening_to, title);
            }
            AudioItem ci = audioService.getCurrentItem();
            if ((ci != null) && ci.hasShareableUri()) {
                if (trackLabel.length() > 0) {
                    trackLabel = trackLabel + " ";
                }
                trackLabel = trackLabel + ci.getUri();
            }
        } else if ((currentPlaylist != null) && (currentPlaylist.getCurrentIndex() != -1)) {
            trackLabel = getTrackLabel(currentPlaylist.getCurrentItem());
        }
        if (trackLabel.length() == 0) {
            trackLabel = getString(R.string.listening_to, ActionBarHelper.getTitle(Audio29073.this, themeIndex));
        }
        // A plain-text ACTION_SEND carrying the chosen label.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
        return intent;
    }

    private void showRefreshProgress()
    {
        // With the menu item present, it shows the spinner at once. Otherwise the request is
        // stored for onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    final void resetSeekBar()
    {
        // Resets the bar and the time to zero without touching the total time.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null) {
            // Also clears any stored request, so a later menu creation shows no spinner.
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    final void updateSeekBar()
    {
        // The bar is looked up again on every call, because onStop nulls the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is enabled only for this screen's playlist. Otherwise it is disabled and
            // left as it is.
            if ((audioService != null) && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    // The bar's range is the track duration, so progress and position share one
                    // unit.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // A position of -1 shows as 0:00. A duration of -1 shows a total of 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // While playing, seekUpdater runs one second later.
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each call and replaces the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarAudioListener29073(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Drives the blinking of the elapsed time that startBlinking and stopBlinking switch on and
     * off.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkTask(this));

    /**
     * Posted on the seek bar by updateSeekBar while playing.
     */
    Runnable seekUpdater = new ProgressUpdateTask2(this);

    /**
     * Bound in onStart and playTrack and unbound in onStop.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnection2(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection11(this);

    /**
     * The playlist reaches the manager through the static Audio29073_PlaylistManager.a before the
     * SAVE intent starts, so that call must come first.
     */
    final void savePlaylist()
    {
        Intent ei = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29073.PlaylistManager.action.SAVE", null, this, Audio29073_PlaylistManager.class);
        ei.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME", "Audio29073_playlist.json");
        Audio29073_PlaylistManager.setCurrentPlaylist(currentPlaylist);
        startService(ei);
    }

    /** Starts blinking the elapsed time while playback is paused. */
    final void startBlinking()
    {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    /**
     * Both icons follow the stored preferences, not the playlist objects.
     */
    final void updateModeIndicators()
    {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /* ------------------------ Static Access --------------------- */

    static void setCurrentTime(Audio29073 audio, String time)
    {
        audio.setCurrentTime(time);
    }

    static boolean isCached(Audio29073 audio, String uri)
    {
        return audio.isCached(uri);
    }

    /** Bound while the service is paused: the elapsed time blinks. */
    static void handlePausedState(Audio29073 audio)
    {
        audio.startBlinking();
    }

    /** The one-shot sync on connect plays the first track, then clears its flag. */
    static void restorePlaylistSettings(Audio29073 audio)
    {
        audio.playTrack(0);
    }

    /**
     * Clears the autoplay request without playing.
     */
    static void restoreListPosition(Audio29073 audio)
    {
        audio.needsInitialSelection = false;
    }

    /**
     * Refreshes both mode icons once the service is ready.
     */
    static void onServiceReady(Audio29073 audio)
    {
        audio.updateModeIndicators();
    }

    /**
     * Drops the reference to the expand task.
     */
    static void handleServiceDisconnected(Audio29073 audio)
    {
        audio.expandTask = null;
    }

    /**
     * The track-info steps: drop the item that was loading, start the info text at its top, and
     * drop the finished or cancelled loader.
     */
    static void clearTrackInfo(Audio29073 audio)
    {
        audio.trackInfoItem = null;
    }

    static void updateTrackInfoViews(Audio29073 audio)
    {
        audio.trackInfoScrollY = 0;
    }

    static void refreshTrackInfo(Audio29073 audio)
    {
        audio.trackInfoLoadTask = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The tracker is told before the default back handling finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play always points the service at this playlist first, so it can take over
                    // from another playlist.
                    audioService.setPlaylist(currentPlaylist);
                    audioService.setPlayerType(0);
                    Intent ei = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Resumes at the playlist's current index, or 0 when there is no playlist.
                    int startAt = currentPlaylist != null? currentPlaylist.getCurrentIndex() : 0;
                    ei.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", startAt);
                    ei.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
                    startService(ei);
                    Analytics.trackEvent("Audio", "Play", "Audio29073");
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
                boolean changed = false;
                // When the service plays this playlist, it moves to the previous track. Otherwise
                // only the local selection moves, no playback starts, and the list is redrawn.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (currentPlaylist != null) {
                    currentPlaylist.moveToPrevious();
                    changed = true;
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (changed) {
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (id == R.id.next) {
                boolean changed = false;
                // Same split as previous: the service skips when it plays this playlist. Otherwise
                // the local selection advances as a MANUAL move.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (currentPlaylist != null) {
                    currentPlaylist.moveToNext(AdvanceReason.MANUAL);
                    changed = true;
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (changed) {
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlaylistMode mode = getPlaylistMode();
                // Toggles: SEQUENTIAL turns shuffle on, and any other mode turns it off.
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                // Cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF.
                switch (mode)
                {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean handled = false;
        // onCreateContextMenu stores the list position as the item id and the action as the group
        // id.
        int position = item.getItemId();
        if (position != -1) {
            handled = true;
            // Turns the list position into a playlist index.
            position += listOffset;
            switch (item.getGroupId())
            {
            case 1:
                if (ringtoneAllowed) {
                    setRingtoneFromPlaylist(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationAllowed) {
                    setRingtoneFromPlaylist(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmAllowed) {
                    setRingtoneFromPlaylist(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
            {
                // Sharing builds the label of the pressed item, not the playing one. An empty
                // label falls back to the screen title.
                if (!shareAllowed) break;
                Intent intent = null;
                if (currentPlaylist != null) {
                    AudioItem ai = currentPlaylist.getItem(position);
                    if (ai != null) {
                        String trackLabel = getTrackLabel(ai);
                        if (trackLabel.length() == 0) {
                            trackLabel = getString(R.string.listening_to, ActionBarHelper.getTitle(Audio29073.this, themeIndex));
                        }
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, trackLabel);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (intent != null) {
                    startActivity(intent);
                }
                break;
            }
            // Group 6 stores the item and opens dialog 3, whose onPrepareDialog starts the loader.
            case 6:
                if (currentPlaylist != null) {
                    AudioItem ai = currentPlaylist.getItem(position);
                    if (ai != null) {
                        ai.getTrackType().isLiveStream();
                        trackInfoItem = ai;
                        showDialog(3);
                    }
                }
                break;
            // Group 11 downloads with autoplay. It goes through the bound cache service when
            // available, or otherwise through a DOWNLOAD intent that starts the service.
            case 11:
                if (currentPlaylist != null) {
                    AudioItem ai = currentPlaylist.getItem(position);
                    // Only downloadable items that are not live streams are sent for download.
                    if ((ai != null) && ai.isDownloadable() && !ai.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadAudio(ai.getUri(), false, true);
                        } else {
                            Intent eii = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            eii.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", ai.getUri());
                            eii.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", true);
                            startService(eii);
                        }
                        Analytics.trackEvent("Audio", "Play", "Audio29073");
                    }
                }
                break;
            // Group 12 is the same download without autoplay.
            case 12:
                if (currentPlaylist != null) {
                    AudioItem ai = currentPlaylist.getItem(position);
                    if ((ai != null) && ai.isDownloadable() && !ai.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadAudio(ai.getUri(), false, false);
                        } else {
                            Intent eii = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            eii.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", ai.getUri());
                            eii.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", false);
                            startService(eii);
                        }
                    }
                }
                break;
            // Cancelling needs the cache service to be bound. Without it nothing happens.
            case 13:
                if ((currentPlaylist != null) && (audioCacheService != null)) {
                    AudioItem ai = currentPlaylist.getItem(position);
                    if (ai != null) {
                        audioCacheService.cancelDownload(ai.getUri());
                    }
                }
                break;
            // Groups 14 and 15 both play the pressed track.
            case 14:
                playTrack(position);
                Analytics.trackEvent("Audio", "Play", "Audio29073");
                break;
            case 15:
                playTrack(position);
                Analytics.trackEvent("Audio", "Play", "Audio29073");
                break;
            // Groups 16 and 17 act only when this playlist is playing in the service and
            // playlist.isCurrentIndex(position) holds. They send the service's pause and stop
            // actions respectively.
            case 16:
            {
                boolean unitedWithPlaylist = (audioService != null)
                && (currentPlaylist != null)
                && currentPlaylist.isSamePlaylist(audioService.getPlaylist())
                && currentPlaylist.isCurrentIndex(position);
                if (unitedWithPlaylist) {
                    audioService.setPlayerType(0);
                    audioService.setResumePending(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case 17:
            {
                boolean unitedWithPlaylist = (audioService != null)
                && (currentPlaylist != null)
                && currentPlaylist.isSamePlaylist(audioService.getPlaylist())
                && currentPlaylist.isCurrentIndex(position);
                if (unitedWithPlaylist) {
                    audioService.setPlayerType(0);
                    audioService.setResumePending(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            // Group 18 restarts the track. When it is the service's current track, playback seeks
            // to 0 and the cached progress resets. For any other track, only the stored progress
            // resets, and only when the cache service is bound.
            case 18:
            {
                boolean updated = false;
                if ((audioService != null) && (currentPlaylist != null)) {
                    boolean unitedWithPlaylist = (audioService != null)
                    && (currentPlaylist != null)
                    && currentPlaylist.isSamePlaylist(audioService.getPlaylist())
                    && currentPlaylist.isCurrentIndex(position);
                    if (unitedWithPlaylist) {
                        audioService.setPlayerType(0);
                        audioService.setResumePending(false);
                        audioService.seekTo(0);
                        updated = true;
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(currentPlaylist.getItemUri(position), 0);
                        }
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(currentPlaylist.getItemUri(position), 0);
                        updated = true;
                    }
                }
                if (updated) {
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            // Group 19 deletes the cached audio directly or through a DELETE intent.
            case 19:
                if (currentPlaylist != null) {
                    AudioItem ai = currentPlaylist.getItem(position);
                    if (ai != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteAudio(ai.getUri());
                        } else {
                            Intent eii = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            eii.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", ai.getUri());
                            startService(eii);
                        }
                    }
                }
                break;
            // Unknown groups and an item id of -1 go to the default handling.
            default:
                handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The controls layout is inflated into the stub. INVALID_POSITION is -1, the same as
        // View.NO_ID, so the inflated view keeps its own id.
        ViewStub vs = (ViewStub) findViewById(R.id.music_controls);
        if (vs != null) {
            vs.setLayoutResource(R.layout.music_controls);
            vs.setInflatedId(AdapterView.INVALID_POSITION);
            View inflated = vs.inflate();
            if (inflated == null) {
                vs.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // If the color cannot be parsed, the title keeps its layout color.
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Clicks on play, pause, prev, next and both indicator boxes all go to onClick.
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
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View v = findViewById(R.id.indicator_shuffle_box);
        if (v != null) {
            v.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        Analytics.init((Context) this);
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId((Context) this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
        ListView lv = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        backgroundImageView = (ImageView) findViewById(R.id.background_image);
        if (backgroundImageView != null) {
            ImageLoader.loadImage(backgroundImageView, getResources(), R.drawable.audio29073_background_image);
        }
        boolean stopTaskOnParseSuccess = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // True when the info dialog was open or loading before recreation. In that case the
            // playlist is loaded with a max age of 0.
            stopTaskOnParseSuccess = (trackInfoItem != null) || showingTrackInfo;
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
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsInitialSelection = false;
        // When Audio29073_PlaylistManager.c(this) is false, an expandable playlist is loaded
        // through the manager, and a fixed one is built here and bound at once. Otherwise nothing
        // is loaded here: on a fresh start the flags are recomputed, and progress is shown when
        // b(this) holds.
        if (!Audio29073_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio29073_track_types, R.array.Audio29073_track_files);
            if (playlistExpandable) {
                needsRefreshAction = true;
                // Example: with no info dialog pending, maxAge is DateUtils.DAY_IN_MILLIS,
                // 86,400,000 ms.
                long freshnessDelta = (showingTrackInfo || stopTaskOnParseSuccess)? 0L : DateUtils.DAY_IN_MILLIS;
                loadPlaylist(freshnessDelta);
            } else {
                currentPlaylist = new PlaylistBuilder(this)
                .setId("Audio29073/playlist_269580_214224_29073")
                .setTracks(this, R.array.Audio29073_track_files, R.array.Audio29073_track_titles, R.array.Audio29073_track_descriptions, R.array.Audio29073_track_types)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(this.getClass().getName())
                .build();
                // A fixed playlist binds at once. Its autoplay check is skipped because
                // needsInitialSelection is false.
                bindListView(lv);
            }
        } else {
            if (savedInstanceState == null) {
                needsRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio29073_track_types, R.array.Audio29073_track_files);
            }
            if (Audio29073_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(Audio29073.this);
        ThemeApplier.apply(Audio29073.this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position is the list position. listOffset turns it into a playlist index.
        int index = info.position + listOffset;
        if ((currentPlaylist != null) && currentPlaylist.isValidIndex(index)) {
            AudioItem ai = currentPlaylist.getItem(index);
            if (ai != null) {
                menu.setHeaderTitle(ai.getTitle());
                // The item id is the raw list position, because onContextItemSelected adds
                // listOffset again.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires isPhoneIdle(). The other entries check only their
            // flag.
            if (ringtoneAllowed && isPhoneIdle()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
        // Dialog ids: 0 from DialogFactory, 2 for track info and 3 for loading progress. Others go
        // to the default.
        case 0:
            dialog = DialogFactory.create(this);
            break;
        case 2:
        {
            LayoutInflater factory = LayoutInflater.from(this);
            // The view is kept in a field so onPrepareDialog and onSaveInstanceState can reach its
            // children.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogOkListener29073(this))
            .setOnCancelListener(new DialogCancelListener29073(this))
            .create();
            break;
        }
        case 3:
        {
            ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            // Cancelling the progress dialog goes to its own listener, separate from dialog 2's
            // cancel listener.
            pd.setOnCancelListener(new DialogCancelCancelTrackListener29073(this));
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider sap = (ShareActionProvider)shareMenuItem.getActionProvider();
                sap.setShareHistoryFileName("share_history.xml");
                // The share intent is built once here, so it reflects the state at the moment the
                // menu is created.
                sap.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.inflateCommonMenu(inflater, menu);
        // The refresh item stays only for expandable playlists and replays any spinner request
        // made before the menu existed.
        if (needsRefreshAction) {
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
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(Audio29073.this);
        super.onDestroy();
        AudioService service = audioService;
        if (trackInfoLoadTask != null) {
            // Cancelling with true may interrupt the loader's running work.
            trackInfoLoadTask.cancel(true);
            trackInfoLoadTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImageView != null) {
            backgroundImageView.setImageDrawable(null);
            backgroundImageView.setBackgroundDrawable(null);
            backgroundImageView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int index = position + listOffset;
        // Negative indices are ignored. Other clicks play the track and are also passed to the
        // default handling.
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Audio", "Play", "Audio29073");
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
            break;
        case R.id.refresh:
            // The list position is saved first, so the rebind after expanding returns to the same
            // scroll place.
            saveListPosition();
            expandPlaylist();
            Analytics.trackEvent("Audio", "Refresh", "Audio29073");
            Analytics.logEvent("Audio", "Refresh", null);
            handled = true;
            break;
        case R.id.share:
        {
            handled = true;
            Intent intent = createShareIntent();
            startActivity(intent);
            break;
        }
        // The shuffle entries leave handled false, so they also reach
        // ActionBarHelper.handleMenuItem and the default handling.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            // Repeat entries act only when a playlist exists.
            if (currentPlaylist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (currentPlaylist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (currentPlaylist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            if (currentPlaylist != null) {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(Audio29073.this);
        super.onPause();
        // Saves the scroll place and playback index each time the screen leaves the foreground.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Each optional section shows its heading, line and text only when its value is
            // non-empty, and hides all three otherwise. A missing title shows the
            // track_has_no_title text.
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if ((trackInfoTitle == null) || (trackInfoTitle.length() <= 0)) {
                        titleText.setText(getString(R.string.track_has_no_title));
                    } else {
                        titleText.setText(trackInfoTitle);
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // The scroll is posted so it runs after the dialog is laid out.
                            scroller.post(new ScrollToPositionTask29073(this, scroller));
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
            // Chooses a loader by item type: AssetFileTask for live streams, AssetTrackInfoLoader
            // for assets and AudioInfoLoader for other items.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    trackInfoItem = item;
                    TrackInfoMetadataCallback callback = new TrackInfoMetadataCallback(Audio29073.this, item);
                    AssetFileTask task = new AssetFileTask(callback);
                    trackInfoLoadTask = task;
                    task.execute(new String[] { item.getUri() });
                } else {
                    trackInfoItem = item;
                    TrackInfoCallback3 callback = new TrackInfoCallback3(Audio29073.this, item);
                    if (item.isAsset()) {
                        AssetTrackInfoLoader loader = new AssetTrackInfoLoader(callback);
                        trackInfoLoadTask = loader;
                        try {
                            String uri = item.getUri();
                            String folder = currentPlaylist != null ? currentPlaylist.getFolder() : null;
                            // An asset URI is prefixed with the playlist folder, so folder "audio"
                            // and URI "a.mp3" open "audio/a.mp3". A null or empty folder uses the
                            // URI alone.
                            if ((folder != null) && !("".equals(folder))) {
                                uri = folder + "/" + uri;
                            }
                            loader.execute(new AssetFileDescriptor[] { getAssets().openFd(uri) });
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoLoadTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new TrackInfoErrorTask(Audio29073.this, item));
                            }
                        }
                    } else {
                        AudioInfoLoader loader = new AudioInfoLoader(callback);
                        trackInfoLoadTask = loader;
                        loader.execute(new String[] { item.getUri() });
                    }
                }
            } else {
                // Without an item, a failure task is posted and the error is logged.
                if (mainHandler != null) {
                    mainHandler.post(new TrackInfoFailureTask(Audio29073.this));
                }
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogFactory.prepare(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu shuffleMode = shuffleMenu.getSubMenu();
            if (shuffleMode != null) {
                // Checks the entry for the stored mode each time the menu opens. Any mode other
                // than SEQUENTIAL checks shuffle-on.
                int id = getPlaylistMode() == PlaylistMode.SEQUENTIAL?
                    R.id.shuffle_mode_off :
                    R.id.shuffle_mode_on;
                MenuItem playlistOrderMenuItem = shuffleMode.findItem(id);
                if (playlistOrderMenuItem != null) {
                    playlistOrderMenuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu repeatMode = repeatMenu.getSubMenu();
            if (repeatMode != null) {
                int id = R.id.repeat_mode_off;
                RepeatMode mode = getRepeatMode();
                // Unknown repeat modes check the off entry.
                switch (mode)
                {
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
                }
                MenuItem repeatModeMenuItem = repeatMode.findItem(id);
                if (repeatModeMenuItem != null) {
                    repeatModeMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable playlists reload on restart. EXPANDED rebuilds, SAVED loads with a
        // one-day max age, and other statuses do nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio29073_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long freshnessDelta = DateUtils.DAY_IN_MILLIS;
                loadPlaylist(freshnessDelta);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it to the list.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (savedListState != null) {
            // Applied once and then cleared, so later resumes keep the current scroll.
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityTracker.onResume(Audio29073.this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // The flag stays raised until the next onPause.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The keys written here match the ones onCreate and onRestoreInstanceState read.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                // The scroll is saved only while the info dialog is showing.
                trackInfoScrollY = v.getScrollY();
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
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityTracker.onStart(Audio29073.this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
        playbackType = PodcastPreferences.getPlayerType(this);
        // Binds only when neither bound nor binding. onStop resets both flags, so each start binds
        // once.
        if (!(serviceBound) && !(serviceBinding)) {
            serviceBinding = true;
            // The START action with player type 0 is used for binding.
            Intent ei = new Intent("com.dalvitix.dev4.Igboaudiobible.audio.action.START", null, this, AudioService.class);
            ei.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
            bindService(ei, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null. onStop unregisters it and nulls
        // the field, so every start registers a fresh one.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio29073$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio29073$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.Audio29073.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29073.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29073.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29073.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29073.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio29073$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Syncs the seek bar with the service each time the screen starts.
        updateSeekBar();
        Analytics.start(Audio29073.this, "Audio");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is saving or expanding.
        if (playlistExpandable
            && !(Audio29073_PlaylistManager.isSavingOrExpanding(this))
        ) {
            savePlaylist();
        }
        // Cancels the info sync task, which may interrupt it.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        // A connected or still pending binding is unbound. Both flags are reset so onStart binds
        // again.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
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
        // Clearing the cached views makes the next updateSeekBar look them up again and reset the
        // title from the service.
        trackTitleView = null;
        seekBar = null;
        // Also drops any pending spinner request.
        hideRefreshProgress();
        ActivityTracker.onStop(Audio29073.this);
        Analytics.stop(Audio29073.this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }

}
