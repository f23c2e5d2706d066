package com.dalvitix.dev4.Igboaudiobible;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** The list rows of a playlist screen. */
public class PlaylistAdapter extends BaseAdapter {
   public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) { throw new UnsupportedOperationException(); }
   public void setPlaylist(Playlist playlist) { throw new UnsupportedOperationException(); }
   @Override public int getCount() { throw new UnsupportedOperationException(); }
   @Override public AudioItem getItem(int position) { throw new UnsupportedOperationException(); }
   @Override public long getItemId(int position) { return position; }
   @Override public View getView(int position, View convertView, ViewGroup parent) { throw new UnsupportedOperationException(); }
}
