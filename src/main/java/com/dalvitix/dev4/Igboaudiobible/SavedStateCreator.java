/*
 * Acts as the Parcelable.Creator for SlidingPanel$SavedState, which turns a parcel back into one
 * state object or creates an empty typed array of them.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds a SlidingPanel$SavedState from a parcel. */
final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return new SlidingPanel$SavedState(in, (byte) 0);
    }

    @Override
    public Object[] newArray(int size) {
        // Each slot starts out null.
        return new SlidingPanel$SavedState[size];
    }
}
