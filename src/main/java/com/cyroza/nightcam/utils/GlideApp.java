/*
 * Static entry point that returns Glide's request manager for a context as the app's typed
 * AppRequestManager. The private constructor keeps the class from being instantiated.
 */
package com.cyroza.nightcam.utils;

import android.content.Context;

import app.glide.AppRequestManager;

import com.bumptech.glide.Glide;

/**
 * Hands out the app's typed request managers, which GeneratedAppGlideModuleImpl has Glide build.
 */
public final class GlideApp {
  private GlideApp() {
  }

  public static AppRequestManager with(Context context) {
    return (AppRequestManager) Glide.with(context);
  }
}
