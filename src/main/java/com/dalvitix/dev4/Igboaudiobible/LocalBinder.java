package com.dalvitix.dev4.Igboaudiobible;

import android.app.Service;
import android.os.Binder;

/** Binder of a local service: hands the service itself to the bound client. */
public class LocalBinder extends Binder {
   private final Service service;

   public LocalBinder(Service service) { this.service = service; }

   public Service getService() { return service; }
}
