package com.dalvitix.dev4.Igboaudiobible;

/** One entry of the audio cache: the file of an audio URI, its state and whether the file is whole. */
public class CacheItem {
   private static final CacheItem EMPTY = new CacheItem();

   String filePath = "";
   CacheState state = CacheState.NONE;
   int progress;
   boolean complete;

   /** The entry of a URI that the cache does not hold. */
   public static CacheItem empty() {
      return EMPTY;
   }

   public CacheState getState() {
      return state;
   }

   public boolean isComplete() {
      return complete;
   }
}
