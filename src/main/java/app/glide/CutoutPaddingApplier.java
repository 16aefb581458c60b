/*
 * Pads a view by the safe insets of a display cutout, one inset per side. It can be called
 * directly, as CutoutInsetsListener does, or as a one-argument Kotlin function through invoke.
 */
package app.glide;

import android.view.DisplayCutout;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CutoutPaddingApplier extends Lambda<Unit> implements Function1<DisplayCutout, Unit> {
  public final View view;

  /**
   * Takes its argument as a DisplayCutout, so anything else throws; the result is always Unit.
   */
  @Override public Unit invoke(DisplayCutout value) {
    this.applyCutoutPadding(value);

    return Unit.INSTANCE;
  }

  public final void applyCutoutPadding(DisplayCutout cutout) {
    if (cutout == null) {
      Intrinsics.checkNotNullParameter(cutout, "cutout");
      throw null;
    }

    this.view.setPadding(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(),
        cutout.getSafeInsetBottom());
  }

  public CutoutPaddingApplier(View view) {
    // The 1 is the function's arity, matching the single DisplayCutout parameter.
    super(1);
    this.view = view;
  }
}
