package app.glide;

import android.view.DisplayCutout;
import android.view.View;

import i.q.b.l;

public final class CutoutPaddingApplier extends i.q.c.i_2 implements l {
  public final View view;

  /**
   * Takes its argument as a DisplayCutout, so anything else throws; the result is always i.l.a.
   */
  @Override public Object b(Object value) {
    this.applyCutoutPadding((DisplayCutout) value);

    return i.l.a;
  }

  public final void applyCutoutPadding(DisplayCutout cutout) {
    if (cutout == null) {
      i.q.c.h_2.a("cutout");
      throw null;
    }

    // All four paddings are replaced by the safe insets, which drops any padding set before.
    this.view.setPadding(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(),
        cutout.getSafeInsetBottom());
  }

  public CutoutPaddingApplier(View view) {
    super(1);
    this.view = view;
  }
}
