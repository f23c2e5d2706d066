/*
 * Drives SoundboardService only by intents: each action name is appended to ACTION and sent with
 * startService, and host.run lets the service handle it. One test first checks that the service is
 * declared, gives it a two-track asset playlist, and steps through play, pause, resume, skip,
 * rewind and stop. It then starts a URL action that plays the given stream address.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sound service, registered with the system and driven by its own actions. */
@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
   /**
    * Every action is this prefix plus a name such as PLAY or SKIP.
    */
   private static final String ACTION = "com.dalvitix.dev4.Igboaudiobible.soundboard.action.";
   private final AppHost host = new AppHost();

   private void start(String action, Uri data) {
      host.app.startService(new Intent(ACTION + action, data, host.app, SoundboardService.class));
      host.run();
   }

   @Test
   public void theSystemStartsItAndItsActionsDriveThePlaylist() throws Exception {
      // getServiceInfo throws NameNotFoundException unless the service is declared in the
      // manifest, which is why the test declares throws Exception.
      host.app.getPackageManager().getServiceInfo(new ComponentName(host.app, SoundboardService.class), 0);
      SoundboardService service = host.service(SoundboardService.class);
      // Two asset tracks titled One and Two, with empty third fields, so skip and rewind have
      // somewhere to move.
      Playlist playlist = new PlaylistBuilder(AudioServiceTest.FOLDER, "Audio29050").addTracks(
         new String[] {"track1.wav", "track2.wav"}, new String[] {"One", "Two"}, new String[] {"", ""},
         new String[] {"asset", "asset"}).build();
      service.setPlaylist(playlist);

      start("PLAY", null);
      assertEquals(PlaybackState.Playing, service.getState());
      assertEquals("One", service.getTrackTitle());
      start("PAUSE_IF_PLAYING", null);
      assertEquals(PlaybackState.Paused, service.getState());
      start("PLAY_IF_PAUSED", null);
      assertEquals(PlaybackState.Playing, service.getState());
      // SKIP moves from One to Two, and REWIND must return to One.
      start("SKIP", null);
      assertEquals("Two", service.getTrackTitle());
      start("REWIND", null);
      assertEquals("One", service.getTrackTitle());
      start("STOP", null);
      assertEquals(PlaybackState.Stopped, service.getState());

      // The same /stream address the audio server would serve, though this test starts no server
      // and checks only state and URI.
      String url = "http://" + StandInAudioServer.HOST + ":" + StandInAudioServer.PORT + "/stream";
      start("URL", Uri.parse(url));
      assertEquals(PlaybackState.Playing, service.getState());
      assertEquals(url, service.getCurrentItem().getUri());
   }
}
