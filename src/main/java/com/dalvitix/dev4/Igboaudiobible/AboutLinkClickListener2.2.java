/*
 * Click listener that opens the link text it was built with through About26643.openLink on each
 * click.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

final class AboutLinkClickListener2 implements View.OnClickListener {

	@Override
	public final void onClick(View view) {
		about.openLink(text);
	}

	final String text;
	final About26643 about;

	AboutLinkClickListener2(About26643 about1, String s) {
		about = about1;
		text = s;
	}
}
