/*
 * Persists the selected image effect per mode, under green_effect or bright_effect, and maps
 * effect numbers 0 to 5 to labels for display. Choosing a value saves it and logs an analytics
 * event named for the effect.
 */
package app.camera.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.util.AppUtils;

import com.cyroza.nightcam.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.Map;

public final class EffectSetting extends Setting {
  private final SharedPreferences prefs;
  private final boolean greenMode;
  private final Map<Integer, String> labels;
  private FirebaseAnalytics analytics;

  public int effect;

  public EffectSetting(Context context, SharedPreferences preferences, boolean greenMode) {
    super(context.getString(R.string.effects));
    this.prefs = preferences;
    this.greenMode = greenMode;
    analytics = FirebaseAnalytics.getInstance(context);

    int effect = 0;
    try {
      // The default is 0, the off effect; an exception while reading is swallowed and leaves 0.
      effect = prefs.getInt(Settings.modeKey(greenMode, "effect"), effect);
    } catch (Throwable e) {
      ResultKt.createFailure(e);
    }
    this.effect = effect;
    // The map is keyed by number, so 1 is thermal and 2 is edge regardless of the listing order.
    labels = MapsKt.mapOf(new Pair[]{
        new Pair(0, context.getString(R.string.off)),
        new Pair(2, context.getString(R.string.edge)),
        new Pair(1, context.getString(R.string.thermal)),
        new Pair(3, context.getString(R.string.sharpen)),
        new Pair(4, context.getString(R.string.blur)),
        new Pair(5, context.getString(R.string.emboss))});
  }

  @Override
  public String format(Object value) {
    String label = labels.get((Integer) value);
    // Numbers without a label, such as 7, format as an empty string.
    return label != null ? label : "";
  }

  @Override
  public void setValue(Object value) {
    effect = (int) value;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(Settings.modeKey(greenMode, "effect"), effect);
    editor.apply();
    // The analytics name comes from this switch, not from the labels map, so it stays the same
    // whatever the display language; values outside 0 to 5 log Unknown.
    switch (effect) {
      case 0:
        AppUtils.logEvent(analytics, "Effect", "Off");
        break;
      case 1:
        AppUtils.logEvent(analytics, "Effect", "Thermal");
        break;
      case 2:
        AppUtils.logEvent(analytics, "Effect", "Edge");
        break;
      case 3:
        AppUtils.logEvent(analytics, "Effect", "Sharp");
        break;
      case 4:
        AppUtils.logEvent(analytics, "Effect", "Blur");
        break;
      case 5:
        AppUtils.logEvent(analytics, "Effect", "Emboss");
        break;
      default:
        AppUtils.logEvent(analytics, "Effect", "Unknown");
    }
  }

  @Override
  public Object getValue() {
    return effect;
  }

  @Override
  public void openMenu(View anchor, float rotation) {
    // The menu lists effects in numeric order, 0 to 5.
    ValueMenu.show(anchor,
        rotation,
        this,
        CollectionsKt.listOf(new Integer[]{0, 1, 2, 3, 4, 5}));
  }
}
