/*
 * Holds an exposure mode (off, auto, manual) and a ratio, both persisted per mode through prefKey,
 * and reports changes to an optional ExposureListener. setValue changes the mode and notifies only
 * when it crosses between off and on; setRatio maps a 0 to 100 progress to the stored ratio and
 * reports it back as progress.
 */
package app.camera.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.cyroza.nightcam.R;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.ClosedFloatingPointRange;
import kotlin.ranges.RangesKt;

import java.util.Map;

public final class ExposureSetting extends Setting {
  public static final ClosedFloatingPointRange<Float> exposureRange = RangesKt.rangeTo(0.1f, 4f);
  private final SharedPreferences prefs;
  private final boolean greenMode;
  private final Map<Integer, String> labels;

  public ExposureListener listener;
  public int mode;
  public float ratio;
  public boolean linearScale;

  public ExposureSetting(Context context, SharedPreferences preferences, boolean greenMode) {
    super(context.getString(R.string.exposure));
    prefs = preferences;
    this.greenMode = greenMode;

    int mode;
    try {
      // Green mode defaults to off (0) and the other mode to auto (1); a failed read falls back to
      // the same default.
      mode = prefs.getInt(prefKey("exposure_mode"), greenMode ? 0 : 1);
    } catch (Throwable e) {
      mode = greenMode ? 0 : 1;
      ResultKt.createFailure(e);
    }
    this.mode = mode;

    float ratio;
    // With the green default of 0.7, getRatioProgress gives 17, since 17.5 is truncated.
    float defaultRatio = greenMode ? 0.7f : 1.0f;
    try {
      ratio = prefs.getFloat(prefKey("exposure_ratio"), defaultRatio);
    } catch (Throwable e) {
      ratio = defaultRatio;
      ResultKt.createFailure(e);
    }
    this.ratio = ratio;

    labels = MapsKt.mapOf(new Pair[]{
        new Pair(0, context.getString(R.string.off)),
        new Pair(1, context.getString(R.string.auto)),
        new Pair(2, context.getString(R.string.manual))});
  }

  @Override
  public String format(Object value) {
    String label = labels.get((Integer) value);
    return label != null ? label : "";
  }

  @Override
  public void setValue(Object value) {
    // The enabled state is captured before the change so that, for example, auto to manual sends
    // nothing while off to auto sends onToggled(true).
    boolean enabled = isEnabled();
    mode = (int) value;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(prefKey("exposure_mode"), mode);
    editor.apply();
    if (enabled != isEnabled() && listener != null)
      listener.onToggled(isEnabled());
  }

  @Override
  public Object getValue() {
    return mode;
  }

  @Override
  public void openMenu(View anchor, float rotation) {
    ValueMenu.show(anchor, rotation, this, CollectionsKt.listOf(new Integer[]{0, 1, 2}));
  }

  public final String prefKey(String key) {
    return Settings.modeKey(greenMode, key);
  }

  public final boolean isEnabled() {
    return mode != 0;
  }

  // progress 0..100 is stored as a ratio of progress / 25
  public final void setRatio(int ratio) {
    // Out-of-range input is clamped first, so 150 gives 4.0 and -10 gives 0.0.
    this.ratio = RangesKt.coerceIn(ratio, 0, 100) / 25.0f;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putFloat(prefKey("exposure_ratio"), this.ratio);
    editor.apply();
    // The listener receives the clamped progress, so an input of 150 is reported as 100.
    if (listener != null)
      listener.onRatioChanged(getRatioProgress());
  }

  public final int getRatioProgress() {
    return (int) (ratio * 25);
  }

  public interface ExposureListener {
    void onToggled(boolean enabled);

    void onRatioChanged(int progress);
  }
}
