package com.dalvitix.dev4.Igboaudiobible;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Saves a playlist as a JSON file in the app's private storage, and loads it back; a job that the
 * playlist manager can cancel from the main thread. A missing file makes load throw
 * FileNotFoundException; a file that is not a saved playlist leaves the job failed.
 */
public class PlaylistStorage {
   /** When the loaded file was saved, in epoch milliseconds (0 before a load). */
   public volatile long timestamp;
   /** Set to CANCELLED from the main thread to stop the job. */
   public volatile TaskState state = TaskState.PENDING;
   private Playlist playlist;
   private JSONObject json;

   /** A storage that loads a playlist. */
   public PlaylistStorage() { }

   /** A storage that saves the given playlist. */
   public PlaylistStorage(Playlist playlist) {
      this.playlist = playlist;
   }

   public boolean isCancelled() { return state == TaskState.CANCELLED; }
   public boolean isFailed() { return state == TaskState.FAILED; }
   public boolean isRunning() { return state == TaskState.RUNNING; }
   public boolean isPending() { return state == TaskState.PENDING; }

   /** Reads the file; then {@link #timestamp} and {@link #getPlaylist(Context)} give what it holds. */
   public void load(Context context, String fileName) throws IOException {
      if (!start()) {
         return;
      }
      InputStream in = context.openFileInput(fileName);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try {
         byte[] buffer = new byte[8192];
         for (int n; (n = in.read(buffer)) > 0 && !isCancelled(); ) {
            bytes.write(buffer, 0, n);
         }
      }
      finally {
         in.close();
      }
      try {
         json = new JSONObject(bytes.toString("UTF-8"));
         timestamp = json.getLong("timestamp");
         finish();
      }
      catch (JSONException e) {
         fail();
      }
   }

   /** The loaded playlist, or null when nothing was loaded or the file does not hold one. */
   public Playlist getPlaylist(Context context) {
      if (json == null || isCancelled() || isFailed()) {
         return null;
      }
      try {
         List<AudioItem> items = new ArrayList<AudioItem>();
         JSONArray array = json.getJSONArray("items");
         for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            items.add(new AudioItem(item.getString("uri"), item.getString("title"), item.getString("description"),
               AudioType.parse(item.getString("type"))));
         }
         Playlist loaded = new Playlist(json.getString("id"), json.optString("name", ""), items);
         loaded.setCurrentIndex(json.getInt("currentIndex"));
         loaded.setCurrentPosition(json.optInt("currentPosition"));
         loaded.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")));
         loaded.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
         loaded.setActivityClassName(json.optString("activityClassName", null));
         List<Integer> order = new ArrayList<Integer>();
         JSONArray shuffleOrder = json.getJSONArray("shuffleOrder");
         for (int i = 0; i < shuffleOrder.length(); i++) {
            order.add(shuffleOrder.getInt(i));
         }
         loaded.setShuffleOrder(order);
         loaded.timestamp = json.optLong("playlistTimestamp");
         loaded.createdTime = json.optLong("createdTime");
         JSONObject details = json.getJSONObject("details");
         for (Iterator<String> keys = details.keys(); keys.hasNext(); ) {
            String key = keys.next();
            loaded.details.put(key, details.getString(key));
         }
         return loaded;
      }
      catch (JSONException | IllegalArgumentException e) {
         fail();
         return null;
      }
   }

   /** Writes the playlist, stamped with the time now. */
   public void save(Context context, String fileName) throws IOException {
      if (!start()) {
         return;
      }
      try {
         JSONArray items = new JSONArray();
         for (AudioItem item : playlist.getTracks()) {
            items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
               .put("description", item.getDescription()).put("type", item.getTrackType().getCode()));
         }
         timestamp = System.currentTimeMillis();
         JSONObject saved = new JSONObject().put("timestamp", timestamp).put("id", playlist.getId())
            .put("name", playlist.getName()).put("folder", playlist.getFolder()).put("items", items)
            .put("currentIndex", playlist.getCurrentIndex()).put("currentPosition", playlist.getCurrentPosition())
            .put("playlistMode", playlist.getPlaylistMode().name()).put("repeatMode", playlist.getRepeatMode().name())
            .put("shuffleOrder", new JSONArray(playlist.getShuffleOrder()))
            .put("activityClassName", playlist.getActivityClassName())
            .put("playlistTimestamp", playlist.getTimestamp()).put("createdTime", playlist.getCreatedTime())
            .put("details", new JSONObject(playlist.details));
         OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
         try {
            out.write(saved.toString().getBytes("UTF-8"));
         }
         finally {
            out.close();
         }
         finish();
      }
      catch (JSONException e) {
         fail();
         throw new IOException(e);
      }
   }

   /** Marks the job running, unless it was cancelled before it began. */
   private boolean start() {
      if (isCancelled()) {
         return false;
      }
      state = TaskState.RUNNING;
      return true;
   }

   private void finish() {
      if (!isCancelled()) {
         state = TaskState.FINISHED;
      }
   }

   private void fail() {
      if (!isCancelled()) {
         state = TaskState.FAILED;
      }
   }
}
