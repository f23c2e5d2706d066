/*
 * Copies an audio item from the app's assets or its URL into the shared folder for one sound type.
 * It then registers the copy with the media store and makes it the system default of that type.
 * onHandleIntent reads the extras and picks the outcome, setSound does the storage work on one of
 * two paths by platform level, and copy moves the bytes. Each call that returns normally sends one
 * broadcast, RINGTONE_SET or ERROR.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies a track to the shared ringtones, notifications or alarms folder, registers it with the
 * media store and makes it the default sound of that type; then broadcasts RINGTONE_SET, or ERROR.
 */
public class SetRingtoneService extends IntentService {
   static final String PREFIX = "com.dalvitix.dev4.Igboaudiobible.SetRingtoneService.";
   static final String AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
   static final String AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
   static final String RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
   static final String RINGTONE_SET = PREFIX + "RINGTONE_SET";
   static final String ERROR = PREFIX + "ERROR";

   public SetRingtoneService() {
      super("SetRingtoneService");
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      // Starts as ERROR, so a null intent, a missing item, a live stream or a caught failure all
      // report it; only a setSound that returns changes it.
      String result = ERROR;
      AudioItem item = intent == null ? null : (AudioItem) intent.getParcelableExtra(AUDIO_ITEM);
      // A live stream has no file to copy
      if (item != null && ! item.getTrackType().isLiveStream()) {
         try {
            setSound(item, intent.getStringExtra(AUDIO_FOLDER),
               intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE));
            result = RINGTONE_SET;
         }
         catch (IOException | SecurityException e) {
            // Only these two exceptions become ERROR; any other leaves the method before the
            // broadcast is sent.
            Log.w("SetRingtoneService", "Unable to set " + item.getUri(), e);
         }
      }
      Intent broadcast = new Intent(result);
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      sendBroadcast(broadcast);
   }

   private void setSound(AudioItem item, String folder, int type) throws IOException {
      String uri = item.getUri();
      // The name is the text after the last slash, so "a/b/song.mp3" gives "song.mp3"; with no
      // slash lastIndexOf is -1, so the whole uri is kept.
      String name = uri.substring(uri.lastIndexOf('/') + 1);
      // Notification and alarm types get their own folders and any other value falls to ringtones,
      // though the flags below are true only on an exact type match.
      String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS :
         type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
      String mimeType = URLConnection.guessContentTypeFromName(name);

      ContentValues values = new ContentValues();
      values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
      values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
      values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType == null ? "audio/mpeg" : mimeType);
      values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
      values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
      values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
      values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

      // Opened before the try so the finally closes it on both storage paths, including when the
      // media store refuses the row.
      InputStream in = item.isAsset() ? getAssets().open(AudioService.assetPath(folder, uri)) :
         new URL(uri).openStream();
      ContentResolver resolver = getContentResolver();
      Uri sound;
      try {
         // From level 29 the row is inserted first, and the bytes are written through the stream
         // the media store returns for it.
         if (Build.VERSION.SDK_INT >= 29) {
            // Shared storage is written through the media store
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            sound = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (sound == null) {
               throw new IOException("The media store refused " + name);
            }
            copy(in, resolver.openOutputStream(sound));
         }
         else {
            // Before level 29 the file is written first and only then indexed by its absolute path
            // in DATA.
            File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
            file.getParentFile().mkdirs();
            copy(in, new FileOutputStream(file));
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            sound = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            if (sound == null) {
               throw new IOException("The media store refused " + name);
            }
         }
      }
      finally {
         in.close();
      }
      // Both branches throw before this line on a null uri; a SecurityException from this
      // system-settings write is caught in onHandleIntent and reported as ERROR.
      RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
   }

   /**
    * Copies until read returns no more bytes and always closes out; in is left for the caller to
    * close.
    */
   private static void copy(InputStream in, OutputStream out) throws IOException {
      try {
         byte[] buffer = new byte[8192];
         int count;
         while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
         }
      }
      finally {
         out.close();
      }
   }
}
