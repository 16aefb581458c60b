package app.camera.ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class PopupValueListener implements ValueMenu.ValueListener {
  public final Setting option;
  public final View anchorView;
  public final ValueMenu dialog;

  @Override public void onValueSelected(Object value) {
    if (value == null) {
      Intrinsics.checkNotNullParameter(value, "value");
      throw null;
    }

    // The menu is dismissed before the setting changes, so setValue runs after the popup closes.
    this.dialog.dismiss();
    this.option.setValue(value);
  }

  public PopupValueListener(ValueMenu dialog, View anchorView, Setting option) {
    this.dialog = dialog;
    this.anchorView = anchorView;
    this.option = option;
  }
}
