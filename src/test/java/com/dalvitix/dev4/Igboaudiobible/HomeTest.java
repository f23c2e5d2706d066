package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
   @Test
   public void listsSections() {
      Home home = Robolectric.buildActivity(Home.class).setup().get();
      int count = home.getListAdapter().getCount();
      for (int i = 0; i < count; i++) System.out.println(home.getListAdapter().getItem(i) + " " + home.sections.get(i));
      assertEquals(home.sections.size(), count);
   }
}
