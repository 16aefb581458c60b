/*
 * Capture callback for a focus request on a CameraViewModel. Each completed capture clears the
 * model's sessionPending flag. A completed capture tagged "FOCUS_TAG" also calls onFocusFinished
 * with false, resets the model's request builder to an idle autofocus trigger and resubmits it. A
 * failed capture is logged and reported to ErrorReporter, then clears the flag and calls
 * onFocusFinished with false. Null arguments throw before anything else runs.
 */
package app.photos;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;

import com.cyroza.nightcam.viewmodel.CameraViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CameraFocusCallback extends CameraCaptureSession.CaptureCallback {
    public final Function1<Boolean, Unit> onFocusFinished;
    public final CameraViewModel viewModel;

    public CameraFocusCallback(CameraViewModel viewModel, Function1<Boolean, Unit> onFocusFinished) {
        this.viewModel = viewModel;
        this.onFocusFinished = onFocusFinished;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        // Kotlin's checkNotNullParameter throws for a null argument, so each throw null that
        // follows it is never reached.
        if (session == null) {
            Intrinsics.checkNotNullParameter(session, "session");
            throw null;
        } else if (request == null) {
            Intrinsics.checkNotNullParameter(request, "request");
            throw null;
        } else if (result != null) {
            super.onCaptureCompleted(session, request, result);
            // This is cleared for every completed capture, before the tag check, and not only for
            // focus requests.
            this.viewModel.sessionPending = false;
            // The tag is compared by reference, so this matches a request that was tagged with the
            // same interned "FOCUS_TAG" literal.
            if (request.getTag() == "FOCUS_TAG") {
                // False is passed here as well, so the callback receives the same argument as in
                // the failure path.
                this.onFocusFinished.invoke(false);
                // Without a request builder, nothing is reset or resubmitted.
                CaptureRequest.Builder builder = this.viewModel.requestBuilder;
                if (builder != null) {
                    // With the flash off, go back to auto-flash exposure and clear the AF trigger.
                    Integer flashMode = builder.get(CaptureRequest.FLASH_MODE);
                    if (flashMode != null && flashMode.intValue() == CaptureRequest.FLASH_MODE_OFF) {
                        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                    }
                    // Setting the trigger back to idle keeps the repeating request from starting a
                    // new autofocus scan on every frame.
                    builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                    this.viewModel.submitRepeatingRequest(builder);
                }
            }
        } else {
            Intrinsics.checkNotNullParameter(result, "result");
            throw null;
        }
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        if (session == null) {
            Intrinsics.checkNotNullParameter(session, "session");
            throw null;
        } else if (request == null) {
            Intrinsics.checkNotNullParameter(request, "request");
            throw null;
        } else if (failure != null) {
            super.onCaptureFailed(session, request, failure);
            String message = "Manual AF failure: " + failure;
            Log.e("CameraViewModel", message);
            reporting.ErrorReporter.report(new Exception("CameraViewModel" + ": " + message));
            this.viewModel.sessionPending = false;
            this.onFocusFinished.invoke(false);
        } else {
            Intrinsics.checkNotNullParameter(failure, "failure");
            throw null;
        }
    }
}
