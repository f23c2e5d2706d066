/*
 * Checks Playlist navigation under the repeat and shuffle modes. It also checks index validation,
 * parcelling and identity of AudioItem, and building a playlist from the screen's resource arrays.
 * PlaylistAdapter must show the current row in bold. threeTracks builds a fixed playlist whose
 * tracks A, B and C have the types asset, remote and stream, and sets the current index after
 * building.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Parcel;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
   private final Application app = RuntimeEnvironment.getApplication();

   private static Playlist threeTracks(RepeatMode repeat, int current) {
      Playlist playlist = new PlaylistBuilder("Audio29050/playlist_269580_214224_29050", "")
         .addTracks(new String[] {"a.wav", "b.wav", "c.wav"}, new String[] {"A", "B", "C"}, new String[] {"", "", ""},
            new String[] {"asset", "remote", "stream"})
         .setRepeatMode(repeat).build();
      // The index is set after build(), so an out-of-range value goes through the playlist's own
      // validation.
      playlist.setCurrentIndex(current);
      return playlist;
   }

   @Test
   public void nextAndPreviousFollowTheRepeatMode() {
      Playlist off = threeTracks(RepeatMode.OFF, 2);
      // With OFF at the last track, a manual next stays at index 2, while a completion moves past
      // the end and leaves no current item.
      off.moveToNext(AdvanceReason.MANUAL);
      assertEquals(2, off.getCurrentIndex());
      off.moveToNext(AdvanceReason.COMPLETION);
      assertNull(off.getCurrentItem());
      off.setCurrentIndex(0);
      // With OFF, previous at index 0 stays at 0 instead of wrapping.
      off.moveToPrevious();
      assertEquals(0, off.getCurrentIndex());

      Playlist one = threeTracks(RepeatMode.ONE_TRACK, 1);
      // ONE_TRACK repeats only on completion; a manual next still advances from 1 to 2.
      one.moveToNext(AdvanceReason.COMPLETION);
      assertEquals(1, one.getCurrentIndex());
      one.moveToNext(AdvanceReason.MANUAL);
      assertEquals(2, one.getCurrentIndex());

      Playlist all = threeTracks(RepeatMode.ALL_TRACKS, 2);
      // ALL_TRACKS wraps both ways: next from 2 goes to 0, and previous from 0 goes to 2.
      all.moveToNext(AdvanceReason.COMPLETION);
      assertEquals(0, all.getCurrentIndex());
      all.moveToPrevious();
      assertEquals(2, all.getCurrentIndex());
   }

   @Test
   public void shufflePlaysEveryTrackOnceInADrawnOrder() {
      Playlist playlist = threeTracks(RepeatMode.ALL_TRACKS, 1);
      playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
      playlist.shuffle();
      Set<Integer> played = new HashSet<Integer>();
      // Three manual steps visit every index once and, under ALL_TRACKS, come back to the starting
      // index 1.
      for (int i = 0; i < 3; i++) {
         played.add(playlist.getCurrentIndex());
         playlist.moveToNext(AdvanceReason.MANUAL);
      }
      assertEquals(3, played.size());
      assertEquals(1, playlist.getCurrentIndex());
      // Previous followed by next returns to the same index, so both directions follow the same
      // drawn order.
      playlist.moveToPrevious();
      playlist.moveToNext(AdvanceReason.MANUAL);
      assertEquals(1, playlist.getCurrentIndex());
      // Shuffling changes only the play order; the items keep their positions, so index 0 is still
      // "A".
      assertEquals("A", playlist.getItem(0).getTitle());

      playlist.setRepeatMode(RepeatMode.OFF);
      for (int i = 0; i < 3; i++) {
         // From the first track in the drawn order, three completions with OFF pass the last track
         // and leave index -1.
         playlist.moveToNext(AdvanceReason.COMPLETION);
      }
      assertEquals(-1, playlist.getCurrentIndex());
   }

   @Test
   public void anInvalidIndexSelectsNothing() {
      // Index 7 is out of range for three tracks, so the playlist records -1 and no current item.
      Playlist playlist = threeTracks(RepeatMode.OFF, 7);
      assertEquals(-1, playlist.getCurrentIndex());
      assertNull(playlist.getCurrentItem());
      assertFalse(playlist.isValidIndex(3));
      assertNull(playlist.getItem(-1));
      // Index 3 is one past the end, so no item URI is returned for it.
      assertNull(playlist.getItemUri(3));
   }

   @Test
   public void itemsKeepTheirTypeAndIdentityThroughAParcel() {
      Playlist playlist = threeTracks(RepeatMode.OFF, 0);
      AudioItem remote = playlist.getItem(1);
      Parcel parcel = Parcel.obtain();
      remote.writeToParcel(parcel, 0);
      // The parcel must be rewound to position 0 before the copy is read back.
      parcel.setDataPosition(0);
      AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
      assertTrue(copy.isSameAs(remote));
      // indexOf matches the copied item by isSameAs, not by reference, and finds it at index 1.
      assertEquals(1, playlist.indexOf(copy));
      // The "remote" type is downloadable, and the "stream" type is a live stream.
      assertTrue(copy.isDownloadable());
      assertTrue(playlist.getItem(2).getTrackType().isLiveStream());
      // Empty items are never the same as each other, so an empty item is never found in a
      // playlist.
      assertFalse(AudioItem.isSame(AudioItem.empty(), AudioItem.empty()));
      assertEquals(-1, playlist.indexOf(AudioItem.empty()));
   }

   @Test
   public void buildsFromTheScreensArraysOnly() {
      assertTrue(Playlist.isExpandable(app, R.array.Audio29050_track_types, R.array.Audio29050_track_files));
      // Resource ids of 0 mean no arrays, so the playlist is not expandable.
      assertFalse(Playlist.isExpandable(app, 0, 0));
      Playlist playlist = new PlaylistBuilder(app).setId("Audio29050/playlist_269580_214224_29050")
         .setTracks(app, R.array.Audio29050_track_files, R.array.Audio29050_track_titles,
            R.array.Audio29050_track_descriptions, R.array.Audio29050_track_types).build();
      assertEquals(3, playlist.size());
      assertEquals("Audio29050/playlist_269580_214224_29050", playlist.getFolder());
      assertTrue(playlist.getItem(0).isAsset());
      // With id 0 arrays there are no tracks, and build() returns null instead of an empty
      // playlist.
      assertNull(new PlaylistBuilder(app).setTracks(app, 0, 0, 0, 0).build());
   }

   @Test
   public void theAdapterMarksTheCurrentTrack() {
      // The playlist's current index is 1, so row 1 ("B") is the current track.
      PlaylistAdapter adapter = new PlaylistAdapter(app, threeTracks(RepeatMode.OFF, 1), R.layout.audio_list_row_audio29050);
      FrameLayout parent = new FrameLayout(app);
      TextView current = (TextView) adapter.getView(1, null, parent).findViewById(R.id.row_title);
      TextView other = (TextView) adapter.getView(0, null, parent).findViewById(R.id.row_title);
      assertEquals("B", current.getText().toString());
      // The current row's title is bold, and every other row stays normal.
      assertEquals(Typeface.BOLD, current.getTypeface().getStyle());
      assertEquals(Typeface.NORMAL, other.getTypeface().getStyle());
   }
}
