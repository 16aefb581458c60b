/*
 * Moves the camera switch off the main thread, then updates the HDR button after that switch
 * returns.
 */
package app.camera

import com.cyroza.nightcam.CameraActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SwitchCameraAction(private val activity: CameraActivity) {
    suspend fun invoke() {
        withContext(Dispatchers.IO) { activity.switchCameraBlock() }
        activity.updateHdrButton()
    }
}
