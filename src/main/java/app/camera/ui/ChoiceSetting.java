/*
 * A persisted integer choice from a fixed list: the stored value is read at construction, shown
 * through the supplied formatter, changed from a ValueMenu of the list, and written back on every
 * set.
 */
package app.camera.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;

import java.util.List;

public final class ChoiceSetting extends Setting {
  private SharedPreferences prefs;
  private final Function1<Integer, String> formatter;
  private final String key;
  private final List<Integer> values;

  private int value;

  public ChoiceSetting(Context context,
                       SharedPreferences preferences,
                       int name,
                       String key,
                       List<Integer> values,
                       int selected,
                       Function1<? super Integer, String> formatter) {
    super(context.getString(name));
    this.prefs = preferences;
    this.key = key;
    this.values = values;
    this.formatter = (Function1<Integer, String>) formatter;
    // The default is the list entry at index selected; if reading the preference throws, the
    // exception is swallowed and this default stays.
    int preference = values.get(selected);
    try {
      preference = prefs.getInt(this.key, preference);
    } catch (Throwable e) {
      ResultKt.createFailure(e);
    }
    value = preference;
  }

  @Override
  public String format(Object value) {
    return formatter.invoke((int) value);
  }

  @Override
  public void setValue(Object value) {
    // The new value is saved with apply, so the write is asynchronous; the value is stored as
    // given, without checking it against the list entries.
    this.value = (int) value;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(this.key, this.value);
    editor.apply();
  }

  @Override
  public Object getValue() {
    return value;
  }

  @Override
  public void openMenu(View anchor, float rotation) {
    ValueMenu.show(anchor, rotation, this, values);
  }
}
