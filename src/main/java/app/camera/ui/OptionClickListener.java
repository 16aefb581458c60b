package app.camera.ui;

import android.view.View;

import kotlin.Pair;

public final class OptionClickListener implements View.OnClickListener {
  public final Pair option;
  public final ValueMenu.ValueMenuAdapter popup;

  /**
   * Picks the option's second value; clicks are dropped while the menu has no listener.
   */
  @Override public final void onClick(View view) {
    ValueMenu.ValueListener listener = this.popup.getListener();

    if (listener != null) {
      listener.onValueSelected(this.option.getSecond());
    }
  }

  public OptionClickListener(ValueMenu.ValueMenuAdapter popup, Pair option) {
    this.popup = popup;
    this.option = option;
  }
}
