/*
 * Decides once whether an activity should use home-as-up and caches the answer for every later
 * call.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.app.Activity;

public final class HomeAsUpPolicy
{
  private boolean homeAsUpResolved;
  private boolean useHomeAsUp;

  public final boolean shouldUseHomeAsUp(Activity paramActivity, String paramString)
  {
    // After the first call the cached answer is returned, even for another activity or string.
    if (!this.homeAsUpResolved)
    {
      String str = "shouldUseHomeAsUp called from " + paramActivity;
      // The result is true unless the string is exactly "none"; with "none" it is true only when
      // the activity has a parent activity name. A null string yields true.
      this.useHomeAsUp = (!"none".equals(paramString)) || (ActionBarHelper.getParentActivityName(paramActivity) != null);
      this.homeAsUpResolved = true;
    }
    return this.useHomeAsUp;
  }
}
