package app.camera.ui;

import android.content.Context;

import com.cyroza.nightcam.R;

public final class BitrateLabel extends i.q.c.i_2 implements i.q.b.l {
  private final Context context;

  public BitrateLabel(Context context) {
    super(1);
    this.context = context;
  }

  @Override
  public final String b(Object value) {
    // Integer division truncates, so 1500000 would show as 1. Every listed bitrate is a whole
    // number of millions, for example 10000000 shows as "10".
    return ((Number) value).intValue() / 1000000 + context.getString(R.string.mbs);
  }
}
