/*
 * Holds a foreground and a background color, both persisted under fixed keys shared by both modes,
 * and opens a color picker popup to change them. The Setting value is the foreground color only;
 * the background changes only through setBackColor. openMenu builds the popup's layout, swatches
 * and two seek bars before showing it.
 */
package app.camera.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.cyroza.nightcam.R;

import kotlin.ResultKt;

public final class ColorSetting extends Setting {
  private final SharedPreferences prefs;
  public int backColor;
  public int foreColor;

  public ColorSetting(Context context, SharedPreferences preferences) {
    super(context.getString(R.string.colors));
    this.prefs = preferences;
    backColor = Color.BLACK;
    foreColor = Color.GREEN;
    // Both setters write back to preferences, so construction re-saves the loaded colors; if a
    // read throws, the exception is swallowed and any color not yet loaded keeps its default,
    // black or green.
    try {
      setBackColor(prefs.getInt("color_back", Color.BLACK));
      setForeColor(prefs.getInt("color_fore", foreColor));
    } catch (Throwable e) {
      ResultKt.createFailure(e);
    }
  }

  @Override
  public String format(Object value) {
    // The value text is the color as a decimal int; SettingsMenu hides this text for color rows.
    return String.valueOf(foreColor);
  }

  @Override
  public void setValue(Object value) {
    setForeColor((int) value);
  }

  @Override
  public Object getValue() {
    return foreColor;
  }

  public final void setForeColor(int argb) {
    foreColor = argb;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("color_fore", foreColor);
    editor.apply();
  }

  public final void setBackColor(int argb) {
    backColor = argb;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("color_back", backColor);
    editor.apply();
  }

  @Override
  public void openMenu(View anchor, float rotation) {
    ColorPickerPopup popup = new ColorPickerPopup(anchor.getContext(), this);
    LayoutInflater inflater = LayoutInflater.from(popup.context);
    View layout = inflater.inflate(R.layout.popup_colors, null);
    popup.setContentView(layout);
    View colors = popup.getContentView().findViewById(R.id.colors_layout);
    colors.setRotation(rotation);
    // Five fixed swatches are offered: green, red, blue, white and black.
    popup.createSwatch(R.id.color_button0, Color.GREEN);
    popup.createSwatch(R.id.color_button1, Color.RED);
    popup.createSwatch(R.id.color_button2, Color.BLUE);
    popup.createSwatch(R.id.color_button3, Color.WHITE);
    popup.createSwatch(R.id.color_button4, Color.BLACK);
    int foreGround = popup.colors.foreColor;
    SeekBar foreGroundBar = popup.findSeekBar(R.id.fore_bar);
    // Both bars share the popup as listener and its gradient drawable, with a range of 0 to 360,
    // and each is then set from the current colors held by the popup's ColorSetting.
    foreGroundBar.setOnSeekBarChangeListener(popup);
    foreGroundBar.setMax(360);
    foreGroundBar.setProgressDrawable(popup.gradient);
    popup.setBarColor(foreGroundBar, foreGround);
    int backGround = popup.colors.backColor;
    SeekBar backGroundBar = popup.findSeekBar(R.id.back_bar);
    backGroundBar.setOnSeekBarChangeListener(popup);
    backGroundBar.setMax(360);
    backGroundBar.setProgressDrawable(popup.gradient);
    popup.setBarColor(backGroundBar, backGround);
    popup.setBackgroundDrawable(null);
    popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    popup.setOutsideTouchable(true);
    popup.setFocusable(true);
    popup.showAsDropDown(anchor);
  }
}
