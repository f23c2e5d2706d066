package com.dalvitix.dev4.Igboaudiobible;

import android.content.Context;

import java.util.List;

/** The tracks of one screen, with its current track and its repeat and shuffle rules. */
public class Playlist {
   public static boolean isExpandable(Context context, int typesArrayId, int filesArrayId) { throw new UnsupportedOperationException(); }
   /** Called before a comparison with the service's playlist. */
   public static void prepareComparison() { }

   public String getId() { throw new UnsupportedOperationException(); }
   public String getName() { throw new UnsupportedOperationException(); }
   /** Asset folder of the tracks: an asset opens as folder + "/" + uri. */
   public String getFolder() { throw new UnsupportedOperationException(); }
   public List<AudioItem> getTracks() { throw new UnsupportedOperationException(); }

   public int size() { throw new UnsupportedOperationException(); }
   public AudioItem getItem(int index) { throw new UnsupportedOperationException(); }
   public boolean isValidIndex(int index) { throw new UnsupportedOperationException(); }
   public String getItemUri(int index) { throw new UnsupportedOperationException(); }
   public int indexOf(AudioItem item) { throw new UnsupportedOperationException(); }
   public int indexOfUri(String uri) { throw new UnsupportedOperationException(); }

   public int getCurrentIndex() { throw new UnsupportedOperationException(); }
   public void setCurrentIndex(int index) { throw new UnsupportedOperationException(); }
   public boolean isCurrentIndex(int index) { throw new UnsupportedOperationException(); }
   public AudioItem getCurrentItem() { throw new UnsupportedOperationException(); }

   public PlaylistMode getPlaylistMode() { throw new UnsupportedOperationException(); }
   public void setPlaylistMode(PlaylistMode mode) { throw new UnsupportedOperationException(); }
   public RepeatMode getRepeatMode() { throw new UnsupportedOperationException(); }
   public void setRepeatMode(RepeatMode mode) { throw new UnsupportedOperationException(); }
   public void shuffle() { throw new UnsupportedOperationException(); }
   public PlaybackState getPlaybackState() { throw new UnsupportedOperationException(); }
   public void setPlaybackState(PlaybackState state) { throw new UnsupportedOperationException(); }

   public void moveToNext(AdvanceReason reason) { throw new UnsupportedOperationException(); }
   public void moveToPrevious() { throw new UnsupportedOperationException(); }

   /** The very same playlist (the service already holds it). */
   public boolean isIdentical(Object other) { throw new UnsupportedOperationException(); }
   /** The same playlist by id; false for null. */
   public boolean isSamePlaylist(Playlist other) { throw new UnsupportedOperationException(); }
   /** Shares this playlist's shuffle order. */
   public boolean hasSameOrder(Playlist other) { throw new UnsupportedOperationException(); }
}
