package com.dalvitix.dev4.Igboaudiobible;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The README's start example: with the host's part played by AppHost and the stand-in server,
 * starts the home screen, prints its sections, opens the first playlist screen and plays its first
 * track. Run with: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
   @Test
   public void start() throws Exception {
      StandInAudioServer server =
         new StandInAudioServer(new File("assets"), StandInAudioServer.HOST, StandInAudioServer.PORT);
      try {
         AppHost host = new AppHost();
         Home home = Robolectric.buildActivity(Home.class).setup().get();
         ListAdapter sections = home.getListAdapter();
         System.out.println("Home lists " + sections.getCount() + " sections:");
         for (int i = 0; i < sections.getCount(); i++) {
            System.out.println("  " + sections.getItem(i));
         }
         Audio29050 screen = host.open(Audio29050.class).get();
         System.out.println(screen.getTitle() + " lists " + screen.getListAdapter().getCount() + " tracks");
         shadowOf(screen.getListView()).performItemClick(0);
         host.run();
         AudioService service = host.service(AudioService.class);
         System.out.println("AudioService: " + service.getState() + " \"" + service.getNowPlayingText() + "\"");
      }
      finally {
         server.stop();
      }
   }
}
