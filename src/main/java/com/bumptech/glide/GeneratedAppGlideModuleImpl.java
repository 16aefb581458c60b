/*
 * Glide's hook for the app module. Each configuration call goes to one NightGlideApp, no other
 * modules are excluded, and request managers come from AppRequestManager's constructor.
 */
package com.bumptech.glide;

import android.content.Context;

import app.glide.AppRequestManager;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.cyroza.nightcam.utils.NightGlideApp;

import java.util.Collections;
import java.util.Set;

/**
 * The app module's glue that Glide looks up by this name: it hands on to NightGlideApp and has
 * every request manager built as an AppRequestManager.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final NightGlideApp appGlideModule;

  /**
   * The context is not used, since building the module needs none.
   */
  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new NightGlideApp();
  }

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(Context context, Glide glide, Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  Set<Class<?>> getExcludedModuleClasses() {
    return Collections.emptySet();
  }

  @Override
  RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
    // A constructor reference fits the factory's single method, so every manager Glide builds is
    // an AppRequestManager. The cast in GlideApp.with relies on this.
    return AppRequestManager::new;
  }
}
