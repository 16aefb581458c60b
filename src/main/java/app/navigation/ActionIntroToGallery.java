/*
 * Describes the navigation action from the intro screen to the gallery, carrying one int argument,
 * image_position. getArguments copies it into a Bundle under the same key. Equality compares key
 * presence and value, and hashCode and toString mix in the action id.
 */
package app.navigation;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.cyroza.nightcam.R;

import java.util.HashMap;

public class ActionIntroToGallery implements NavDirections {
    public final HashMap arguments;

    public ActionIntroToGallery(int imagePosition, IntroFragmentDirections directions) {
        this.arguments = new HashMap();
        this.arguments.put("image_position", Integer.valueOf(imagePosition));
    }

    @Override
    public Bundle getArguments() {
        Bundle result = new Bundle();
        // The constructor always sets this key, so the Bundle carries image_position, which
        // GalleryFragmentArgs.fromBundle requires.
        if (this.arguments.containsKey("image_position")) {
            result.putInt("image_position", ((Integer) this.arguments.get("image_position")).intValue());
        }
        return result;
    }

    @Override
    public int getActionId() {
        return R.id.action_intro_to_gallery;
    }

    public int getImagePosition() {
        return ((Integer) this.arguments.get("image_position")).intValue();
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ActionIntroToGallery that = (ActionIntroToGallery) object;
        if (this.arguments.containsKey("image_position") != that.arguments.containsKey("image_position")) {
            return false;
        }
        return getImagePosition() == that.getImagePosition();
    }

    public int hashCode() {
        // For example, image position 3 gives (31 + 3) * 31 = 1054, plus the action id.
        return ((31 + getImagePosition()) * 31) + R.id.action_intro_to_gallery;
    }

    public String toString() {
        return "ActionIntroToGallery(actionId=" + R.id.action_intro_to_gallery + "){imagePosition=" + getImagePosition() + "}";
    }
}
