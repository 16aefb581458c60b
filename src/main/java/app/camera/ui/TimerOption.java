/*
 * Keeps the shot-timer delay in seconds as a Setting backed by SharedPreferences under the key
 * "shot_timer". The constructor reads the stored delay and the localized off and seconds labels.
 * openMenu offers a fixed list of delays through ValueMenu, setValue keeps the pick in memory and
 * persists it, and format turns a delay into display text.
 */
package app.camera.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.cyroza.nightcam.R;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Timer;

public final class TimerOption extends Setting {
  public final String offLabel;
  public final String secondsUnit;
  public Timer timer;
  public ObjectAnimator animator;
  public int timerSeconds;
  public SharedPreferences preferences;

  /**
   * This is static because the label has to be passed to the superclass constructor, before any
   * instance field exists.
   */
  private static String timerLabel(Context context) {
    if (context == null) {
      Intrinsics.checkNotNullParameter(context, "context");
      throw null;
    }

    String label = context.getString(R.string.timer);

    Intrinsics.checkNotNullExpressionValue(label, "context.getString(R.string.timer)");

    return label;
  }

  @Override public final String format(Object value) {
    if (value == null) {
      Intrinsics.checkNotNullParameter(value, "value");
      throw null;
    }

    // The value must be an Integer, or the cast throws ClassCastException. A positive value such
    // as 5 gives "5 " plus the seconds unit, while 0 or a negative value gives the off label.
    if (((Integer) value).intValue() > 0) {
      return value + " " + this.secondsUnit;
    }
    return this.offLabel;
  }

  @Override public final void setValue(Object value) {
    if (value == null) {
      Intrinsics.checkNotNullParameter(value, "value");
      throw null;
    }

    this.timerSeconds = (Integer) value;
    // apply() writes to disk asynchronously, so timerSeconds, not the preference, is what getValue
    // reports straight after a change.
    SharedPreferences.Editor edit = this.preferences.edit();
    edit.putInt("shot_timer", this.timerSeconds);
    edit.apply();
  }

  @Override public final void openMenu(View anchor, float rotation) {
    if (anchor == null) {
      Intrinsics.checkNotNullParameter(anchor, "anchor");
      throw null;
    }

    // The offered delays are 0, 2, 5, 10, 15 and 30 seconds; format shows 0 as off.
    ValueMenu.show(anchor, rotation, this, CollectionsKt.listOf(new Integer[]{0, 2, 5, 10, 15, 30}));
  }

  @Override public final Object getValue() {
    return this.timerSeconds;
  }

  public TimerOption(Context context, SharedPreferences preferences) {
    super(timerLabel(context));
    if (preferences == null) {
      Intrinsics.checkNotNullParameter(preferences, "mPreferences");
      throw null;
    }

    this.preferences = preferences;
    int timerSeconds = 0;

    // If the read throws, the failure is dropped and the delay stays 0, the same as when no value
    // is stored.
    try {
      timerSeconds = this.preferences.getInt("shot_timer", 0);
    } catch (Throwable t) {
      ResultKt.createFailure(t);
    }

    this.timerSeconds = timerSeconds;
    this.timer = new Timer();

    String secondsUnit = context.getString(R.string.sec);

    Intrinsics.checkNotNullExpressionValue(secondsUnit, "context.getString(R.string.sec)");

    this.secondsUnit = secondsUnit;

    String offLabel = context.getString(R.string.off);

    Intrinsics.checkNotNullExpressionValue(offLabel, "context.getString(R.string.off)");

    this.offLabel = offLabel;
  }
}
