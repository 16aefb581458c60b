package app.camera.ui;

import android.view.View;

public final class SettingSelectHandler implements SettingsMenu.SettingSelectListener {
  private final SettingsMenu menu;
  private final View anchor;
  private final float rotation;

  @Override
  public void onSettingSelected(Setting setting) {
    // Settings that don't keep the menu open close it before opening their own menu at the same
    // anchor. The same rotation is passed on.
    if (!setting.keepsMenuOpen()) menu.dismiss();
    setting.openMenu(anchor, rotation);
  }

  public SettingSelectHandler(SettingsMenu menu, View anchor, float rotation) {
    this.menu = menu;
    this.anchor = anchor;
    this.rotation = rotation;
  }
}
