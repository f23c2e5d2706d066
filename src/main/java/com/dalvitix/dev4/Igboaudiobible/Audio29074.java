/*
 * Shows a list of audio tracks with play, pause, stop, previous and next controls, shuffle and
 * repeat toggles, a seek bar and a track-info dialog. The playlist is either built straight from
 * resource arrays or, when it is expandable, loaded, expanded and saved by
 * Audio29074_PlaylistManager, which reports back through broadcasts that PlaylistManagerReceiver
 * handles. Playback runs in AudioService, which is bound in onStart and unbound in onStop.
 * Commands go to it as startService intents, and its state comes back as broadcasts to
 * AudioServiceReceiver. Shuffle and repeat modes are kept in shared preferences named after
 * AudioActivity, and the list scroll position in this activity's private preferences.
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

public class Audio29074 extends SherlockListActivity implements View.OnClickListener {
    private static boolean defaultEnabled = true;
    /**
     * Static, so every instance of this screen shares one policy object; onCreate asks it whether
     * the action bar's home button should act as "up" for the "list" screen.
     */
    private static HomeAsUpPolicy titleProvider = new HomeAsUpPolicy();
    /**
     * Registered in onStart only while null, and unregistered and set back to null in onStop, so a
     * non-null value means a registration is live.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled with interruption and set to null in onStop.
     */
    private CacheSyncTask4 playlistTask;
    /**
     * Inflated once when dialog 2 is first created; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset, and both skip it while it is still null.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track-info text. It goes into the bundle as TrackInfoScrollY,
     * comes back in onCreate, and updateTrackInfoFields sets it to 0 so new info opens at the top.
     */
    int trackInfoScrollY;
    /**
     * The title, album, artist, year, Shoutcast and description strings filled in for dialog 2;
     * onPrepareDialog hides a row group whose string is null or empty, and all six survive
     * recreation through the bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. onSaveInstanceState stores it as GettingTrackInfo only
     * when non-null, and onCreate treats a restored item as a sign that track info is being
     * restored.
     */
    AudioItem trackInfoItem;
    /**
     * The running lookup started by onPrepareDialog for dialog 3; onDestroy cancels it with
     * interruption.
     */
    TrackInfoTask3 trackInfoTask;
    /**
     * True when the track list is expandable: the playlist then comes from
     * Audio29074_PlaylistManager, onStop saves it, onRestart reloads or re-expands it, and the
     * menu keeps the refresh item.
     */
    private boolean playlistIsExpandable;
    /**
     * One-shot request to start playback: showPlaylist starts track 0 when needed and then clears
     * it. onCreate always resets it to false, and syncCacheState clears it too.
     */
    boolean autoPlayPending;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingInstance;
    /**
     * List view state captured in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume, which then drops it.
     */
    private Parcelable listState;
    /**
     * The refresh menu item whose action view becomes a spinner; null until the options menu is
     * created and whenever that menu had the refresh item removed.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a spinner request made before the refresh item existed. onCreateOptionsMenu
     * replays it once the item is found, and hideProgress cancels it.
     */
    private boolean startProgressWhenActionReady;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; it is set
     * whenever the playlist is found to be expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while dialog 2 should show track info; onPrepareDialog fills the dialog only when it is
     * set.
     */
    boolean showingTrackInfo;
    /**
     * Added to a list-row position to get the playlist index, both for taps and for context-menu
     * items.
     */
    private int listOffset;
    /**
     * This screen's own playlist. It stays null until built or loaded, and it can differ from the
     * service's playlist, which isPlayingThisPlaylist compares against it.
     */
    Playlist playlist;
    /**
     * Set to null by onCacheDisconnected.
     */
    CacheStore listUpdateTask;
    /**
     * The seek bar and the views below it are looked up lazily and cached; onStop drops seekBar
     * and trackTitle so the next start looks them up again.
     */
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView timeTotal;
    private TextView trackTitle;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text shown as the track title. It is kept even when the view is missing, saved in the
     * bundle and compared against the no_track string by the receivers.
     */
    String statusText;
    /**
     * Null until the service connection supplies it and again after onDestroy; the code paths here
     * test it for null before calling it.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means no section id yet; onCreate then takes the theme id from ActionBarHelper and uses
     * it for the action bar title and theme.
     */
    int sectionId = -1;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType audioSourceMode = PlayerType.STREAM;
    /**
     * One toast reused by showToast, so quick mode toggles replace the shown text instead of
     * queuing several toasts.
     */
    private Toast toast = null;
    /**
     * serviceBound and serviceBinding together track the audio service binding: onStart binds only
     * when both are false, and onStop unbinds when either is true and then clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * These three flags gate both the ringtone, notification and alarm entries that
     * onCreateContextMenu adds and their handlers; they start false, so those entries are not
     * offered.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean canShare = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring its share provider.
     */
    private boolean showShareAction = true;
    boolean blinkVisible = false;
    /**
     * Created with the activity, so runnables posted to it run on the UI thread after the current
     * call returns; onPrepareDialog uses it to report lookup errors.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int rotation = -1;
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection3(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection12(this);
    /**
     * Blinks the elapsed time while playback is paused; startTimeBlink and stopTimeBlink drive it
     * from state changes.
     */
    ProgressTimer timeBlinker = new ProgressTimer(new BlinkRunnable6(this));
    /**
     * Posted on the seek bar one second after updateSeekBar runs while the service is playing.
     */
    Runnable seekBarUpdater = new ProgressUpdater(this);

    /**
     * Builds share text for one item; a title is required before any artist, album or year is
     * added.
     */
    private String getShareText(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    // Parts are joined with ", " in the fixed order artist, album, year, and a
                    // part that is null or empty is left out together with its separator.
                    String details = text + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                // The URI is added only for items that report a shareable URI, after the title and
                // details.
                if (item.hasShareableUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                // With no title the URI stands alone; when that is also empty the result is "".
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        // Examples: "T (A, B, 2001)", "T (B)", "T (2001)". Link items get their URI appended after
        // a space. With no title, only the URI is used, and no separator is added. A null item
        // gives "". A non-empty text is wrapped in the listening_to string.
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Checks run in a fixed order: external storage mounted, playlist present, valid index, not a
     * live stream, and telephony present for the ringtone type. Only when all pass does it start
     * SetRingtoneService with the item, the playlist folder and the type. Each failed check shows
     * its own long toast, and the outcome of the service comes back later as a broadcast to
     * SetRingtoneReceiver.
     */
    private void setRingtone(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                // An index outside the playlist is treated like a missing item and leads to the
                // could-not-get-item toast.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Audio29074_PlaylistManager to load the saved JSON playlist. maxAgeMillis is passed
     * through as its age limit, and onCreate sends 0 when track info is being restored. The answer
     * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second makes the receiver expand
     * the playlist instead.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29074.PlaylistManager.action.LOAD", null,
                this, Audio29074_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
                "Audio29074_playlist.json");
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Attaches the playlist to the list, restores the scroll position and runs any pending
     * autoplay; a null view makes it do nothing.
     */
    private void showPlaylist(ListView view) {
        if (view != null) {
            // The adapter is created once, and later calls only swap the playlist into it, so the
            // list view keeps its adapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio29074));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // These values come from saveListPosition; with nothing saved, both default to 0
                // and the first row is placed at the top.
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (autoPlayPending && playlist != null && audioService != null) {
                boolean sameAsService = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so this reads "stopped, or active on a different
                // playlist". A service that is active on this same playlist is not restarted.
                if (audioService.isStopped() || audioService.isActive() && !sameAsService) {
                    playTrack(0);
                }
                // Cleared whether or not playback was started, so a later call never makes a
                // second attempt.
                autoPlayPending = false;
            }
        }
    }

    /**
     * Any mode other than SHUFFLE shows the shuffle-off icon.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            switch (mode) {
                case SEQUENTIAL:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the local playlist, then to the service's playlist, then updates the
     * icon, stores the mode and shows the message.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                // Turning shuffle on reshuffles the local order each time.
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            // The service playlist is reshuffled only when there is no local playlist or its order
            // differs from the local one; a service playlist whose order already matches is left
            // as it is.
            if (mode == PlaylistMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // The mode is stored by enum name and commit writes it before returning, so
        // getPlaylistMode reads the new value straight away.
        SharedPreferences sharedPreferences = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity",
                MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu paths pass null, so only the on-screen toggle shows a toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Any value outside the three handled modes shows the repeat-off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            switch (mode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the service first and then to the local playlist, so both follow the
     * toggle even when they hold different playlists; the name is then stored for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences sharedPreferences = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity",
                MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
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
     * Creates the toast on first use with empty text and afterwards only replaces its text and
     * shows it again.
     */
    private void showToast(String message) {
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
     * Exactly one of the two buttons is visible. Pause shows only when playing is true and the
     * service holds this screen's playlist, so another playlist playing still shows Play here.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * False when the cache service is not connected or the URI is null or empty; otherwise true
     * when the cache service's file path for the URI exists on disk.
     */
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Moves the local cursor first, then hands the playlist to the service and sends the play
     * action with the track index. Setting trackTitle to null makes the next updateSeekBar look
     * the view up again and refresh the now-playing text. When no binding exists yet it binds with
     * the same intent; otherwise it refreshes the seek bar at once.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(0);
            audioService.setResumePending(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX", position);
            startService(intent);
            trackTitle = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Hands a freshly loaded playlist to the audio service, keeping the track that is currently playing.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                // Prepares Playlist for the isIdentical and isSamePlaylist comparisons that
                // follow.
                Playlist.prepareComparison();
                // When the service still holds this screen's current playlist, the index is left
                // alone. When it holds an unrelated playlist, the method returns and the service
                // keeps it.
                if (!current.isIdentical(playlist)) {
                    if (!current.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // When the service's own index is -1 or no longer matches its current item,
                    // the item is searched in the new list, first as an item and then by URI. For
                    // example, a track at index 3 that moved to index 4 after a reload is found at
                    // 4; a track that is gone gives -1 and leaves the new index alone.
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied in every case where the service had a playlist, so
                // the new list shows the same state as before.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(0);
        }
    }

    private void setTotalTime(String time) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(time);
        }
    }

    /**
     * Only the three RingtoneManager types have names, and any other value throws; setRingtone is
     * only ever reached here with one of the three.
     */
    private String getRingtoneTypeName(int type) {
        String string;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                string = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                string = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                string = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return string;
    }

    private void setCurrentTime(String time) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(time);
        }
    }

    /**
     * The text is stored even when the view cannot be found, so it still reaches the bundle and
     * the receivers' comparisons.
     */
    final void setStatusText(String text) {
        this.statusText = text;
        if (trackTitle == null) {
            trackTitle = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitle != null) {
            trackTitle.setText(text);
        }
    }

    /**
     * Builds an empty playlist shell with the fixed id, the stored modes and this class name,
     * places it in the manager's static slot, then asks the manager to fill it from the four
     * resource arrays and save the result. The refresh spinner stays up until PLAYLIST_EXPANDED or
     * ERROR_EXPANDING arrives. If the builder returns null, a toast is shown and the current
     * playlist is shown again.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29074.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio29074_PlaylistManager.class);
        Playlist expandable = new PlaylistBuilder(this).setId("Audio29074/playlist_269580_214224_29074")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
                .setActivityClassName(getClass().getName()).build();
        if (expandable != null) {
            Audio29074_PlaylistManager.setCurrentPlaylist(expandable);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio29074_track_files);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio29074_track_titles);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio29074_track_descriptions);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio29074_track_types);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
                    "Audio29074_playlist.json");
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            showPlaylist(getListView());
        }
    }

    /**
     * The stored name wins. Enum valueOf either returns a constant or throws on an unknown name,
     * so the fallback chain (local playlist, then service, then OFF) is reached only when
     * getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences sharedPreferences = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity",
                MODE_PRIVATE);
        if (sharedPreferences != null) {
            mode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same lookup as getRepeatMode: the stored name wins, with SEQUENTIAL as the default name, and
     * the playlist, service and SEQUENTIAL fallbacks apply only when the preferences object is
     * null.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences sharedPreferences = getSharedPreferences("com.dalvitix.dev4.Igboaudiobible.AudioActivity",
                MODE_PRIVATE);
        if (sharedPreferences != null) {
            mode = PlaylistMode.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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
     * Stores the first visible row and its pixel offset for showPlaylist to restore. For example,
     * row 5 scrolled 12 px above the list's top edge is saved as listIndex 5 and listTop -12. With
     * an empty list there is no child, so the top is 0. The playback state name and current index
     * are stored only when a playlist exists.
     */
    private void saveListPosition() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View childAt = getListView().getChildAt(0);
        int top = childAt == null ? 0 : childAt.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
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
     * True whenever the service holds the same playlist, whether it is playing, paused or stopped.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Forces the time view visible, since stopping the blink may leave it hidden; it does nothing
     * until timeCurrent has been looked up.
     */
    private void stopTimeBlink() {
        if (timeBlinker != null && timeCurrent != null) {
            timeBlinker.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as none.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's now-playing text when a track is prepared, skipping the no_track
     * placeholder and adding a shareable URI. Otherwise it uses the local current item through
     * getShareText. When both give nothing, it shares "listening to" the section title.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.isPrepared()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.hasShareableUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = getShareText(playlist.getCurrentItem());
        }
        String shareText = text.length() == 0
                ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, sectionId)) : text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * When the refresh item is not yet available, the request is only remembered, and
     * onCreateOptionsMenu shows the spinner later.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenActionReady = false;
        } else {
            startProgressWhenActionReady = true;
        }
    }

    /**
     * Puts the bar at 0 and the elapsed time at 0:00 without changing the total time.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Also cancels a deferred request, so a menu created later does not bring the spinner back.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenActionReady = false;
    }

    /**
     * Always looks the seek bar up again instead of using the cached one. The bar is enabled only
     * while the service holds this playlist, and its max is the track duration. A position or
     * duration of -1 is shown as 0:00. While playing it posts seekBarUpdater after 1000 ms, and it
     * installs a fresh change listener on every call.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // trackTitle is null after playTrack or onStop, and that null is what triggers
                    // this refresh of the title.
                    if (trackTitle == null) {
                        setStatusText(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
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
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener2(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist goes to the manager through its static slot before the SAVE intent is sent, so
     * it is in place when the service handles the intent; the result comes back as PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.Audio29074.PlaylistManager.action.SAVE", null,
                this, Audio29074_PlaylistManager.class);
        intent.putExtra("com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.FILENAME",
                "Audio29074_playlist.json");
        Audio29074_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * Both icons follow the stored preferences, not the current playlist objects.
     */
    private void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    // Static access for the helper classes, which call these members by class name.

    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    /**
     * Lets helper classes write the elapsed-time text through the lazily looked-up view.
     */
    static void showCurrentTime(Audio29074 activity, String time) {
        activity.setCurrentTime(time);
    }

    // Bound while the service is paused: the elapsed time blinks.
    static void handlePaused(Audio29074 activity) {
        activity.startTimeBlink();
    }

    // The one-shot sync on connect plays the first track, then clears its flag.
    static void syncPlaylistState(Audio29074 activity) {
        // Goes through playTrack, so the local index becomes 0 and the service is sent a play
        // intent for index 0.
        activity.playTrack(0);
    }

    /**
     * With the flag cleared, a later showPlaylist does not start playback.
     */
    static void syncCacheState(Audio29074 activity) {
        activity.autoPlayPending = false;
    }

    /**
     * Refreshes both mode icons from the stored preferences once the service is ready.
     */
    static void onServiceReady(Audio29074 activity) {
        activity.updateModeIndicators();
    }

    static void onCacheDisconnected(Audio29074 activity) {
        activity.listUpdateTask = null;
    }

    // The track-info steps: drop the item that was loading, start the info text at its top, and
    // drop the finished or cancelled task.
    static void clearTrackInfo(Audio29074 activity) {
        activity.trackInfoItem = null;
    }

    static void updateTrackInfoFields(Audio29074 activity) {
        activity.trackInfoScrollY = 0;
    }

    static void prepareTrackInfo(Audio29074 activity) {
        activity.trackInfoTask = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super runs, because super may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the local playlist to the service and plays its current index, or 0 without a
     * playlist. Previous and next go to the service only when it holds this playlist; otherwise
     * they just move the local cursor and redraw the list, without starting playback. The shuffle
     * box toggles between the two modes, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and
     * back to OFF.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(0);
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    Analytics.trackEvent("Audio", "Play", "Audio29074");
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
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Anything other than SEQUENTIAL counts as on here, so the next tap switches to
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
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
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id holds the adapter position given by onCreateContextMenu, and listOffset turns it
     * into a playlist index. Each group id picks one action. An unknown group returns super's
     * answer directly, and an id of -1 is also passed to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            // Example: with listOffset 2, a long-press on row 3 gives item id 3 and playlist index
            // 5, the same index onCreateContextMenu checked.
            int position = listOffset + itemId;
            switch (item.getGroupId()) {
                // Groups 1 to 3 re-check the same flags that decided whether onCreateContextMenu
                // offered the entry.
                case 1:
                    if (canSetRingtone) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (canSetNotification) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (canSetAlarm) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (canShare) {
                        Intent intent;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String text = getShareText(audioItem);
                                String shareText = text.length() == 0
                                        ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.sectionId))
                                        : text;
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                        .show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Stores the item and opens dialog 3; its onPrepareDialog reads trackInfoItem to
                // start the lookup.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 11 and 12 download a downloadable, non-live item, with and without
                // autoplay. Direct calls to the cache service are used when it is connected, and
                // otherwise a DOWNLOAD intent is sent to AudioCacheService.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadAudio(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Audio", "Play", "Audio29074");
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadAudio(audioItem.getUri(), false, false);
                                // This break leaves the switch, so the intent fallback below runs
                                // only while the cache service is not connected.
                                break;
                            }
                            Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the connected cache service; without one nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(position);
                    Analytics.trackEvent("Audio", "Play", "Audio29074");
                    break;
                case 15:
                    playTrack(position);
                    Analytics.trackEvent("Audio", "Play", "Audio29074");
                    break;
                // Pause and stop (groups 16 and 17) act only when the service holds this playlist
                // and the chosen row is its current track.
                case 16:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.setPlayerType(0);
                        audioService.setResumePending(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.setPlayerType(0);
                        audioService.setResumePending(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // When the row is the service's current track, playback seeks to 0; in either case
                // the cache service's stored progress for the item's URI is reset to 0, and the
                // list is redrawn only when something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.setPlayerType(0);
                            audioService.setResumePending(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteAudio(audioItem.getUri());
                                // As in group 12, the DELETE intent is the fallback used only when
                                // the cache service is not connected.
                                break;
                            }
                            Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the screen, then decides where the playlist comes from. When the manager is idle, an
     * expandable list is loaded from its saved file and any other list is built directly from the
     * resource arrays and shown. When the manager is already loading or expanding, it waits for
     * that broadcast instead.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated controls keep the id from their own layout, so the
            // findViewById calls below still find them.
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A colour string that fails to parse leaves the title at its default
                        // colour.
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the default text color
                    }
                }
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
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        Analytics.init((Context) this);
        // Resolved only when still -1, so a value already set is kept.
        if (this.sectionId == -1) {
            this.sectionId = ActionBarHelper.getThemeId((Context) this);
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.setupActionBar(supportActionBar, false, titleProvider.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, supportActionBar, this.sectionId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio29074_background_image);
        }
        boolean restoringTrackInfo;
        // Restores the track-info strings, status text and menu flags from the bundle.
        if (bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            // A pending lookup item or an open info dialog both count as restoring track info.
            restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            startProgressWhenActionReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        // Always cleared on create, so autoplay only happens after code later sets the flag.
        autoPlayPending = false;
        if (!Audio29074_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio29074_track_types,
                    R.array.Audio29074_track_files);
            if (playlistIsExpandable) {
                this.needRefreshAction = true;
                // a playlist up to a day old is reused unless track info is being restored
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                playlist = new PlaylistBuilder(this).setId("Audio29074/playlist_269580_214224_29074")
                        .setTracks(this, R.array.Audio29074_track_files, R.array.Audio29074_track_titles,
                                R.array.Audio29074_track_descriptions, R.array.Audio29074_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
                showPlaylist(listView);
            }
        } else {
            // With a bundle the flags were already restored above, so they are recomputed only on
            // a fresh start.
            if (bundle == null) {
                this.needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Audio29074_track_types, R.array.Audio29074_track_files);
            }
            if (Audio29074_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ThemeApplier.apply(this);
        // The rotation is kept for the life of this instance.
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            rotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Adds entries only when the row maps to a valid playlist index. The item id of each entry is
     * the adapter position, and onContextItemSelected adds listOffset again. Groups 1, 2, 3, 4 and
     * 6 are the only ones added here.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) info;
        int position = adapterInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Only a row with an item gets the track-info entry and its title as header.
                menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setRingtone.
            if (canSetRingtone && hasTelephony()) {
                menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (canSetNotification) {
                menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (canSetAlarm) {
                menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (canShare) {
                menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory, dialog 2 is the track-info dialog and dialog 3 the lookup
     * progress dialog. The activity creates each id once, and onPrepareDialog fills it on every
     * show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
                // child views.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener4(this))
                        .setOnCancelListener(new DialogCancelListener4(this)).create();
                break;
            case 3:
                {
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    dialog = progressDialog;
                    progressDialog.setMessage(getString(R.string.getting_track_info));
                    progressDialog.setIndeterminate(true);
                    // Cancelling the progress dialog goes to CancelLoadingListener.
                    progressDialog.setOnCancelListener(new CancelLoadingListener(this));
                    break;
                }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built now, so it reflects the track at menu creation time.
     * The refresh item stays only when needRefreshAction is set, and a deferred spinner request is
     * replayed once it exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater supportMenuInflater = getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.inflateCommonMenu(supportMenuInflater, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenActionReady) {
                showProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running lookup and drops the service reference and the background drawables, so
     * nothing here is used after destroy.
     */
    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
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
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Adds listOffset to the row position, and only a non-negative index starts playback.
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
            Analytics.trackEvent("Audio", "Play", "Audio29074");
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Shuffle cases set the mode but leave handled false, so the item is still passed to
     * ActionBarHelper and super. Repeat cases count as handled only when a playlist exists.
     * goto_current_track always shows the no-current-track toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this,
                            this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved before expanding, so showPlaylist can restore it when
                // the expanded list arrives.
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", "Audio29074");
                Analytics.logEvent("Audio", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // Short-circuits in order: a handled case stops here, and otherwise ActionBarHelper gets
        // the item before super.
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saving on every pause keeps the scroll position and current track in preferences for the
        // next showPlaylist.
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Dialog 2 shows five optional row groups, each with a heading, a line and a text that are
     * visible only when their string is non-empty; the title is always shown. Dialog 3 starts the
     * lookup for trackInfoItem, and dialog 0 is prepared by DialogFactory.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        // A missing or empty title is replaced by the track_has_no_title text
                        // instead of hiding the row.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll runs as a posted task after this call returns, once the
                            // text has been laid out, so a restored trackInfoScrollY can be
                            // applied.
                            scrollView.post(new ScrollToPositionTask3(this, scrollView));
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
            // The task chosen depends on the item. Live streams use AssetFileTask on the URI,
            // asset items use AssetTrackInfoLoader on an opened asset descriptor, and other items
            // use AudioInfoLoader on the URI. The task is kept in trackInfoTask so onDestroy can
            // cancel it.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    trackInfoItem = item;
                    StreamInfoListener2 callback = new StreamInfoListener2(this, item);
                    AssetFileTask task = new AssetFileTask(callback);
                    trackInfoTask = task;
                    task.execute(new String[]{item.getUri()});
                } else {
                    trackInfoItem = item;
                    MediaMetadataInfoListener callback = new MediaMetadataInfoListener(this, item);
                    if (item.isAsset()) {
                        AssetTrackInfoLoader task = new AssetTrackInfoLoader(callback);
                        trackInfoTask = task;
                        try {
                            String uri = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Example: folder "audio" and URI "a.mp3" give "audio/a.mp3"; a null
                            // or empty folder uses "a.mp3" as it is.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new FileDescriptorErrorTask(this, item));
                            }
                        }
                    } else {
                        AudioInfoLoader task = new AudioInfoLoader(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // A missing item is reported through a posted task, and the error is logged with
                // the reason AudioItem null.
                if (handler != null) {
                    handler.post(new UnableToGetTrackInfoTask(this));
                }
                Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogFactory.prepare(dialog);
        }
    }

    /**
     * Check marks follow the stored modes each time the menu is shown; an unknown repeat mode
     * checks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                int itemId;
                switch (mode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem checkedItem = subMenu.findItem(itemId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists react: a manager status of EXPANDED re-expands, SAVED reloads
        // with a 24-hour age limit, and any other status does nothing.
        if (playlistIsExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio29074_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // The state is held until onResume applies it to the list view.
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Applied once and then dropped, so a later resume does not jump back to it.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The live list state replaces the held field so it matches the bundle.
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll offset is read from the open dialog, so recreation brings the info
                // text back at the same spot.
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        // The strings are written even when null, so a restore reads back null for each one.
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService with the START action unless a binding exists or is in progress, and
     * registers the three receivers only while their fields are null. It ends with updateSeekBar
     * so the controls reflect the service as soon as it is known.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), sectionId);
        audioSourceMode = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.dalvitix.dev4.Igboaudiobible.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.TRACK_CHANGED");
            // CATEGORY_DEFAULT is added to the filter, so broadcasts are matched with that
            // category.
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.dalvitix.dev4.Igboaudiobible.Audio29074.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29074.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29074.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29074.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.dalvitix.dev4.Igboaudiobible.Audio29074.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updateSeekBar();
        Analytics.start(this, "Audio");
    }

    @Override
    protected void onStop() {
        // Undoes onStart: saves the playlist when needed, cancels the task, unbinds, unregisters
        // every receiver, drops the cached title and seek bar, and hides the spinner.
        super.onStop();
        // The playlist is saved on stop only when it is expandable and the manager is not saving
        // or expanding, so a save or expansion in progress is not overlapped by a save.
        if (playlistIsExpandable && !Audio29074_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (playlistTask != null) {
            playlistTask.cancel(true);
            playlistTask = null;
        }
        // Unbinding also covers a bind still in progress, and both flags are cleared so the next
        // onStart binds again.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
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
        trackTitle = null;
        seekBar = null;
        hideProgress();
        ActivityTracker.onStop(this);
        Analytics.stop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cache broadcasts need no handling on this screen.
        }
    }

    /**
     * Every broadcast is ignored unless the service holds this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlayingThisPlaylist()) {
                if ("com.dalvitix.dev4.Igboaudiobible.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.STATE");
                    intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.PLAYER_TYPE", 0);
                    // Preparing and Playing show Pause and stop the blink; Stopped resets the bar
                    // and blanks a real title; Paused shows Play and starts the time blinking.
                    switch (PlaybackState.valueOf(state)) {
                        case Preparing:
                            if (audioService != null) {
                                setStatusText(audioService.getNowPlayingText());
                            }
                            updatePlayPauseButtons(true);
                            stopTimeBlink();
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTime("0:00");
                            break;
                        case Stopped:
                            resetSeekBar();
                            updatePlayPauseButtons(false);
                            stopTimeBlink();
                            // A no_track placeholder stays on screen, and any other title is
                            // cleared when playback stops.
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                setStatusText("");
                            }
                            break;
                        case Playing:
                            updateSeekBar();
                            updatePlayPauseButtons(true);
                            stopTimeBlink();
                            break;
                        case Paused:
                            updatePlayPauseButtons(false);
                            startTimeBlink();
                            break;
                        default:
                            break;
                    }
                    // The list is redrawn after every state change, so the row indicators follow
                    // the service.
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.POSITION_CHANGED".equals(action)) {
                    // Position updates move the bar only while it is cached, and they are ignored
                    // after onStop.
                    if (seekBar != null) {
                        int seekPosition = intent.getIntExtra("com.dalvitix.dev4.Igboaudiobible.extra.SEEK_POSITION",
                                0);
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    }
                } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.dalvitix.dev4.Igboaudiobible.extra.NOW_PLAYING_TEXT");
                    // An empty or missing text becomes no_track. A non-empty text received while
                    // the service is stopped is blanked unless the status already shows no_track,
                    // so a stopped player shows no title.
                    if (text != null && text.length() != 0) {
                        if (audioService != null && audioService.getState() == PlaybackState.Stopped
                                && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            text = "";
                        }
                    } else {
                        text = getString(R.string.no_track);
                    }
                    setStatusText(text);
                } else if ("com.dalvitix.dev4.Igboaudiobible.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra(
                            "com.dalvitix.dev4.Igboaudiobible.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        setStatusText(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Handles the manager's results. LOADED and EXPANDED replace the local playlist, apply the
     * stored modes, sync the service and refresh the list and icons. NOT_LOADED starts an
     * expansion, and ERROR hides the spinner only for ERROR_EXPANDING.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean updateService = true;
            String action = intent.getAction();
            if ("com.dalvitix.dev4.Igboaudiobible.Audio29074.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // The check uses the playlist held before this broadcast replaces it. The service
                // is updated only when it exists and has no playlist or holds that same playlist,
                // so a service busy with another playlist keeps it.
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    updateService = false;
                }
                // The stored modes override those saved in the loaded playlist.
                RepeatMode repeatMode = getRepeatMode();
                PlaylistMode playlistMode = getPlaylistMode();
                Playlist loaded = Audio29074_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(playlistMode);
                    syncServicePlaylist(playlist);
                    showPlaylist(getListView());
                    updateModeIndicators();
                    // After loading, the playlist is saved again through the manager, with the
                    // stored modes already applied.
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.setPlayerType(0);
                    }
                    updateSeekBar();
                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }
            } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29074.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
            } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29074.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    updateService = false;
                }
                RepeatMode repeatMode = getRepeatMode();
                PlaylistMode playlistMode = getPlaylistMode();
                Playlist loaded = Audio29074_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(playlistMode);
                    syncServicePlaylist(playlist);
                    showPlaylist(getListView());
                    updateModeIndicators();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.setPlayerType(0);
                    }
                }
                // The spinner is hidden even when no expanded playlist could be read.
                hideProgress();
            } else if ("com.dalvitix.dev4.Igboaudiobible.Audio29074.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String status = intent.getStringExtra(
                        "com.dalvitix.dev4.Igboaudiobible.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The status string must name a PlaylistStatus constant; only ERROR_EXPANDING
                    // changes anything here.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            hideProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ringtone results need no handling on this screen.
        }
    }
}
