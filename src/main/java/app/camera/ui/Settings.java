/*
 * Builds every camera setting from one SharedPreferences for the chosen mode and collects them in
 * items, the list the settings menu shows. Green mode shows seven settings, adding effect and
 * color first; the other mode shows five. Most keys go through modeKey, but bitrate and colors use
 * fixed keys shared by both modes.
 */
package app.camera.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyroza.nightcam.R;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class Settings {
  public final ColorSetting colorSetting;
  public final EffectSetting effectSetting;
  public final ExposureSetting exposureSetting;
  public final ToggleSetting equalizationSetting;
  public final ToggleSetting stabilizationSetting;
  public final ChoiceSetting bitrateSetting;
  public final TimerOption timerSetting;

  public final List<Setting> items;

  public Settings(Context context, SharedPreferences preferences, boolean greenMode) {
    timerSetting = new TimerOption(context, preferences);
    exposureSetting = new ExposureSetting(context, preferences, greenMode);
    // Equalization defaults on in green mode and off otherwise; stabilization always defaults off.
    equalizationSetting = new ToggleSetting(
        context,
        preferences,
        R.string.equalization,
        modeKey(greenMode, "equalization"),
        greenMode);
    stabilizationSetting = new ToggleSetting(
        context,
        preferences,
        R.string.stabilization,
        modeKey(greenMode, "stabilization"),
        false);
    colorSetting = new ColorSetting(context, preferences);
    effectSetting = new EffectSetting(context, preferences, greenMode);
    // The default is index 2, 5000000, which BitrateLabel shows as 5 followed by the mbs string.
    bitrateSetting = new ChoiceSetting(
        context,
        preferences,
        R.string.video_bitrate,
        "video_bitrate",
        CollectionsKt.listOf(new Integer[]{1000000, 3000000, 5000000, 10000000, 15000000}),
        2,
        new BitrateLabel(context));
    items = greenMode ? CollectionsKt.mutableListOf(new Setting[]{
        effectSetting,
        colorSetting,
        equalizationSetting,
        exposureSetting,
        stabilizationSetting,
        bitrateSetting,
        timerSetting}) : CollectionsKt.mutableListOf(new Setting[]{
        equalizationSetting,
        exposureSetting,
        stabilizationSetting,
        bitrateSetting,
        timerSetting});
  }

  /**
   * For example, modeKey(false, "exposure_mode") returns bright_exposure_mode.
   */
  public static final String modeKey(boolean greenMode, String key) {
    return (greenMode ? "green_" : "bright_") + key;
  }
}
