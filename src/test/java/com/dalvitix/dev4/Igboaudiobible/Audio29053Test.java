/*
 * Robolectric tests for Audio29053. A shared helper opens the screen, clicks a row and runs the
 * host. The tests then check the initial playback and a seek made from the seek bar.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio29053Test {
   private final AppHost host = new AppHost();

   private Audio29053 playing(int row) {
      Audio29053 screen = host.open(Audio29053.class).get();
      shadowOf(screen.getListView()).performItemClick(row);
      host.run();
      return screen;
   }

   @Test
   public void opensFromHomeListsItsTracksAndPlaysOne() {
      Audio29053 screen = playing(1);
      assertEquals(3, screen.getListAdapter().getCount());
      assertEquals(PlaybackState.Playing, screen.audioService.getState());
      assertEquals(1, screen.playlist.getCurrentIndex());
   }

   @Test
   public void draggingTheSeekBarSeeksWithinTheTrack() {
      Audio29053 screen = playing(0);
      // Calls the listener directly with a progress of 4000 and fromUser set to true. The service
      // position must come out as exactly 4000, while the state stays Playing and the playlist
      // stays on index 0.
      shadowOf(screen.seekBar).getOnSeekBarChangeListener().onProgressChanged(screen.seekBar, 4000, true);
      host.run();
      assertEquals(4000, screen.audioService.getPosition());
      assertEquals(PlaybackState.Playing, screen.audioService.getState());
      assertEquals(0, screen.playlist.getCurrentIndex());
   }
}
