/*
 * Robolectric tests of the About screen: the home menu item goes up to Home, and the web link
 * opens a view intent for its address string.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class About26643Test {
   @Test
   public void homeGoesUpToTheHomeScreen() {
      About26643 about = Robolectric.buildActivity(About26643.class).setup().get();
      // clickMenuItem returns true only when the screen handles the item; the up intent must
      // target Home with CLEAR_TOP set, and About must finish.
      assertTrue(shadowOf(about).clickMenuItem(android.R.id.home));
      Intent up = shadowOf(about).getNextStartedActivity();
      assertEquals(Home.class.getName(), up.getComponent().getClassName());
      assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
      assertTrue(about.isFinishing());
   }

   @Test
   public void linkOpensAViewIntent() {
      About26643 about = Robolectric.buildActivity(About26643.class).setup().get();
      // The started intent's data must equal the about_link_web string resource.
      about.findViewById(R.id.about_link_web).performClick();
      Intent view = shadowOf(about).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, view.getAction());
      assertEquals(about.getString(R.string.about_link_web), view.getDataString());
   }
}
