package com.dalvitix.dev4.Igboaudiobible;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the device's part for the tests: the media decoder (any data source lasts 10 seconds),
 * the system delivering started and bound services, and the user opening a section from Home.
 */
final class AppHost {
   private final Map<String, Service> services = new HashMap<String, Service>();
   final Application app = RuntimeEnvironment.getApplication();

   AppHost() {
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
      bindable(AudioService.class);
   }

   /** The running instance of a service, created the first time it is started or bound. */
   @SuppressWarnings("unchecked")
   <T extends Service> T service(Class<T> type) {
      Service service = services.get(type.getName());
      if (service == null) {
         service = Robolectric.buildService(type).create().get();
         services.put(type.getName(), service);
      }
      return (T) service;
   }

   private void bindable(Class<? extends Service> type) {
      shadowOf(app).setComponentNameAndServiceForBindService(
         new ComponentName(app, type), service(type).onBind(new Intent(app, type)));
   }

   /** Starts Home, taps the section of the given screen and starts the screen it opens. */
   <T extends Activity> ActivityController<T> open(Class<T> screen) {
      Home home = Robolectric.buildActivity(Home.class).setup().get();
      int position = home.sections.indexOf(screen.getName());
      ListView list = home.getListView();
      shadowOf(list).performItemClick(position);
      Intent intent = shadowOf(home).getNextStartedActivity();
      ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
      run();
      return controller;
   }

   /** Delivers every started service intent and runs the main looper until nothing is left. */
   void run() {
      for (int round = 0; round < 50; round++) {
         ShadowLooper.idleMainLooper();
         Intent intent = shadowOf(app).getNextStartedService();
         if (intent == null) {
            return;
         }
         deliver(intent);
      }
      throw new IllegalStateException("services keep starting each other");
   }

   private void deliver(Intent intent) {
      try {
         Class<? extends Service> type =
            Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
         Service service = service(type);
         if (service instanceof IntentService) {
            // Handled here on the test thread instead of the service's worker thread.
            ReflectionHelpers.callInstanceMethod(IntentService.class, service, "onHandleIntent",
               ReflectionHelpers.ClassParameter.from(Intent.class, intent));
         }
         else {
            service.onStartCommand(intent, 0, 1);
         }
      }
      catch (ClassNotFoundException e) {
         throw new IllegalStateException(e);
      }
   }
}
