/*
 * Robolectric tests for Audio29055. The first test checks that clicking row 1 starts playback at
 * playlist index 1 of three tracks. The second test calls AudioActivityTrackInfoCallback directly
 * for a live-stream item, with no list click or lookup involved.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio29055Test {
   private final AppHost host = new AppHost();

   @Test
   public void opensFromHomeListsItsTracksAndPlaysOne() {
      Audio29055 screen = host.open(Audio29055.class).get();
      shadowOf(screen.getListView()).performItemClick(1);
      host.run();
      assertEquals(3, screen.getListAdapter().getCount());
      assertEquals(PlaybackState.Playing, screen.audioService.getState());
      assertEquals(1, screen.playlist.getCurrentIndex());
   }

   /** The stream callback drops the pending track-info item (its call was spelled hideProgress). */
   @Test
   public void streamInfoShowsTheDialogAndClearsThePendingItem() {
      Audio29055 screen = host.open(Audio29055.class).get();
      // The item is also stored in trackInfoItem so the test can verify that the callback clears
      // it.
      AudioItem stream = new AudioItem("http://127.0.0.1:8765/stream", "Live", "On air", AudioType.LIVE_STREAM);
      screen.trackInfoItem = stream;
      // The StreamInfo is empty, yet the description must still come from the item's own "On air"
      // text. After the main looper idles, the dialog flag must be set.
      new AudioActivityTrackInfoCallback(screen, stream).onStreamInfo(StreamInfo.empty());
      shadowOf(Looper.getMainLooper()).idle();
      assertNull(screen.trackInfoItem);
      assertTrue(screen.showingTrackInfo);
      assertEquals("On air", screen.trackInfoDescription);
   }
}
