package com.dalvitix.dev4.Igboaudiobible;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Reads the audio cache map kept in EXTRA_FILENAME of the app's files (an empty map when there is
 * no such file yet), then broadcasts LOADED with the map in EXTRA_AUDIO_CACHE, or ERROR, with the
 * file name.
 */
public class AudioCacheLoader extends IntentService {
   public AudioCacheLoader() {
      super("AudioCacheLoader");
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
      Intent broadcast = new Intent("com.dalvitix.dev4.Igboaudiobible.AudioCacheLoader.broadcast.ERROR");
      if (fileName != null) {
         try {
            AudioCacheMap cache = new AudioCacheMap();
            if (new File(getFilesDir(), fileName).exists()) {
               ByteArrayOutputStream bytes = new ByteArrayOutputStream();
               FileInputStream in = openFileInput(fileName);
               try {
                  byte[] buffer = new byte[8192];
                  for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
               } finally {
                  in.close();
               }
               cache = AudioCacheMap.fromJSON(new JSONObject(bytes.toString("UTF-8")));
            }
            broadcast.setAction("com.dalvitix.dev4.Igboaudiobible.AudioCacheLoader.broadcast.LOADED");
            broadcast.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, cache);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
      sendBroadcast(broadcast);
   }
}
