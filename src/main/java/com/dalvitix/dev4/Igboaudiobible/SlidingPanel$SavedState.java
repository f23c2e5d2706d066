/*
 * Saved view state that holds one int, written after the superclass state and read back in the
 * same order.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
    public static final Parcelable.Creator	CREATOR	= new SavedStateCreator();

    int	value;

    private SlidingPanel$SavedState ( Parcel in ) {
        super( in );
        this.value = in.readInt();
    }

    /**
     * Delegates to the private constructor; the byte argument is ignored.
     */
    SlidingPanel$SavedState ( Parcel in , byte unused ) {
        this( in );
    }

    @Override
    public void writeToParcel ( Parcel out , int flags ) {
        super.writeToParcel( out , flags );
        out.writeInt( this.value );
    }
}
