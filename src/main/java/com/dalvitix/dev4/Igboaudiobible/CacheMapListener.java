package com.dalvitix.dev4.Igboaudiobible;

/** Broadcasts each state change of a cache map loaded from a file as STATUS_CHANGE. */
final class CacheMapListener implements CacheListener {
   private final AudioCacheService.AudioCacheLoaderReceiver receiver;

   CacheMapListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
      this.receiver = receiver;
   }

   @Override
   public void onStateChanged(String audioURI, CacheState state) {
      receiver.service.broadcastStatus(audioURI, state);
   }
}
