/*
 * Keeps one CacheItem per audio URI. Writes to state, progress, completeness or file path create
 * the entry on first use, while reads of an unknown URI get CacheItem.empty() and add nothing.
 * Only a state that actually differs is reported to the single registered listener. The JSON and
 * Parcel forms carry the same four fields per entry: path, state name, progress and complete.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The in-memory audio cache: audio URI to entry. It travels to AudioCacheSaver and back from
 * AudioCacheLoader as a Parcelable and is kept on file as JSON. The cache tasks call it from
 * their worker threads, so every member is synchronized.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
   /**
    * A shared instance that starts with no entries.
    */
   public static final AudioCacheMap EMPTY = new AudioCacheMap();

   /**
    * Entries are created only through item(), and this class never removes one.
    */
   private final HashMap<String, CacheItem> items = new HashMap<>();
   /**
    * Holds at most one listener; setListener replaces it, and null stops notifications.
    */
   private CacheListener listener;

   public AudioCacheMap() {
   }

   /**
    * This get-or-create helper has no lock of its own. Its callers are synchronized methods, or
    * fromJSON and createFromParcel working on a map no other thread holds yet.
    */
   private CacheItem item(String audioURI) {
      CacheItem item = items.get(audioURI);
      if (item == null) {
         item = new CacheItem();
         items.put(audioURI, item);
      }
      return item;
   }

   @Override
   public synchronized CacheItem getItem(String audioURI) {
      CacheItem item = items.get(audioURI);
      return item != null ? item : CacheItem.empty();
   }

   @Override
   public synchronized void setState(String audioURI, CacheState state) {
      CacheItem item = item(audioURI);
      // Setting the same state again neither writes nor notifies. The listener runs while this
      // map's lock is held.
      if (item.state != state) {
         item.state = state;
         if (listener != null) listener.onStateChanged(audioURI, state);
      }
   }

   @Override
   public synchronized boolean contains(String audioURI) {
      return items.containsKey(audioURI);
   }

   @Override
   public synchronized String getFilePath(String audioURI) {
      return getItem(audioURI).filePath;
   }

   @Override
   public synchronized String getFileName(String audioURI) {
      // Only the last path segment is returned; for example, a path ending in /ff_track.mp3 gives
      // ff_track.mp3.
      return new File(getFilePath(audioURI)).getName();
   }

   @Override
   public String generateFilePath(String audioURI) {
      // The file name is the URI hash in hex, an underscore, then the name URLUtil guesses. Two
      // URIs with the same last segment therefore differ unless their hashes collide. For example,
      // hash 255 gives the prefix ff_, and hash -1 gives ffffffff_.
      return new File(getDirectory(), Integer.toHexString(audioURI.hashCode()) + "_" + URLUtil.guessFileName(audioURI, null, null)).getPath();
   }

   /** The app's cache folder on external storage. */
   @Override
   public String getDirectory() {
      return new File(Environment.getExternalStorageDirectory(), "Android/data/com.dalvitix.dev4.Igboaudiobible/cache/audio").getPath();
   }

   @Override
   public synchronized void setProgress(String audioURI, int percent, CacheState state) {
      // Progress is stored before setState, so a listener told of the new state already sees the
      // new percent.
      item(audioURI).progress = percent;
      setState(audioURI, state);
   }

   @Override
   public synchronized void setProgress(String audioURI, int percent) {
      // Changes progress without any listener call.
      item(audioURI).progress = percent;
   }

   @Override
   public synchronized void setComplete(String audioURI, boolean complete) {
      item(audioURI).complete = complete;
   }

   @Override
   public synchronized void setFilePath(String audioURI, String filePath) {
      // A null path is stored as an empty string, so hasFile then reports false.
      item(audioURI).filePath = filePath != null ? filePath : "";
   }

   @Override
   public synchronized CacheState getStatus(String audioURI) {
      return getItem(audioURI).state;
   }

   @Override
   public synchronized void setListener(CacheListener listener) {
      this.listener = listener;
   }

   @Override
   public synchronized boolean hasFile(String audioURI) {
      // Returns true for any non-empty recorded path; it does not check whether the file exists on
      // disk.
      return getFilePath(audioURI).length() > 0;
   }

   synchronized JSONObject toJSON() throws JSONException {
      JSONObject json = new JSONObject();
      for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
         CacheItem item = entry.getValue();
         json.put(entry.getKey(), new JSONObject().put("path", item.filePath).put("state", item.state.name()).put("progress", item.progress).put("complete", item.complete));
      }
      return json;
   }

   /**
    * A missing key or an unknown state name throws, so one bad entry fails the whole load, and
    * AudioCacheLoader then broadcasts ERROR.
    */
   static AudioCacheMap fromJSON(JSONObject json) throws JSONException {
      AudioCacheMap map = new AudioCacheMap();
      for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
         String audioURI = keys.next();
         JSONObject entry = json.getJSONObject(audioURI);
         CacheItem item = map.item(audioURI);
         item.filePath = entry.getString("path");
         item.state = CacheState.valueOf(entry.getString("state"));
         item.progress = entry.getInt("progress");
         item.complete = entry.getBoolean("complete");
      }
      return map;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public synchronized void writeToParcel(Parcel out, int flags) {
      // The count comes first so that createFromParcel knows how many records follow. The field
      // order here must match the reads there.
      out.writeInt(items.size());
      for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
         CacheItem item = entry.getValue();
         out.writeString(entry.getKey());
         out.writeString(item.filePath);
         out.writeString(item.state.name());
         out.writeInt(item.progress);
         out.writeInt(item.complete ? 1 : 0);
      }
   }

   /**
    * The listener is not carried, so a map rebuilt from a Parcel or from JSON starts without one.
    */
   public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
      @Override
      public AudioCacheMap createFromParcel(Parcel in) {
         AudioCacheMap map = new AudioCacheMap();
         for (int n = in.readInt(); n > 0; n--) {
            CacheItem item = map.item(in.readString());
            item.filePath = in.readString();
            item.state = CacheState.valueOf(in.readString());
            item.progress = in.readInt();
            // Any non-zero int reads as true, while writeToParcel writes only 1 or 0.
            item.complete = in.readInt() != 0;
         }
         return map;
      }

      @Override
      public AudioCacheMap[] newArray(int size) {
         return new AudioCacheMap[size];
      }
   };
}
