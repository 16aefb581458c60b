/*
 * Formats a bitrate in bits per second as whole megabits followed by the mbs string; integer
 * division truncates, so 1500000 shows as 1.
 */
package app.camera.ui;

import android.content.Context;

import com.cyroza.nightcam.R;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class BitrateLabel extends Lambda implements Function1 {
  private final Context context;

  public BitrateLabel(Context context) {
    super(1);
    this.context = context;
  }

  @Override
  public final String invoke(Object value) {
    return ((Number) value).intValue() / 1000000 + context.getString(R.string.mbs);
  }
}
