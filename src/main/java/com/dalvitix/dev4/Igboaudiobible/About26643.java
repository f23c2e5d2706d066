/*
 * Shows the about screen and wires four link views, each to its own click listener built from this
 * activity and a link string from resources; openLink turns any such link into a view intent.
 * onCreate sets the layout, attaches the listeners, then sets up analytics, the action bar, the
 * tracker and the theme. The callbacks from onStart to onDestroy each call super first and then
 * pass the event to ActivityTracker, while onStart and onStop also bracket Analytics.start and
 * Analytics.stop.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

// About activity: the app's name, a line about it and four links
public class About26643 extends SherlockActivity {

   /**
    * Static, so every instance shares one policy; onCreate asks it whether the bar shows the Up
    * button.
    */
   private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();

   /** -1 until onCreate looks it up from ActionBarHelper. */
   private int themeId = -1;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The layout must be in place before the findViewById calls below, or they return null and
      // setting a listener throws.
      setContentView(R.layout.about);

      // Each link view opens its own link
      findViewById(R.id.about_link_rate).setOnClickListener(
         new AboutLinkClickListener(this, getString(R.string.about_link_rate)));
      findViewById(R.id.about_link_web).setOnClickListener(
         new AboutLinkClickListener2(this, getString(R.string.about_link_web)));
      findViewById(R.id.about_link_more).setOnClickListener(
         new AboutLinkClickListener3(this, getString(R.string.about_link_more)));
      findViewById(R.id.about_link_email).setOnClickListener(
         new AboutLinkClickListener4(this, getString(R.string.about_link_email)));

      Analytics.init(this);

      // Set the action bar looks
      if (themeId == -1) {
         // Resolved here so onStart can pass the same id; updateActionBar leaves the bar alone for
         // an id it cannot index.
         themeId = ActionBarHelper.getThemeId(this);
      }
      ActionBar actionBar = getSupportActionBar();
      // With no action bar the set-up is skipped; onStart still passes the null bar, which
      // updateActionBar ignores.
      if (actionBar != null) {
         ActionBarHelper.setupActionBar(actionBar, false,
            homeAsUpPolicy.shouldUseHomeAsUp(this, "list"));
         ActionBarHelper.applyTheme(this, actionBar, themeId);
      }

      ActivityTracker.onCreate(this);

      ThemeApplier.apply(this);
   }

   /** Views the link; a link that no app can open only shows a message. */
   void openLink(String link) {
      try {
         // Uri.parse does not check the link, so a link with no handling app surfaces only as the
         // exception below.
         startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
      }
      catch (ActivityNotFoundException e) {
         Toast.makeText(this, R.string.unable_to_open_link, Toast.LENGTH_SHORT).show();
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      ActionBarHelper.inflateCommonMenu(getSupportMenuInflater(), menu);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // handleMenuItem answers true only for the home item, so every other item reaches super.
      return ActionBarHelper.handleMenuItem(this, item) ||
         super.onOptionsItemSelected(item);
   }

   @Override
   public void onBackPressed() {
      // The tracker is notified before super, which may finish the activity.
      ActivityTracker.onBackPressed(this);
      super.onBackPressed();
   }

   @Override
   protected void onStart() {
      super.onStart();
      ActivityTracker.onStart(this);
      // The bar colour is applied again on each start, not only in onCreate.
      ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
      Analytics.start(this, "About");
   }

   @Override
   protected void onResume() {
      super.onResume();
      ActivityTracker.onResume(this);
   }

   @Override
   protected void onPause() {
      super.onPause();
      ActivityTracker.onPause(this);
   }

   @Override
   protected void onStop() {
      super.onStop();
      ActivityTracker.onStop(this);
      Analytics.stop(this);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      ActivityTracker.onDestroy(this);
   }
}
