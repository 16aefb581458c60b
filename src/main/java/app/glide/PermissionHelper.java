/*
 * Holds an activity and the permission names it works with, and offers a static check for a single
 * permission. hasPermission asks ContextCompat whether the given context currently holds the named
 * permission. The constructor rejects null arguments and then stores them.
 */
package app.glide;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionHelper {
  public final Activity activity;
  public final String[] permissions;
  /**
   * messageResourceIfDenied starts at 0 and isRequesting starts false until set from outside.
   */
  public int messageResourceIfDenied;
  public boolean isRequesting;

  /**
   * Both arguments must be non-null, or Intrinsics throws before any check runs.
   */
  public static final boolean hasPermission(Context context, String id) {
    if (context == null) {
      Intrinsics.checkNotNullParameter(context, "context");
      throw null;
    }

    if (id == null) {
      Intrinsics.checkNotNullParameter(id, "id");
      throw null;
    }

    // Granted only when checkSelfPermission returns 0; any other result counts as not granted.
    return ContextCompat.checkSelfPermission(context, id) == PackageManager.PERMISSION_GRANTED;
  }

  public PermissionHelper(Activity activity, String[] permissions) {
    if (activity == null) {
      Intrinsics.checkNotNullParameter(activity, "mActivity");
      throw null;
    }

    if (permissions == null) {
      Intrinsics.checkNotNullParameter(permissions, "mIds");
      throw null;
    }

    this.activity = activity;
    // The array is stored as passed, so later changes the caller makes to it show up here.
    this.permissions = permissions;
  }
}
