package com.dalvitix.dev4.Igboaudiobible;

import android.app.Service;
import android.os.Binder;

/** Binder of a local service: hands the service itself to the bound client. */
public class LocalBinder extends Binder {
   public Service getService() { throw new UnsupportedOperationException(); }
}
