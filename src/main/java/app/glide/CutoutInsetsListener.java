/*
 * Forwards each window-insets pass to CutoutPaddingApplier, so the view is padded by the display
 * cutout's safe insets. Insets with no cutout leave the current padding as it is. The insets are
 * returned unchanged in both cases, and null insets throw.
 */
package app.glide;

import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import kotlin.jvm.internal.Intrinsics;

public final class CutoutInsetsListener implements View.OnApplyWindowInsetsListener {
  public final CutoutPaddingApplier applier;

  @Override public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
    Intrinsics.checkNotNullParameter(insets, "insets");

    DisplayCutout cutout = insets.getDisplayCutout();

    if (cutout != null) {
      Intrinsics.checkNotNullExpressionValue(cutout, "it");
      applier.applyCutoutPadding(cutout);
    }
    return insets;
  }

  public CutoutInsetsListener(CutoutPaddingApplier applier) {
    this.applier = applier;
  }
}
