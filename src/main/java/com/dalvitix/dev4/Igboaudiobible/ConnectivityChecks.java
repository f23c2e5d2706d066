package com.dalvitix.dev4.Igboaudiobible;

public final class ConnectivityChecks {
   /** Storage that holds the cache can be read. */
   public static boolean isStorageAvailable() { throw new UnsupportedOperationException(); }
   /** Downloads can run. */
   public static boolean isNetworkAvailable() { throw new UnsupportedOperationException(); }
}
