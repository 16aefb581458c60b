package com.cyroza.nightcam;

import android.app.Application;

import g.c.a.b;

public final class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, before any activity, service or receiver is created.
        b.e.a(this);
    }
}
