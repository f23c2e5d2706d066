/*
 * Starts the Home activity, checks that its list has one row per entry in its sections list, and
 * clicks the About row to confirm that it starts About26643.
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
public class HomeTest {
   @Test
   public void listsTheSectionsAndOpensTheChosenOne() {
      Home home = Robolectric.buildActivity(Home.class).setup().get();
      assertEquals(home.sections.size(), home.getListAdapter().getCount());
      assertTrue(home.sections.contains(Audio29050.class.getName()));
      assertTrue(home.sections.contains(About26643.class.getName()));
      // The row position comes from the sections list, so the test does not depend on section
      // order.
      int about = home.sections.indexOf(About26643.class.getName());
      assertEquals("About", home.getListAdapter().getItem(about).toString());
      shadowOf(home.getListView()).performItemClick(about);
      Intent started = shadowOf(home).getNextStartedActivity();
      // The click starts an activity whose class name is the one stored in sections.
      assertEquals(About26643.class.getName(), started.getComponent().getClassName());
   }
}
