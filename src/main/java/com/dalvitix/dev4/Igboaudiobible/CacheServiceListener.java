package com.dalvitix.dev4.Igboaudiobible;

/** Broadcasts each state change of the service's first cache map as STATUS_CHANGE. */
final class CacheServiceListener implements CacheListener {
   private final AudioCacheService service;

   CacheServiceListener(AudioCacheService service) {
      this.service = service;
   }

   @Override
   public void onStateChanged(String audioURI, CacheState state) {
      service.broadcastStatus(audioURI, state);
   }
}
