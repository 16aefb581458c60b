/*
 * Describes the navigation action from the intro screen to the camera screen, carrying two boolean
 * arguments, green and watermark. The values are kept in a map and copied into a Bundle under the
 * same keys when navigation asks for arguments. Equality compares each key's presence and each
 * flag, and hashCode and toString combine the flags with the action id.
 */
package app.navigation;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.cyroza.nightcam.R;

import java.util.HashMap;

public class ActionIntroToCamera implements NavDirections {
    public final HashMap arguments;

    public ActionIntroToCamera(boolean green, boolean watermark, IntroFragmentDirections directions) {
        this.arguments = new HashMap();
        this.arguments.put("green", Boolean.valueOf(green));
        this.arguments.put("watermark", Boolean.valueOf(watermark));
    }

    @Override
    public Bundle getArguments() {
        Bundle result = new Bundle();
        // The constructor always puts both keys, so a Bundle built from an unchanged map carries
        // both flags.
        if (this.arguments.containsKey("green")) {
            result.putBoolean("green", ((Boolean) this.arguments.get("green")).booleanValue());
        }
        if (this.arguments.containsKey("watermark")) {
            result.putBoolean("watermark", ((Boolean) this.arguments.get("watermark")).booleanValue());
        }
        return result;
    }

    @Override
    public int getActionId() {
        return R.id.action_intro_to_camera;
    }

    public boolean isGreen() {
        return ((Boolean) this.arguments.get("green")).booleanValue();
    }

    public boolean isWatermark() {
        return ((Boolean) this.arguments.get("watermark")).booleanValue();
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ActionIntroToCamera that = (ActionIntroToCamera) object;
        // Key presence is compared before the values, so two maps that both lack a key still
        // differ if only one holds the other.
        if (this.arguments.containsKey("green") != that.arguments.containsKey("green")) {
            return false;
        }
        if (isGreen() != that.isGreen()) {
            return false;
        }
        if (this.arguments.containsKey("watermark") != that.arguments.containsKey("watermark")) {
            return false;
        }
        return isWatermark() == that.isWatermark();
    }

    public int hashCode() {
        // For example, green true and watermark false give ((31 + 1) * 31 + 0) * 31 = 30752, and
        // the action id is then added.
        int result = ((((1 * 31) + (isGreen() ? 1 : 0)) * 31) + (isWatermark() ? 1 : 0)) * 31;
        return result + R.id.action_intro_to_camera;
    }

    public String toString() {
        return "ActionIntroToCamera(actionId=" + R.id.action_intro_to_camera + "){green=" + isGreen() + ", watermark=" + isWatermark() + "}";
    }
}
