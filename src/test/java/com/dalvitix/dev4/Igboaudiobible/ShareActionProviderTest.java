/*
 * Checks that ShareActionProvider records the chosen share target in its history file. The test
 * registers one text/plain handler, clicks the provider's view and picks the first popup item. It
 * then polls until a second ActivityChooserModel opened on the same file reads the record back.
 */
package com.dalvitix.dev4.Igboaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {
   /**
    * Reads the record count under historyLock, because the model fills historicalRecords off the
    * test thread.
    */
   private static int historySize(ActivityChooserModel model) {
      synchronized (model.historyLock) {
         return model.historicalRecords.size();
      }
   }

   @Test
   public void chosenTargetIsRecordedInTheHistoryFile() throws Exception {
      Activity activity = Robolectric.buildActivity(About26643.class).setup().get();
      Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
      ResolveInfo mail = new ResolveInfo();
      mail.nonLocalizedLabel = "Mail";
      mail.activityInfo = new ActivityInfo();
      mail.activityInfo.packageName = "mail";
      mail.activityInfo.name = "mail.Send";
      // With Mail as the only resolver for the intent, it is item 0 of the chooser popup.
      shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, mail);

      ShareActionProvider provider = new ShareActionProvider(activity);
      provider.setShareHistoryFileName("test_history.xml");
      provider.setShareIntent(share);
      provider.onCreateActionView().performClick();
      PopupMenu chooser = ShadowPopupMenu.getLatestPopupMenu();
      // Calls the popup's click listener directly, as if the user had tapped the first item.
      shadowOf(chooser).getOnMenuItemClickListener().onMenuItemClick(chooser.getMenu().getItem(0));
      ComponentName chosen = new ComponentName("mail", "mail.Send");
      assertEquals(chosen, shadowOf(activity).getNextStartedActivity().getComponent());

      // Written in the background; a model on the same file (named without ".xml") reads it back.
      ActivityChooserModel reread = null;
      // Polls up to 100 times at 50 ms, about 5 s: first until the file has bytes, then until the
      // reread model holds a record.
      for (int i = 0; i < 100 && (reread == null || historySize(reread) == 0); i++) {
         Thread.sleep(50);
         if (reread == null && activity.getFileStreamPath("test_history.xml").length() > 0) {
            // The model is opened by the name without ".xml".
            reread = ActivityChooserModel.getInstance(activity, "test_history");
         }
      }
      // Runs anything posted to the main looper before the final assertions.
      ShadowLooper.idleMainLooper();
      assertEquals(1, historySize(reread));
      assertEquals(chosen, ((ActivityTimeWeight) reread.historicalRecords.get(0)).activity);
   }
}
