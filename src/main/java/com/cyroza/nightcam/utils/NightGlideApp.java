/*
 * Extends Glide's AppGlideModule without overriding anything, so every Glide default stays.
 */
package com.cyroza.nightcam.utils;

import com.bumptech.glide.module.AppGlideModule;

public final class NightGlideApp extends AppGlideModule {

}
