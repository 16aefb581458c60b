package app.camera.ui;

import android.view.View;

import kotlin.Pair;

public final class OptionClickListener implements View.OnClickListener {
  public final Pair option;
  public final ValueMenu.ValueMenuAdapter adapter;

  /**
   * Picks the option's second value; clicks are dropped while the menu has no listener.
   */
  @Override public final void onClick(View view) {
    ValueMenu.ValueListener listener = this.adapter.getListener();

    if (listener != null) {
      listener.onValueSelected(this.option.getSecond());
    }
  }

  public OptionClickListener(ValueMenu.ValueMenuAdapter adapter, Pair option) {
    this.adapter = adapter;
    this.option = option;
  }
}
