/*
 * Closes a capture session, then suspends until the view model's closedChannel yields a value, so
 * a caller resumes only after that receive.
 */
package app.photos

import android.hardware.camera2.CameraCaptureSession
import com.cyroza.nightcam.viewmodel.CameraViewModel

suspend fun closeSession(session: CameraCaptureSession, model: CameraViewModel) {
    session.close()
    model.closedChannel.receive()
}
