package com.dalvitix.dev4.Igboaudiobible;

import android.app.Service;

/** The binder the app's services return from onBind. */
public class ServiceBinder extends LocalBinder {
   public ServiceBinder(Service service) { super(service); }
}
