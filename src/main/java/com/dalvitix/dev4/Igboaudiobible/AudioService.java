package com.dalvitix.dev4.Igboaudiobible;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import java.io.IOException;

/** Plays a playlist's tracks and broadcasts its state to the screens. */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
   MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
   static final String PREFIX = "com.dalvitix.dev4.Igboaudiobible.";
   static final String PLAY_ACTION = PREFIX + "audio.action.PLAY";
   static final String PAUSE_ACTION = PREFIX + "audio.action.PAUSE";
   static final String STOP_ACTION = PREFIX + "audio.action.STOP";
   static final String SKIP_ACTION = PREFIX + "audio.action.SKIP";
   static final String REWIND_ACTION = PREFIX + "audio.action.REWIND";
   static final String URL_ACTION = PREFIX + "audio.action.URL";
   static final String PAUSE_IF_PLAYING_ACTION = PREFIX + "audio.action.PAUSE_IF_PLAYING";
   static final String PLAY_IF_PAUSED_ACTION = PREFIX + "audio.action.PLAY_IF_PAUSED";

   static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
   static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
   static final String EXTRA_STATE = PREFIX + "extra.STATE";
   static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
   static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
   static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";

   static final String STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
   static final String POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
   static final String NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
   static final String TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
   static final String ERROR = PREFIX + "broadcast.ERROR";

   private static final String CHANNEL_ID = "playback";

   /** The binder of this service; getService needs no cast. */
   public class AudioBinder extends ServiceBinder {
      public AudioBinder() { super(AudioService.this); }
      @Override public AudioService getService() { return AudioService.this; }
   }

   PlaybackState playbackState = PlaybackState.Stopped;
   PlayerWrapper player;
   FocusState focusState = FocusState.NoFocusNoDuck;
   AudioFocusHelper audioFocusHelper;

   private Playlist playlist;
   private AudioItem currentItem;
   private String nowPlayingText = "";
   private int playerType;
   /** Set when playback was paused by an interruption, so that it resumes afterwards. */
   private boolean resumePending;
   private boolean streaming;
   private RepeatMode repeatMode = RepeatMode.OFF;
   private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;

   @Override
   public void onCreate() {
      super.onCreate();
      audioFocusHelper = new AudioFocusHelper(this);
      playerType = getMediaType();
   }

   @Override public IBinder onBind(Intent intent) { return new AudioBinder(); }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if (intent != null) {
         final String action = intent.getAction();
         if (getPlayAction().equals(action)) {
            play(intent);
         } else if (getPauseAction().equals(action)) {
            pause(true);
         } else if (getNextAction().equals(action)) {
            skip();
         } else if (getStopAction().equals(action)) {
            stopPlayback();
         } else if (getPreviousAction().equals(action)) {
            rewind();
         } else if (URL_ACTION.equals(action)) {
            playUrl(intent);
         } else if (PAUSE_IF_PLAYING_ACTION.equals(action)) {
            pauseIfPlaying();
         } else if (PLAY_IF_PAUSED_ACTION.equals(action)) {
            playIfPaused(intent);
         }
      }
      return Service.START_NOT_STICKY;
   }

   @Override
   public void onDestroy() {
      releasePlayer();
      playbackState = PlaybackState.Stopped;
      cancelNotification();
      audioFocusHelper.abandonFocus();
      super.onDestroy();
   }

   /** The player type sent with the state when none is given (0: the playlist screens). */
   int getMediaType() { return 0; }

   /** The id of this service's notification. */
   int getServiceType() { return 1; }

   /**
    * Plays the track at the intent's TRACK_INDEX in the playlist (its current track when none is
    * given, its first without a current track). The track already loaded goes on, or resumes when
    * paused.
    */
   void play(Intent intent) {
      setPlayerType(intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType));
      if (playlist == null) {
         error(getString(R.string.error_no_playlist));
         return;
      }
      int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
      if (index == -1) {
         // No current track: the playlist starts from the first track of its play order
         playlist.moveToNext(AdvanceReason.MANUAL);
         index = playlist.getCurrentIndex();
      }
      if (! playlist.isValidIndex(index)) {
         error(getString(R.string.error_could_not_get_selected_item));
         return;
      }
      AudioItem item = playlist.getItem(index);
      playlist.setCurrentIndex(index);
      if (isPrepared() && AudioItem.isSame(item, currentItem)) {
         if (playbackState == PlaybackState.Paused) {
            resume();
         }
         return;
      }
      loadTrack(item);
   }

   /** Plays the URL in the intent's data, outside the playlist. */
   void playUrl(Intent intent) {
      String url = intent.getDataString();
      if (url != null) {
         loadTrack(new AudioItem(url, url, "", AudioType.REMOTE));
      }
   }

   /** Opens the item's source and prepares it; onPrepared starts it. */
   void loadTrack(AudioItem item) {
      releasePlayer();
      currentItem = item;
      nowPlayingText = item.getTitle();
      broadcast(new Intent(NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText));
      broadcast(new Intent(TRACK_CHANGED));
      MediaPlayer mediaPlayer = new MediaPlayer();
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.setOnPreparedListener(this);
      mediaPlayer.setOnCompletionListener(this);
      mediaPlayer.setOnErrorListener(this);
      player = new PlayerWrapper(mediaPlayer, item.getTrackType().isLiveStream());
      try {
         if (item.isAsset()) {
            AssetFileDescriptor fd = getAssets().openFd(
               assetPath(playlist == null ? null : playlist.getFolder(), item.getUri()));
            try {
               mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } finally {
               fd.close();
            }
         } else {
            mediaPlayer.setDataSource(item.getUri());
            streaming = true;
         }
      } catch (IOException e) {
         error(getString(R.string.unable_to_play_track, nowPlayingText));
         return;
      }
      setPlaybackState(PlaybackState.Preparing);
      onSourceChanged(item.getUri());
      mediaPlayer.prepareAsync();
   }

   /** An asset track opens as folder + "/" + uri, or as the uri alone without a folder. */
   static String assetPath(String folder, String uri) {
      return folder == null || folder.length() == 0 ? uri : folder + "/" + uri;
   }

   @Override
   public void onPrepared(MediaPlayer player) {
      setPlaybackState(PlaybackState.Playing);
      updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
      startPlayer();
   }

   /** The track ended: the playlist picks the next one by its repeat and shuffle rules. */
   @Override
   public void onCompletion(MediaPlayer mediaPlayer) {
      onPlaybackCompleted();
      if (playlist != null) {
         playlist.moveToNext(AdvanceReason.COMPLETION);
         AudioItem next = playlist.getCurrentItem();
         if (next != null) {
            loadTrack(next);
            return;
         }
      }
      stopPlayback();
   }

   @Override
   public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
      error(getString(R.string.unable_to_play_track, nowPlayingText));
      return true;
   }

   void requestAudioFocus() {
      if (audioFocusHelper != null && audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
         focusState = FocusState.Focused;
      }
   }

   /** Starts the prepared or paused player. */
   void startPlayer() {
      if (player != null) {
         requestAudioFocus();
         player.mediaPlayer.start();
         onPlaybackStarted();
      }
   }

   private void resume() {
      setPlaybackState(PlaybackState.Playing);
      startPlayer();
   }

   /** Pauses playback; a pause by the user cancels a pending resume. */
   void pause(boolean byUser) {
      if (byUser) {
         resumePending = false;
      }
      if (playbackState == PlaybackState.Playing) {
         player.mediaPlayer.pause();
         setPlaybackState(PlaybackState.Paused);
         onPlaybackPaused();
      }
   }

   /** Pauses for an interruption; playIfPaused resumes afterwards. */
   void pauseIfPlaying() {
      if (playbackState == PlaybackState.Playing) {
         pause(false);
         resumePending = true;
      }
   }

   void playIfPaused(Intent intent) {
      if (resumePending && playbackState == PlaybackState.Paused) {
         resumePending = false;
         resume();
      }
   }

   void skip() {
      if (playlist != null) {
         playlist.moveToNext(AdvanceReason.MANUAL);
         changeTrack();
      }
   }

   void rewind() {
      if (playlist != null) {
         playlist.moveToPrevious();
         changeTrack();
      }
   }

   /** Plays the playlist's new current track, unless stopped. */
   private void changeTrack() {
      AudioItem item = playlist.getCurrentItem();
      if (item != null && playbackState != PlaybackState.Stopped) {
         loadTrack(item);
      } else {
         broadcast(new Intent(TRACK_CHANGED));
      }
   }

   void stopPlayback() {
      resumePending = false;
      releasePlayer();
      setPlaybackState(PlaybackState.Stopped);
      cancelNotification();
      audioFocusHelper.abandonFocus();
      onPlaybackStopped();
      stopSelf();
   }

   /** Stops and reports the error; the Stopped state goes first, so the message stays shown. */
   private void error(String message) {
      releasePlayer();
      setPlaybackState(PlaybackState.Stopped);
      cancelNotification();
      broadcast(new Intent(ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
   }

   private void releasePlayer() {
      if (player != null) {
         player.mediaPlayer.release();
         player = null;
      }
      streaming = false;
   }

   /** Sets the state, copies it to the playlist for its rows, and broadcasts it. */
   void setPlaybackState(PlaybackState state) {
      playbackState = state;
      if (playlist != null) {
         playlist.setPlaybackState(state);
      }
      broadcast(new Intent(STATE_CHANGED).putExtra(EXTRA_STATE, state.name())
         .putExtra(EXTRA_PLAYER_TYPE, playerType));
   }

   private void broadcast(Intent intent) {
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      sendBroadcast(intent);
   }

   /** Shows the ongoing notification with the given text. */
   void updateNotification(String text) {
      NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      Notification.Builder builder;
      if (Build.VERSION.SDK_INT >= 26) {
         manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
            getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
         builder = new Notification.Builder(this, CHANNEL_ID);
      } else {
         builder = new Notification.Builder(this);
      }
      builder.setSmallIcon(android.R.drawable.ic_media_play).setContentTitle(getString(R.string.app_name))
         .setContentText(text).setOngoing(true);
      manager.notify(getServiceType(), builder.build());
   }

   private void cancelNotification() {
      ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(getServiceType());
   }

   protected void onPlaybackStarted() { }
   protected void onPlaybackPaused() { }
   protected void onPlaybackStopped() { }
   protected void onPlaybackCompleted() { }
   /** Called when a new source is being prepared. */
   protected void onSourceChanged(String url) { }
   /** Called when the source changes while the position is kept. */
   protected void onSourceChangedAt(String url, long currentPosition) { }

   public Playlist getPlaylist() { return playlist; }
   /** Keeps this very object: the screens adopt the service's instance. */
   public void setPlaylist(Playlist playlist) { this.playlist = playlist; }
   /** Sent back as PLAYER_TYPE with each state: 0 for the playlist screens, 3 for the radio. */
   public void setPlayerType(int type) { playerType = type; }
   /** False after a user action: a pending resume after an interruption is dropped. */
   public void setResumePending(boolean pending) { resumePending = pending; }

   public void seekTo(int millis) {
      if (isPrepared() && player.supports(PlayerCommand.SEEK_TO)) {
         player.seekTo(millis);
         broadcast(new Intent(POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, millis));
      }
   }

   public String getPlayAction() { return PLAY_ACTION; }
   public String getPauseAction() { return PAUSE_ACTION; }
   public String getStopAction() { return STOP_ACTION; }
   public String getNextAction() { return SKIP_ACTION; }
   public String getPreviousAction() { return REWIND_ACTION; }

   public PlaybackState getState() { return playbackState; }
   public String getNowPlayingText() { return nowPlayingText; }
   public String getTrackTitle() { return currentItem == null ? "" : currentItem.getTitle(); }
   public AudioItem getCurrentItem() { return currentItem; }
   /** Milliseconds, or -1 when unknown. */
   public int getPosition() { return isPrepared() ? player.mediaPlayer.getCurrentPosition() : -1; }
   /** Milliseconds, or -1 when unknown (a live stream). */
   public int getDuration() {
      return isPrepared() && player.supports(PlayerCommand.SEEK_TO) ? player.mediaPlayer.getDuration() : -1;
   }

   public boolean isPlaying() { return playbackState == PlaybackState.Playing; }
   /** A track is loaded (Playing or Paused), so its duration and position mean something. */
   public boolean isPrepared() { return isPlaying() || isPaused(); }
   public boolean isStopped() { return playbackState == PlaybackState.Stopped; }
   /** Preparing, playing or paused: busy with some playlist. */
   public boolean isActive() { return ! isStopped(); }
   public boolean isPaused() { return playbackState == PlaybackState.Paused; }
   /** The current track comes from the network rather than a local or cached file. */
   public boolean isStreaming() { return streaming; }

   public RepeatMode getRepeatMode() { return playlist != null ? playlist.getRepeatMode() : repeatMode; }
   public void setRepeatMode(RepeatMode mode) {
      repeatMode = mode;
      if (playlist != null) {
         playlist.setRepeatMode(mode);
      }
   }
   public PlaylistMode getPlaylistMode() { return playlist != null ? playlist.getPlaylistMode() : playlistMode; }
   public void setPlaylistMode(PlaylistMode mode) {
      playlistMode = mode;
      if (playlist != null) {
         playlist.setPlaylistMode(mode);
      }
   }
}
