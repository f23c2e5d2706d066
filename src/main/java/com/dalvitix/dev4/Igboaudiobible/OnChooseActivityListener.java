package com.dalvitix.dev4.Igboaudiobible;

/**
 * Told by ActivityChooserModel before a chosen activity is launched. Returning true consumes the
 * choice: no intent is returned and no history is recorded.
 */
interface OnChooseActivityListener {
    boolean onChooseActivity();
}
