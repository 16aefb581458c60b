/*
 * A persisted on/off setting that flips in place: selecting it calls openMenu, which inverts and
 * saves the value, and because keepsMenuOpen is true the settings menu stays open and the row is
 * rebound.
 */
package app.camera.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.cyroza.nightcam.R;

import kotlin.ResultKt;

public final class ToggleSetting extends Setting {
  private SharedPreferences prefs;
  private final String key;
  private final String onLabel;
  private final String offLabel;
  private final boolean stayOpen;
  public boolean enabled;

  public ToggleSetting(Context context,
                       SharedPreferences preferences,
                       int name,
                       String key,
                       boolean defaultValue) {
    super(context.getString(name));
    this.prefs = preferences;
    this.key = key;
    boolean enabled;
    try {
      // A failed read is swallowed and falls back to defaultValue.
      enabled = prefs.getBoolean(key, defaultValue);
    } catch (Throwable e) {
      enabled = defaultValue;
      ResultKt.createFailure(e);
    }
    this.enabled = enabled;
    onLabel = context.getString(R.string.on);
    offLabel = context.getString(R.string.off);
    // Every toggle keeps the menu open; no constructor parameter changes this.
    this.stayOpen = true;
  }

  @Override
  public String format(Object value) {
    return (boolean) value ? onLabel : offLabel;
  }

  @Override
  public void setValue(Object value) {
    // For example, with the key green_equalization, turning the toggle on stores true under that
    // key via apply.
    enabled = (boolean) value;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, enabled);
    editor.apply();
  }

  @Override
  public boolean keepsMenuOpen() {
    return stayOpen;
  }

  @Override
  public Object getValue() {
    return enabled;
  }

  // a toggle flips its value in place instead of opening a menu
  @Override
  public void openMenu(View anchor, float rotation) {
    setValue(!enabled);
  }
}
