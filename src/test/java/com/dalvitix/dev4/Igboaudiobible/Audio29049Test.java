/*
 * Opens Audio29049 through AppHost and checks its three listed tracks, then taps the second row
 * and reads the result from the screen's audioService field.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The missing screen Audio29049, written from Audio29050, runs from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class Audio29049Test {
   @Test
   public void opensListsItsTracksAndPlaysOne() {
      AppHost host = new AppHost();
      Audio29049 screen = host.open(Audio29049.class).get();
      assertEquals(3, screen.getListAdapter().getCount());
      assertEquals("Audio29049 track 1", ((AudioItem) screen.getListAdapter().getItem(0)).getTitle());
      // Position 1 selects track 2; the tap only starts a service intent, which host.run delivers
      // before the state is checked.
      shadowOf(screen.getListView()).performItemClick(1);
      host.run();
      assertEquals(PlaybackState.Playing, screen.audioService.getState());
      assertEquals("Audio29049 track 2", screen.audioService.getCurrentItem().getTitle());
   }
}
