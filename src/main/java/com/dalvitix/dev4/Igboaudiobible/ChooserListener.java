package com.dalvitix.dev4.Igboaudiobible;

/**
 * Listener for the event of selecting a share target. ShareActionProvider registers its history
 * observer on the model only while one is set.
 */
interface ChooserListener {
}
