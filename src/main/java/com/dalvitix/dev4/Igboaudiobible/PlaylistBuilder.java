package com.dalvitix.dev4.Igboaudiobible;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a playlist from the four track arrays; a cancellable job on the manager's side.
 * Item i is (files[i], titles[i], descriptions[i], the type named by types[i]); the arrays are
 * parallel. The tracks given with {@link #setTracks(List)} come first, then those added.
 */
public class PlaylistBuilder {
   private String id, name = "";
   private final List<AudioItem> items = new ArrayList<AudioItem>();
   private final Map<String, String> details = new HashMap<String, String>();
   private long timestamp, createdTime;
   private int currentIndex = -1, currentPosition;
   private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
   private RepeatMode repeatMode = RepeatMode.OFF;
   private String activityClassName;
   /** Set when the track arrays are missing or not parallel: build() then gives null. */
   private boolean failed;
   private volatile TaskState state = TaskState.PENDING;

   public PlaylistBuilder(Context context) { }

   public PlaylistBuilder(String id, String name) {
      this.id = id;
      this.name = name;
   }

   /** The playlist id, which is also its asset folder. */
   public PlaylistBuilder setId(String id) { this.id = id; return this; }
   public PlaylistBuilder setName(String name) { this.name = name; return this; }

   /** Adds the tracks of the four string arrays with these resource ids. */
   public PlaylistBuilder setTracks(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
      try {
         Resources res = context.getResources();
         return addTracks(res.getStringArray(filesId), res.getStringArray(titlesId), res.getStringArray(descriptionsId),
            res.getStringArray(typesId));
      }
      catch (Resources.NotFoundException e) {
         failed = true;
         return this;
      }
   }

   public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
      if (files.length != titles.length || files.length != descriptions.length || files.length != types.length) {
         failed = true;
         return this;
      }
      for (int i = 0; i < files.length; i++) {
         items.add(new AudioItem(files[i], titles[i], descriptions[i], AudioType.parse(types[i])));
      }
      return this;
   }

   /** The tracks of the playlist being rebuilt, kept ahead of the added ones. */
   public PlaylistBuilder setTracks(List<AudioItem> tracks) {
      items.addAll(0, tracks);
      return this;
   }

   /** Only {@link PlaylistLoadMode#AUTOMATIC} exists, so the mode changes nothing. */
   public PlaylistBuilder setLoadMode(PlaylistLoadMode mode) { return this; }
   public PlaylistBuilder setPlaylistMode(PlaylistMode mode) { playlistMode = mode; return this; }
   public PlaylistBuilder setRepeatMode(RepeatMode mode) { repeatMode = mode; return this; }
   public PlaylistBuilder setActivityClassName(String name) { activityClassName = name; return this; }
   public PlaylistBuilder setCurrentIndex(int index) { currentIndex = index; return this; }
   public PlaylistBuilder setCurrentPosition(int position) { currentPosition = position; return this; }

   // The descriptive fields copied from the playlist being rebuilt.
   public PlaylistBuilder setDescription(String value) { return detail("description", value); }
   public PlaylistBuilder setAuthor(String value) { return detail("author", value); }
   public PlaylistBuilder setCategory(String value) { return detail("category", value); }
   public PlaylistBuilder setLanguage(String value) { return detail("language", value); }
   public PlaylistBuilder setImage(String value) { return detail("image", value); }
   public PlaylistBuilder setImageUri(String value) { return detail("imageUri", value); }
   public PlaylistBuilder setArtwork(String value) { return detail("artwork", value); }
   public PlaylistBuilder setType(String value) { return detail("type", value); }
   public PlaylistBuilder setOptions(String value) { return detail("options", value); }
   public PlaylistBuilder setMetadata(String value) { return detail("metadata", value); }
   public PlaylistBuilder setSettings(String value) { return detail("settings", value); }
   public PlaylistBuilder setTags(String value) { return detail("tags", value); }
   public PlaylistBuilder withVersion(String value) { return detail("version", value); }
   public PlaylistBuilder setDefaultLanguage(String value) { return detail("defaultLanguage", value); }
   public PlaylistBuilder setDefaultCopyright(String value) { return detail("defaultCopyright", value); }
   public PlaylistBuilder setDefaultArtist(String value) { return detail("defaultArtist", value); }
   public PlaylistBuilder withAudioSource(String value) { return detail("audioSource", value); }
   public PlaylistBuilder withEntity(String value) { return detail("entity", value); }
   public PlaylistBuilder withBook(String value) { return detail("book", value); }
   public PlaylistBuilder withChapter(String value) { return detail("chapter", value); }
   public PlaylistBuilder setTimestamp(long value) { timestamp = value; return this; }
   public PlaylistBuilder setCreatedTime(long value) { createdTime = value; return this; }

   private PlaylistBuilder detail(String key, String value) {
      if (value != null) {
         details.put(key, value);
      }
      return this;
   }

   /** The playlist, or null when it cannot be built (missing or uneven arrays, or cancelled). */
   public Playlist build() {
      synchronized (this) {
         if (state == TaskState.CANCELLED) {
            return null;
         }
         state = TaskState.RUNNING;
      }
      if (failed) {
         state = TaskState.FAILED;
         return null;
      }
      Playlist playlist = new Playlist(id, name, items);
      playlist.details.putAll(details);
      playlist.timestamp = timestamp;
      playlist.createdTime = createdTime;
      playlist.setCurrentIndex(currentIndex);
      playlist.setCurrentPosition(currentPosition);
      playlist.setPlaylistMode(playlistMode);
      playlist.setRepeatMode(repeatMode);
      if (playlistMode == PlaylistMode.SHUFFLE) {
         playlist.shuffle();
      }
      playlist.setActivityClassName(activityClassName);
      if (state == TaskState.CANCELLED) {
         return null;
      }
      state = TaskState.FINISHED;
      return playlist;
   }

   /** Stops the job; called from the main thread while build() may run on the worker. */
   public synchronized void cancel() { state = TaskState.CANCELLED; }
   public boolean isCancelled() { return state == TaskState.CANCELLED; }
   public boolean isRunning() { return state == TaskState.RUNNING; }
   public boolean isPending() { return state == TaskState.PENDING; }
}
