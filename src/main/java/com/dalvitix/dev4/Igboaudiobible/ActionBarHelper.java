package com.dalvitix.dev4.Igboaudiobible;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/** Action-bar set-up shared by the screens: home-as-up, title, colours and the common menu. */
public final class ActionBarHelper {
   public static int getThemeId(Context context) { throw new UnsupportedOperationException(); }
   public static void setupActionBar(ActionBar bar, boolean showTitle, boolean homeAsUp) { throw new UnsupportedOperationException(); }
   public static void applyTheme(Activity activity, ActionBar bar, int themeId) { throw new UnsupportedOperationException(); }
   public static void updateActionBar(ActionBar bar, int themeId) { throw new UnsupportedOperationException(); }
   public static String getTitle(Context context, int themeId) { throw new UnsupportedOperationException(); }
   public static void inflateCommonMenu(MenuInflater inflater, Menu menu) { throw new UnsupportedOperationException(); }
   public static boolean handleMenuItem(Activity activity, MenuItem item) { throw new UnsupportedOperationException(); }
   public static String getParentActivityName(Activity activity) { throw new UnsupportedOperationException(); }
}
