/*
 * Builds the start list from this package's activities whose manifest parent is this class,
 * appending the store entry last. Class names and labels are kept in two lists with matching
 * positions. A click opens the class name at the clicked position, except the store entry, which
 * runs through Market13068.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's start: lists the sections, the screens whose parent is this activity in the
 * manifest, and opens the chosen one.
 */
public class Home extends ListActivity {
   /**
    * Position i here matches row i of the adapter's labels, so both lists must always be added to
    * together.
    */
   final List<String> sections = new ArrayList<String>();

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      List<CharSequence> labels = new ArrayList<CharSequence>();
      try {
         PackageManager pm = getPackageManager();
         for (ActivityInfo info : pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // This compares against getClass().getName(), so a subclass would list the screens
            // whose parent is the subclass.
            if (getClass().getName().equals(info.parentActivityName)) {
               sections.add(info.name);
               labels.add(info.loadLabel(pm));
            }
         }
      }
      catch (PackageManager.NameNotFoundException e) {
         // The app looks up its own package, so a miss becomes an unchecked crash rather than an
         // empty list.
         throw new IllegalStateException(e);
      }
      // The store link ends the list.
      sections.add(Market13068.class.getName());
      labels.add(getString(R.string.Market13068_label));
      setListAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, labels));
   }

   @Override
   protected void onListItemClick(ListView list, View view, int position, long id) {
      // This matches on the class name rather than the last position.
      if (Market13068.class.getName().equals(sections.get(position))) {
         new Market13068().runIntent(this);
         return;
      }
      startActivity(new Intent().setClassName(this, sections.get(position)));
   }
}
