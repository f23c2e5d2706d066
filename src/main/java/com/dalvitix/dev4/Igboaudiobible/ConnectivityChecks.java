package com.dalvitix.dev4.Igboaudiobible;

import android.os.Environment;

/** Gates of the audio cache, which lives on external storage. */
public final class ConnectivityChecks {
   /** Storage that holds the cache can be read. */
   public static boolean isStorageAvailable() {
      String state = Environment.getExternalStorageState();
      return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
   }
   /** Downloads can run: the storage that holds the cache can be written. */
   public static boolean isNetworkAvailable() {
      return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
   }
}
