/*
 * Holds the camera screen's two required flags in a map and reads them back as booleans.
 * fromBundle is the way shown to fill the map.
 */
package com.cyroza.nightcam;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

// Arguments of the camera destination, read by CameraActivity through navArgs
public class CameraConfig implements NavArgs {
    /**
     * Raw map from argument name to Boolean. The getters cast and unbox, so reading a key never
     * put there throws NullPointerException.
     */
    public final HashMap arguments;

    public CameraConfig() {
        this.arguments = new HashMap();
    }

    /**
     * green and watermark are required; a bundle without either throws rather than yielding a
     * default.
     */
    public static CameraConfig fromBundle(Bundle bundle) {
        // Set before reading so parceled values in the bundle resolve with this class's loader.
        bundle.setClassLoader(CameraConfig.class.getClassLoader());
        CameraConfig result = new CameraConfig();
        for (String key : new String[]{"green", "watermark"}) {
            if (!bundle.containsKey(key)) {
                throw new IllegalArgumentException("Required argument \"" + key + "\" is missing and does not have an android:defaultValue");
            }
            // getBoolean's default of false never applies here, because the key was just checked.
            result.arguments.put(key, Boolean.valueOf(bundle.getBoolean(key)));
        }
        return result;
    }

    public boolean isGreen() {
        return (Boolean) this.arguments.get("green");
    }

    public boolean isWatermarked() {
        return (Boolean) this.arguments.get("watermark");
    }
}
