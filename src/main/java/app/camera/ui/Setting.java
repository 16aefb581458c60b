package app.camera.ui;

import android.view.View;

/**
 * One settings row: a display name plus a value that each subclass stores, formats and edits.
 */
public abstract class Setting {
  public final String name;

  public Setting(String name) {
    this.name = name;
  }

  /**
   * Values are untyped; each subclass casts to its own type, so a wrong type throws
   * ClassCastException.
   */
  public abstract void setValue(Object newValue);

  public abstract Object getValue();

  public abstract String format(Object value);

  public abstract void openMenu(View anchor, float rotation);

  // true if the settings menu stays open after this setting is selected
  public boolean keepsMenuOpen() {
    return false;
  }
}
