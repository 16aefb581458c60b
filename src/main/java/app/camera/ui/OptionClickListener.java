package app.camera.ui;

import android.view.View;

public final class OptionClickListener implements View.OnClickListener {
  public final i.f_2 option;
  public final ValueMenu.ValueMenuAdapter popup;

  /**
   * Picks the option's f value; clicks are dropped while the menu has no listener.
   */
  @Override public final void onClick(View view) {
    ValueMenu.ValueListener listener = this.popup.listener;

    if (listener != null) {
      listener.onValueSelected(this.option.f);
    }
  }

  public OptionClickListener(ValueMenu.ValueMenuAdapter popup, i.f_2 option) {
    this.popup = popup;
    this.option = option;
  }
}
