/*
 * Click listener that holds one link string, fixed at construction, and passes it to the
 * About26643 screen's openLink each time the view is tapped.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

final class AboutLinkClickListener4
    implements android.view.View.OnClickListener
{

    final About26643 about;
    final String link;

    AboutLinkClickListener4(About26643 about26643, String s)
    {
        about = about26643;
        link = s;
    }

    @Override
    public final void onClick(View view)
    {
        about.openLink(link);
    }
}
