package app.glide;

import android.app.Activity;
import android.content.Context;

public final class PermissionHelper {
  public final Activity activity;
  public final String[] permissions;
  /**
   * requestCode starts at 0 and granted starts false until set from outside.
   */
  public int requestCode;
  public boolean granted;

  public static final boolean hasPermission(Context context, String id) {
    if (context == null) {
      i.q.c.h_2.a("context");
      throw null;
    }

    if (id == null) {
      i.q.c.h_2.a("id");
      throw null;
    }

    // Granted only when f.i.e.a.a returns 0; any other result counts as not granted.
    return f.i.e.a.a(context, id) == 0;
  }

  public PermissionHelper(Activity activity, String[] permissions) {
    if (activity == null) {
      i.q.c.h_2.a("mActivity");
      throw null;
    }

    if (permissions == null) {
      i.q.c.h_2.a("mIds");
      throw null;
    }

    this.activity = activity;
    this.permissions = permissions;
  }
}
