package app.camera.ui;

import android.view.View;

public final class SettingSelectHandler implements SettingsMenu.SettingSelectListener {
  private final SettingsMenu menu;
  private final View anchor;
  private final float offset;

  @Override
  public void onSettingSelected(Setting setting) {
    // Settings that don't keep the menu open close it before opening their own menu at the same
    // anchor. offset is passed on as the rotation.
    if (!setting.keepsMenuOpen()) menu.dismiss();
    setting.openMenu(anchor, offset);
  }

  public SettingSelectHandler(SettingsMenu menu, View anchor, float offset) {
    this.menu = menu;
    this.anchor = anchor;
    this.offset = offset;
  }
}
