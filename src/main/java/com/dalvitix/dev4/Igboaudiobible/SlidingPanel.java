/*
 * A LinearLayout that, when inflated with attributes, reads an animation duration from its styled
 * attributes and loads a fade animation; it starts closed.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

    private Animation	animation			                = null;
    Animation.AnimationListener	animationListener	= new AnimationListenerImpl( this );

    private int				animationDuration	= 300;
    private boolean		isOpen				= false;	// the state of the menu system 'when the app launches',

    /**
     * The only constructor takes an AttributeSet, which matches inflation from layout XML.
     */
    public SlidingPanel ( Context context , AttributeSet attrs ) {
        super( context , attrs );

        // retrieve the user defined animation speed, using a defult of 300
        // milliseconds
        TypedArray attributes = context.obtainStyledAttributes( attrs ,
                R.styleable.SlidingPanel , 0 , 0 );
        // Index 0 is the first attribute of the SlidingPanel styleable; when it is unset, 300 ms
        // is kept.
        this.animationDuration = attributes.getInt(
                0 , 300 );
        // The TypedArray must be recycled once it has been read.
        attributes.recycle();
        this.animation = AnimationUtils.loadAnimation( context , R.anim.fade );

        String text = "SlidingPanel construct isOpen: " + isOpen;
    }

}
