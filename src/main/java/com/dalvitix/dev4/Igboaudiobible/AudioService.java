package com.dalvitix.dev4.Igboaudiobible;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/** Plays a playlist's tracks and broadcasts its state to the screens. */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener {
   /** The binder of this service; getService needs no cast. */
   public class AudioBinder extends ServiceBinder {
      public AudioBinder() { super(AudioService.this); }
      @Override public AudioService getService() { return AudioService.this; }
   }

   @Override public IBinder onBind(Intent intent) { return new AudioBinder(); }
   @Override public void onPrepared(MediaPlayer player) { throw new UnsupportedOperationException(); }

   public Playlist getPlaylist() { throw new UnsupportedOperationException(); }
   public void setPlaylist(Playlist playlist) { throw new UnsupportedOperationException(); }
   public void setPlayerType(int type) { throw new UnsupportedOperationException(); }
   public void setResumePending(boolean pending) { throw new UnsupportedOperationException(); }
   public void seekTo(int millis) { throw new UnsupportedOperationException(); }

   public String getPlayAction() { throw new UnsupportedOperationException(); }
   public String getPauseAction() { throw new UnsupportedOperationException(); }
   public String getStopAction() { throw new UnsupportedOperationException(); }
   public String getNextAction() { throw new UnsupportedOperationException(); }
   public String getPreviousAction() { throw new UnsupportedOperationException(); }

   public PlaybackState getState() { throw new UnsupportedOperationException(); }
   public String getNowPlayingText() { throw new UnsupportedOperationException(); }
   public String getTrackTitle() { throw new UnsupportedOperationException(); }
   public AudioItem getCurrentItem() { throw new UnsupportedOperationException(); }
   /** Milliseconds, or -1 when unknown. */
   public int getPosition() { throw new UnsupportedOperationException(); }
   /** Milliseconds, or -1 when unknown (a live stream). */
   public int getDuration() { throw new UnsupportedOperationException(); }

   public boolean isPlaying() { throw new UnsupportedOperationException(); }
   /** A track is loaded (Playing or Paused), so its duration and position mean something. */
   public boolean isPrepared() { throw new UnsupportedOperationException(); }
   public boolean isStopped() { throw new UnsupportedOperationException(); }
   /** Preparing, playing or paused: busy with some playlist. */
   public boolean isActive() { throw new UnsupportedOperationException(); }
   public boolean isPaused() { throw new UnsupportedOperationException(); }
   /** The current track comes from the network rather than a local or cached file. */
   public boolean isStreaming() { throw new UnsupportedOperationException(); }

   public RepeatMode getRepeatMode() { throw new UnsupportedOperationException(); }
   public void setRepeatMode(RepeatMode mode) { throw new UnsupportedOperationException(); }
   public PlaylistMode getPlaylistMode() { throw new UnsupportedOperationException(); }
   public void setPlaylistMode(PlaylistMode mode) { throw new UnsupportedOperationException(); }
}
