package com.cyroza.nightcam.utils;

import g.d.a.q.a;

/**
 * Declares no members of its own; everything it does is inherited.
 */
public final class NightGlideApp extends a {

}
