/*
 * Holds the gallery screen's single int argument, image_position, which is usually rebuilt from a
 * navigation Bundle. fromBundle throws IllegalArgumentException when the key is absent. The map
 * constructor copies the given entries rather than keeping the caller's map, and equality,
 * hashCode and toString all go by the image position.
 */
package app.navigation;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.HashMap;

// Arguments of the gallery destination
public class GalleryFragmentArgs implements NavArgs {
    public final HashMap arguments;

    public GalleryFragmentArgs(HashMap argumentsMap) {
        this.arguments = new HashMap();
        this.arguments.putAll(argumentsMap);
    }

    public GalleryFragmentArgs() {
        this.arguments = new HashMap();
    }

    public static GalleryFragmentArgs fromBundle(Bundle bundle) {
        bundle.setClassLoader(GalleryFragmentArgs.class.getClassLoader());
        GalleryFragmentArgs result = new GalleryFragmentArgs();
        if (bundle.containsKey("image_position")) {
            int imagePosition = bundle.getInt("image_position");
            result.arguments.put("image_position", Integer.valueOf(imagePosition));
            return result;
        } else {
            throw new IllegalArgumentException("Required argument \"image_position\" is missing and does not have an android:defaultValue");
        }
    }

    public int getImagePosition() {
        // Unboxing a missing key throws NullPointerException, as with an instance made by the
        // no-argument constructor and never filled.
        return (Integer) this.arguments.get("image_position");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GalleryFragmentArgs that = (GalleryFragmentArgs) o;
        if (arguments.containsKey("image_position") != that.arguments.containsKey("image_position"))
            return false;
        return getImagePosition() == that.getImagePosition();
    }

    @Override
    public int hashCode() {
        int result = 1;
        // For example, position 3 gives 31 + 3 = 34; unlike the action classes, no action id is
        // added.
        result = result * 31 + getImagePosition();
        return result;
    }

    @Override
    public String toString() {
        return "GalleryFragmentArgs{imagePosition=" + getImagePosition() + "}";
    }
}
