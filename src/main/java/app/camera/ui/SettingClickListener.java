/*
 * Forwards a click on a settings row to its adapter's selection listener, together with the row's
 * setting. The three fields are fixed at construction and read on every click. kind picks the
 * branch, and kinds 0 and 1 behave the same.
 */
package app.camera.ui;

import android.view.View;

/**
 * Adapter must be a SettingsMenu.SettingsAdapter and setting a Setting, or the casts in onClick fail.
 */
public final class SettingClickListener implements View.OnClickListener {
    public final int kind;
    public final Object adapter;
    public final Object setting;

    /**
     * Nothing is checked here, so a wrong kind or wrongly typed adapter or setting fails only at
     * the first click.
     */
    public SettingClickListener(int kind, Object adapter, Object setting) {
        this.kind = kind;
        this.adapter = adapter;
        this.setting = setting;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Both known kinds pass the clicked setting on to the adapter's listener.
        if (kind != 0) {
            if (kind == 1) {
                SettingsMenu.SettingsAdapter adapter = (SettingsMenu.SettingsAdapter) this.adapter;
                Setting setting = (Setting) this.setting;
                // Read at click time, so a listener set after binding still applies; while it is
                // null, clicks are dropped.
                SettingsMenu.SettingSelectListener listener = adapter.listener;
                if (listener != null) {
                    listener.onSettingSelected(setting);
                    return;
                }
                return;
            }
            // Kinds other than 0 or 1 throw a NullPointerException.
            throw null;
        }
        // Kind 0 runs the same forward as kind 1, and a null listener drops the click here too.
        SettingsMenu.SettingsAdapter adapter = (SettingsMenu.SettingsAdapter) this.adapter;
        Setting setting = (Setting) this.setting;
        SettingsMenu.SettingSelectListener listener = adapter.listener;
        if (listener != null) {
            listener.onSettingSelected(setting);
        }
    }
}
