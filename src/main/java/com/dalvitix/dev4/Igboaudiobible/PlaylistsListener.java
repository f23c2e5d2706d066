/*
 * Callback that receives two raw lists, a list collection and its index data.
 */
package com.dalvitix.dev4.Igboaudiobible;

import java.util.List;

public interface PlaylistsListener {
	
	void onListsUpdated(List listCollection, List indexData);
	
}
