/*
 * Receives a value picked from a ValueMenu, closes that menu and hands the value to the Setting it
 * was built for. A null value throws before the menu is touched, and anchorView is stored but not
 * read here.
 */
package app.camera.ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class PopupValueListener implements ValueMenu.ValueListener {
  public final Setting setting;
  public final View anchorView;
  public final ValueMenu menu;

  @Override public void onValueSelected(Object value) {
    if (value == null) {
      Intrinsics.checkNotNullParameter(value, "value");
      throw null;
    }

    this.menu.dismiss();
    this.setting.setValue(value);
  }

  public PopupValueListener(ValueMenu menu, View anchorView, Setting setting) {
    this.menu = menu;
    this.anchorView = anchorView;
    this.setting = setting;
  }
}
