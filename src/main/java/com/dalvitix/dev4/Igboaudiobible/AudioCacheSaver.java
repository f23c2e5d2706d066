/*
 * Runs on the IntentService worker thread. The map arrives through the Parcel path, is turned into
 * JSON by toJSON and overwrites the private file's previous content. The result word is appended
 * to a fixed action prefix.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileOutputStream;

/**
 * Writes the audio cache map of EXTRA_AUDIO_CACHE as JSON to EXTRA_FILENAME in the app's files,
 * then broadcasts SAVED, or ERROR, with the file name.
 */
public class AudioCacheSaver extends IntentService {
   public AudioCacheSaver() {
      super("AudioCacheSaver");
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
      AudioCacheMap cache = intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
      // Stays ERROR if either extra is missing or any step throws.
      String result = "ERROR";
      if (fileName != null && cache != null) {
         try {
            FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE);
            try {
               out.write(cache.toJSON().toString().getBytes("UTF-8"));
            } finally {
               // The stream is closed even when the write fails. A failing close also skips SAVED.
               out.close();
            }
            result = "SAVED";
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      Intent broadcast = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCacheSaver.broadcast." + result);
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      // The file name is echoed back in both outcomes, null included.
      broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
      sendBroadcast(broadcast);
   }
}
