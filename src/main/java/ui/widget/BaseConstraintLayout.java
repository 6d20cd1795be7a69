/*
 * Abstract ConstraintLayout base that passes null for both the context and the attribute set, with
 * a static initialized flag shared by all instances.
 */
package ui.widget;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.d0_2;

public abstract class BaseConstraintLayout extends ConstraintLayout implements d0_2 {
  public static boolean initialized;
  
  protected BaseConstraintLayout() {
    super(null, null);
  }
}
