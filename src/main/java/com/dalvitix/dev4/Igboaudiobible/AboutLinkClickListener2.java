/*
 * Click handler that passes its fixed link string to the owning About26643 screen's openLink on
 * every click.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.view.View;

final class AboutLinkClickListener2 implements View.OnClickListener {
  AboutLinkClickListener2(final About26643 owner, final String ll) {
    about = owner;
    link = ll;
  }

  @Override
  public final void onClick(final View v) {
    about.openLink(link);
  }

  final About26643 about;
  final String link;
}
