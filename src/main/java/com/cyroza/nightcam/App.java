/*
 * Starts Vita with this application right after base Application setup.
 */
package com.cyroza.nightcam;

import android.app.Application;

import com.farshidabz.vita.VitaKt;

public final class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        VitaKt.startVita(this);
    }
}
