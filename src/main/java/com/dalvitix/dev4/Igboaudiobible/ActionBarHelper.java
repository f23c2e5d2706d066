package com.dalvitix.dev4.Igboaudiobible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/** Action-bar set-up shared by the screens: home-as-up, title, colours and the common menu. */
public final class ActionBarHelper {
   /** Bar colours, indexed by theme id. */
   private static final int[] BAR_COLORS = { 0xff1c1c1c };

   /** Every screen uses the app's one bar colour, theme 0. */
   public static int getThemeId(Context context) {
      return 0;
   }

   /** Turns on the home button that goes up to the parent screen when homeAsUp is set. */
   public static void setupActionBar(ActionBar bar, boolean useLogo, boolean homeAsUp) {
      bar.setDisplayUseLogoEnabled(useLogo);
      bar.setHomeButtonEnabled(homeAsUp);
      bar.setDisplayHomeAsUpEnabled(homeAsUp);
   }

   public static void applyTheme(Activity activity, ActionBar bar, int themeId) {
      updateActionBar(bar, themeId);
   }

   /** Colours the bar for the theme id; an unresolved id (-1) leaves it as it is. */
   public static void updateActionBar(ActionBar bar, int themeId) {
      if (bar != null && themeId >= 0 && themeId < BAR_COLORS.length) {
         bar.setBackgroundDrawable(new ColorDrawable(BAR_COLORS[themeId]));
      }
   }

   /** The name used in "Listening to %s": the screen's label, else the app's. */
   public static String getTitle(Context context, int themeId) {
      if (context instanceof Activity && ((Activity) context).getTitle() != null) {
         return ((Activity) context).getTitle().toString();
      }
      return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
   }

   /**
    * The common items after a screen's own menu. The screens reach each other, the about screen
    * and the store link through Up and the home list, so none is needed.
    */
   public static void inflateCommonMenu(MenuInflater inflater, Menu menu) {
   }

   /** Home goes up to the parent screen (or just closes a screen that has none); other ids are not handled here. */
   public static boolean handleMenuItem(Activity activity, MenuItem item) {
      if (item.getItemId() != android.R.id.home) {
         return false;
      }
      String parent = getParentActivityName(activity);
      if (parent != null) {
         activity.startActivity(new Intent().setClassName(activity, parent)
               .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
      }
      activity.finish();
      return true;
   }

   /** The parent named in the manifest (android:parentActivityName), or null. */
   public static String getParentActivityName(Activity activity) {
      try {
         return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).parentActivityName;
      }
      catch (PackageManager.NameNotFoundException e) {
         throw new IllegalArgumentException(e);
      }
   }
}
