/*
 * Handles a tap on a settings row by notifying the adapter's listener, if one is set, and then
 * rebinding the row when the setting keeps the menu open, so in-place changes such as a flipped
 * toggle show immediately.
 */
package app.camera.ui;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
  private final SettingsMenu.SettingsAdapter adapter;
  private final Setting setting;
  private final SettingsMenu.SettingViewHolder holder;

  @Override
  public final void onClick(View v) {
    if (adapter.listener != null) {
      adapter.listener.onSettingSelected(setting);
    }
    if (setting.keepsMenuOpen()) holder.bind(setting);
  }

  public ItemClickListener(SettingsMenu.SettingsAdapter adapter,
                    Setting setting,
                    SettingsMenu.SettingViewHolder holder) {
    this.adapter = adapter;
    this.setting = setting;
    this.holder = holder;
  }

}
