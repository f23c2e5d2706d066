package com.dalvitix.dev4.Igboaudiobible;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tracks of one screen, with its current track and its repeat and shuffle rules.
 * <p>
 * The items keep the order of the screen's resources, so list positions and
 * {@link #isCurrentIndex(int)} stay stable. The play order is a separate list of indexes:
 * the resource order under {@link PlaylistMode#SEQUENTIAL}, the order drawn by the last
 * {@link #shuffle()} under {@link PlaylistMode#SHUFFLE}. An index of -1 means "no current track".
 * <p>
 * Navigation rules (in play order):
 * <ul>
 * <li>{@link #moveToNext(AdvanceReason)} with {@link AdvanceReason#MANUAL} (the next button) goes
 * to the following track whatever the repeat mode; past the last track it wraps to the first
 * under {@link RepeatMode#ALL_TRACKS} and otherwise stays on the last.</li>
 * <li>With {@link AdvanceReason#COMPLETION} (a track played to its end) it stays on the same track
 * under {@link RepeatMode#ONE_TRACK}; otherwise it goes to the following track, past the last
 * wrapping to the first under ALL_TRACKS, and under {@link RepeatMode#OFF} ending the playlist:
 * the current index becomes -1 and {@link #getCurrentItem()} null, so the player stops.</li>
 * <li>{@link #moveToPrevious()} goes to the track before; before the first it wraps to the last
 * under ALL_TRACKS and otherwise stays on the first.</li>
 * <li>Without a current track, either move goes to the first track of the play order.</li>
 * </ul>
 */
public class Playlist {
   private final String id, name;
   private final List<AudioItem> items;
   /** The play order: indexes into items. */
   private List<Integer> order;
   private int currentIndex = -1;
   private int currentPosition;
   private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
   private RepeatMode repeatMode = RepeatMode.OFF;
   private PlaybackState playbackState = PlaybackState.Stopped;
   private String activityClassName;
   /** The descriptive fields the managers copy through an expansion, by name. */
   final Map<String, String> details = new HashMap<String, String>();
   long timestamp, createdTime;

   Playlist(String id, String name, List<AudioItem> items) {
      this.id = id;
      this.name = name;
      this.items = new ArrayList<AudioItem>(items);
      order = sequentialOrder();
   }

   /**
    * True when the screen's track types and files arrays both exist with the same, non-zero
    * length: such a playlist is loaded from its saved file or expanded by the playlist manager.
    */
   public static boolean isExpandable(Context context, int typesArrayId, int filesArrayId) {
      try {
         Resources res = context.getResources();
         int count = res.getStringArray(filesArrayId).length;
         return count > 0 && count == res.getStringArray(typesArrayId).length;
      }
      catch (Resources.NotFoundException e) {
         return false;
      }
   }

   /** Called before a comparison with the service's playlist. */
   public static void prepareComparison() { }

   public String getId() { return id; }
   public String getName() { return name; }
   /** Asset folder of the tracks: an asset opens as folder + "/" + uri. It is the playlist id. */
   public String getFolder() { return id; }
   public List<AudioItem> getTracks() { return Collections.unmodifiableList(items); }
   /** Class name of the screen that owns this playlist. */
   public String getActivityClassName() { return activityClassName; }
   void setActivityClassName(String name) { activityClassName = name; }

   public int size() { return items.size(); }
   /** The item at an index, or null for an invalid index. */
   public AudioItem getItem(int index) { return isValidIndex(index) ? items.get(index) : null; }
   public boolean isValidIndex(int index) { return index >= 0 && index < items.size(); }
   /** The uri (cache key) of the item at an index, or null for an invalid index. */
   public String getItemUri(int index) { return isValidIndex(index) ? items.get(index).getUri() : null; }

   /** Index of the first item that is the same as the given one, or -1. */
   public int indexOf(AudioItem item) {
      for (int i = 0; i < items.size(); i++) {
         if (items.get(i).isSameAs(item)) {
            return i;
         }
      }
      return -1;
   }

   /** Index of the first item with the given uri, or -1. */
   public int indexOfUri(String uri) {
      for (int i = 0; i < items.size(); i++) {
         if (items.get(i).getUri().equals(uri)) {
            return i;
         }
      }
      return -1;
   }

   public int getCurrentIndex() { return currentIndex; }
   /** Makes an index current; an invalid index leaves no current track (-1). */
   public void setCurrentIndex(int index) { currentIndex = isValidIndex(index) ? index : -1; }
   public boolean isCurrentIndex(int index) { return index == currentIndex; }
   /** The current item, or null when there is none. */
   public AudioItem getCurrentItem() { return getItem(currentIndex); }
   /** Position in the current track, in milliseconds, as last saved. */
   public int getCurrentPosition() { return currentPosition; }
   void setCurrentPosition(int position) { currentPosition = position; }

   public PlaylistMode getPlaylistMode() { return playlistMode; }
   public void setPlaylistMode(PlaylistMode mode) { playlistMode = mode; }
   public RepeatMode getRepeatMode() { return repeatMode; }
   public void setRepeatMode(RepeatMode mode) { repeatMode = mode; }

   /** Draws a new shuffled play order that starts with the current track, if there is one. */
   public void shuffle() {
      List<Integer> drawn = sequentialOrder();
      Collections.shuffle(drawn);
      if (isValidIndex(currentIndex)) {
         drawn.remove(Integer.valueOf(currentIndex));
         drawn.add(0, currentIndex);
      }
      order = drawn;
   }

   public PlaybackState getPlaybackState() { return playbackState; }
   public void setPlaybackState(PlaybackState state) { playbackState = state; }

   /** Moves to the next track by the rules in the class comment. */
   public void moveToNext(AdvanceReason reason) {
      List<Integer> playOrder = getPlayOrder();
      int position = playOrder.indexOf(currentIndex);
      if (playOrder.isEmpty() || (reason == AdvanceReason.COMPLETION && repeatMode == RepeatMode.ONE_TRACK && position >= 0)) {
         return;
      }
      if (position < 0) {
         currentIndex = playOrder.get(0);
      }
      else if (position + 1 < playOrder.size()) {
         currentIndex = playOrder.get(position + 1);
      }
      else if (repeatMode == RepeatMode.ALL_TRACKS) {
         currentIndex = playOrder.get(0);
      }
      else if (reason == AdvanceReason.COMPLETION) {
         currentIndex = -1;
      }
   }

   /** Moves to the previous track by the rules in the class comment. */
   public void moveToPrevious() {
      List<Integer> playOrder = getPlayOrder();
      int position = playOrder.indexOf(currentIndex);
      if (playOrder.isEmpty()) {
         return;
      }
      if (position < 0) {
         currentIndex = playOrder.get(0);
      }
      else if (position > 0) {
         currentIndex = playOrder.get(position - 1);
      }
      else if (repeatMode == RepeatMode.ALL_TRACKS) {
         currentIndex = playOrder.get(playOrder.size() - 1);
      }
   }

   /** The order in which the tracks play: indexes of the items. */
   List<Integer> getPlayOrder() {
      return playlistMode == PlaylistMode.SHUFFLE ? order : sequentialOrder();
   }

   /** The shuffle order, whatever the mode (saved with the playlist). */
   List<Integer> getShuffleOrder() { return order; }
   void setShuffleOrder(List<Integer> shuffleOrder) {
      if (shuffleOrder.size() == items.size()) {
         order = shuffleOrder;
      }
   }

   private List<Integer> sequentialOrder() {
      List<Integer> sequence = new ArrayList<Integer>();
      for (int i = 0; i < items.size(); i++) {
         sequence.add(i);
      }
      return sequence;
   }

   /** The very same playlist (the service already holds it). */
   public boolean isIdentical(Object other) { return this == other; }
   /** The same playlist by id; false for null. */
   public boolean isSamePlaylist(Playlist other) { return other != null && id != null && id.equals(other.getId()); }
   /** Shares this playlist's shuffle order: the same object, or the same playlist in the same order. */
   public boolean hasSameOrder(Playlist other) { return this == other || (isSamePlaylist(other) && order.equals(other.order)); }

   // The descriptive fields that the playlist managers copy from the playlist they expand into
   // the new one. No screen sets them; they survive the saved file.
   public String getDescription() { return details.get("description"); }
   public String getAuthor() { return details.get("author"); }
   public String getCategory() { return details.get("category"); }
   public String getLanguage() { return details.get("language"); }
   public String getImage() { return details.get("image"); }
   public String getImageUri() { return details.get("imageUri"); }
   public String getArtwork() { return details.get("artwork"); }
   public String getType() { return details.get("type"); }
   public String getOptions() { return details.get("options"); }
   public String getMetadata() { return details.get("metadata"); }
   public String getSettings() { return details.get("settings"); }
   public String getTags() { return details.get("tags"); }
   public String getVersion() { return details.get("version"); }
   public String getDefaultLanguage() { return details.get("defaultLanguage"); }
   public String getDefaultCopyright() { return details.get("defaultCopyright"); }
   public String getDefaultArtist() { return details.get("defaultArtist"); }
   public String getAudioSource() { return details.get("audioSource"); }
   public String getEntity() { return details.get("entity"); }
   public String getBook() { return details.get("book"); }
   public String getChapter() { return details.get("chapter"); }
   public long getTimestamp() { return timestamp; }
   public long getCreatedTime() { return createdTime; }
}
