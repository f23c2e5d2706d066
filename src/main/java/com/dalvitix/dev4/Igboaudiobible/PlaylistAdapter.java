/*
 * Adapts a Playlist to a ListView. The count and items come from the playlist, the id is the
 * position, and recycled rows are filled again. setPlaylist swaps the source and refreshes the
 * list. A null playlist shows no rows.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The list rows of a playlist screen: the screen's row layout, with the track title in
 * {@code @id/row_title} (bold for the current track) and its description in
 * {@code @id/row_description}.
 */
public class PlaylistAdapter extends BaseAdapter {
   private final LayoutInflater inflater;
   private final int rowLayoutId;
   private Playlist playlist;

   public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
      inflater = LayoutInflater.from(context);
      this.playlist = playlist;
      this.rowLayoutId = rowLayoutId;
   }

   public void setPlaylist(Playlist playlist) {
      this.playlist = playlist;
      notifyDataSetChanged();
   }

   /**
    * Returning zero rows for a null playlist keeps getItem and getView from reaching it.
    */
   @Override public int getCount() { return playlist == null ? 0 : playlist.size(); }
   @Override public AudioItem getItem(int position) { return playlist.getItem(position); }
   /**
    * The position is also the playlist index that isCurrentIndex compares against.
    */
   @Override public long getItemId(int position) { return position; }

   @Override public View getView(int position, View convertView, ViewGroup parent) {
      // Passing false inflates with the parent's layout params without attaching the row, which
      // the ListView adds itself.
      View row = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
      AudioItem item = getItem(position);
      TextView title = (TextView) row.findViewById(R.id.row_title);
      title.setText(item.getTitle());
      // The typeface is set on every call because a recycled row may still be bold from an earlier
      // current track.
      title.setTypeface(playlist.isCurrentIndex(position) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
      ((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
      return row;
   }
}
