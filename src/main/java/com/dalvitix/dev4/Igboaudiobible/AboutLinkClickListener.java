package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

/** Passes its link text to the about screen when clicked. */
final class AboutLinkClickListener implements View.OnClickListener {
    final About26643 about;
    final String text;

    AboutLinkClickListener(About26643 about, String text) {
        this.about = about;
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is ignored; the text set at construction picks the link, so each link
        // needs its own listener.
        about.openLink(text);
    }
}
