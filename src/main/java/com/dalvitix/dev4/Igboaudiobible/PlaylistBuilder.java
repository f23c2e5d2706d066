package com.dalvitix.dev4.Igboaudiobible;

import android.content.Context;

/** Builds a playlist from the four track arrays; a cancellable job on the manager's side. */
public class PlaylistBuilder {
   public PlaylistBuilder(Context context) { throw new UnsupportedOperationException(); }
   public PlaylistBuilder(String id, String name) { throw new UnsupportedOperationException(); }

   /** The playlist id, which is also its asset folder. */
   public PlaylistBuilder setId(String id) { throw new UnsupportedOperationException(); }
   public PlaylistBuilder setTracks(Context context, int filesId, int titlesId, int descriptionsId, int typesId) { throw new UnsupportedOperationException(); }
   public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) { throw new UnsupportedOperationException(); }
   public PlaylistBuilder setLoadMode(PlaylistLoadMode mode) { throw new UnsupportedOperationException(); }
   public PlaylistBuilder setPlaylistMode(PlaylistMode mode) { throw new UnsupportedOperationException(); }
   public PlaylistBuilder setRepeatMode(RepeatMode mode) { throw new UnsupportedOperationException(); }
   public PlaylistBuilder setActivityClassName(String name) { throw new UnsupportedOperationException(); }
   /** The playlist, or null when it cannot be built. */
   public Playlist build() { throw new UnsupportedOperationException(); }

   public void cancel() { throw new UnsupportedOperationException(); }
   public boolean isCancelled() { throw new UnsupportedOperationException(); }
   public boolean isRunning() { throw new UnsupportedOperationException(); }
   public boolean isPending() { throw new UnsupportedOperationException(); }
}
