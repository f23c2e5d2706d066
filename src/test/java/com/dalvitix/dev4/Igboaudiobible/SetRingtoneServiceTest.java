/*
 * Runs SetRingtoneService's work directly: each call builds a freshly created service, hands it an
 * intent carrying the item, folder and ringtone type, and reads back the action of the last
 * broadcast it sent. Robolectric's content-resolver shadow records every media-store insert, so
 * the tests can check the row written for an asset track. They also check that refused items write
 * no row at all.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.provider.MediaStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
   /**
    * One application instance serves for the broadcasts, the content resolver and the
    * default-ringtone lookup.
    */
   private final Application app = RuntimeEnvironment.getApplication();

   /** Hands an item to the service and returns the action it broadcasts. */
   private String setSound(AudioItem item, int type) {
      Intent intent = new Intent(app, SetRingtoneService.class)
         .putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_ITEM", item)
         .putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.AUDIO_FOLDER", AudioServiceTest.FOLDER)
         .putExtra("com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.RINGTONE_TYPE", type);
      // Calling onHandleIntent directly runs the work on the test thread, so its broadcast is
      // already recorded when the call returns.
      Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(intent);
      List<Intent> sent = shadowOf(app).getBroadcastIntents();
      // Takes the most recent broadcast; throws IndexOutOfBoundsException if the service sent
      // none.
      return sent.get(sent.size() - 1).getAction();
   }

   @Test
   public void setsTheRingtoneFromAnAssetTrack() {
      // The first track of the Audio29050 playlist that AudioServiceTest builds.
      AudioItem item = AudioServiceTest.audio29050(app).getItem(0);
      assertEquals(SetRingtoneService.RINGTONE_SET, setSound(item, RingtoneManager.TYPE_RINGTONE));
      List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
      ContentValues values = inserts.get(0).getContentValues();
      assertEquals("Audio29050 track 1", values.getAsString(MediaStore.MediaColumns.TITLE));
      assertTrue(values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
      // The new default ringtone URI must be a child path of the insert URI, that is the inserted
      // row under that table.
      assertTrue(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE).getPath()
         .startsWith(inserts.get(0).getUri().getPath() + "/"));
   }

   @Test
   public void refusesALiveStreamOrAnUnreadableItem() {
      // A live-stream item must be refused as an alarm.
      AudioItem stream = new AudioItem("http://127.0.0.1:8765/stream", "Radio", "", AudioType.LIVE_STREAM);
      assertEquals(SetRingtoneService.ERROR, setSound(stream, RingtoneManager.TYPE_ALARM));
      // An asset name with no file behind it must be refused too.
      AudioItem missing = new AudioItem("missing.wav", "Missing", "", AudioType.ASSET);
      assertEquals(SetRingtoneService.ERROR, setSound(missing, RingtoneManager.TYPE_NOTIFICATION));
      // Neither refusal may reach the media store.
      assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
   }
}
