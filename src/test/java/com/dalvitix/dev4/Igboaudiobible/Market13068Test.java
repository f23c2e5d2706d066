package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Market13068Test {
   /**
    * A new Home activity is built for each test and hosts the intents Market13068 starts.
    */
   private final Home home = Robolectric.buildActivity(Home.class).setup().get();

   /**
    * The store flags are static, so each test resets them to keep the next test on the default
    * link.
    */
   @After
   public void noStore() {
      StoreLauncher.setStoreFlags(false, false);
   }

   /**
    * runIntent must start an ACTION_VIEW activity; the link is returned for comparison.
    */
   private String openedLink() {
      new Market13068().runIntent(home);
      Intent view = shadowOf(home).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, view.getAction());
      return view.getDataString();
   }

   @Test
   public void homeMarketEntryOpensThePlayStore() {
      // The market entry is the last row of Home's list.
      shadowOf(home.getListView()).performItemClick(home.getListAdapter().getCount() - 1);
      Intent view = shadowOf(home).getNextStartedActivity();
      assertEquals("market://details?id=com.dalvitix.dev4.Igboaudiobible", view.getDataString());
   }

   @Test
   public void webAddressWhenNoAppOpensTheStoreLink() {
      // With activity checking on, starting an intent that nothing resolves throws. Only the web
      // link gets a resolver below, so the market link fails and the web link is opened.
      shadowOf(home.getApplication()).checkActivities(true);
      Intent web = new Intent(Intent.ACTION_VIEW,
            Uri.parse("http://play.google.com/store/apps/details?id=com.dalvitix.dev4.Igboaudiobible"));
      ResolveInfo browser = new ResolveInfo();
      browser.activityInfo = new ActivityInfo();
      browser.activityInfo.packageName = "browser";
      browser.activityInfo.name = "browser.View";
      shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, browser);
      assertEquals(web.getDataString(), openedLink());
   }

   @Test
   public void amazonAndSamsungStoreLinks() {
      StoreLauncher.setStoreFlags(true, false);
      assertEquals("amzn://apps/android?p=com.dalvitix.dev4.Igboaudiobible", openedLink());
      // toAmazonAppId maps a developer?id= path to android?s=<id>&showAll=1, and returns an empty
      // string for a path it does not map.
      assertEquals("android?s=someone&showAll=1", StoreLauncher.toAmazonAppId("developer?id=someone"));
      assertEquals("", StoreLauncher.toAmazonAppId("collection/featured"));
      StoreLauncher.setStoreFlags(false, true);
      assertEquals("samsungapps://ProductDetail/com.dalvitix.dev4.Igboaudiobible", openedLink());
   }
}
