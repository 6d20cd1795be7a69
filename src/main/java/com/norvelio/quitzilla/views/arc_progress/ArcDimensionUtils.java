/*
 * Converts dp and sp to pixels from the display metrics; dpToPx adds 0.5 so a later truncation
 * rounds, e.g. 10 dp at density 2 gives 20.5.
 */
package com.norvelio.quitzilla.views.arc_progress;

import android.content.res.Resources;

public abstract class ArcDimensionUtils {

  public static float dpToPx(Resources resources, float dp) {
    return dp * resources.getDisplayMetrics().density + 0.5f;
  }

  public static float spToPx(Resources resources, float sp) {
    return  sp * resources.getDisplayMetrics().scaledDensity;
  }
}
