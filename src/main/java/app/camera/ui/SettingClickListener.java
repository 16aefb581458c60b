package app.camera.ui;

import android.view.View;

/**
 * Holder must be a SettingsMenu.SettingsAdapter and item a Setting, or the casts in onClick fail.
 */
public final class SettingClickListener implements View.OnClickListener {
    public final int kind;
    public final Object holder;
    public final Object item;

    public SettingClickListener(int kind, Object holder, Object item) {
        this.kind = kind;
        this.holder = holder;
        this.item = item;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Both known kinds pass the clicked setting on to the adapter's listener.
        int kind = this.kind;
        if (kind != 0) {
            if (kind == 1) {
                SettingsMenu.SettingsAdapter holder = (SettingsMenu.SettingsAdapter) this.holder;
                Setting item = (Setting) this.item;
                // Read at click time, so a listener set after binding still applies; while it is
                // null, clicks are dropped.
                SettingsMenu.SettingSelectListener listener = holder.listener;
                if (listener != null) {
                    listener.onSettingSelected(item);
                    return;
                }
                return;
            }
            // Kinds other than 0 or 1 throw a NullPointerException.
            throw null;
        }
        SettingsMenu.SettingsAdapter holder = (SettingsMenu.SettingsAdapter) this.holder;
        Setting item = (Setting) this.item;
        SettingsMenu.SettingSelectListener listener = holder.listener;
        if (listener != null) {
            listener.onSettingSelected(item);
        }
    }
}
