/*
 * Click listener that hands the URL string captured at construction to the About activity's
 * openLink when the view is tapped.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

final class AboutLinkClickListener3
  implements View.OnClickListener
{
  final About26643 about;
  final String link;

  AboutLinkClickListener3(About26643 about, String link)
  {
    this.about = about;
    this.link = link;
  }

  @Override
  public final void onClick(View view)
  {
    this.about.openLink(this.link);
  }
}
