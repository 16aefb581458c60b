// Usage: val activity = CameraTestHost.start(green = true).get(); CameraTestHost.playGl(activity, frames = 2)
package com.cyroza.nightcam

import android.Manifest
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.util.Range
import android.util.Size
import com.android.vending.billing.StoreBillingService
import kotlinx.android.synthetic.main.activity_camera.night_view
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Shared setup for the camera tests. It fakes the phone, starts CameraActivity, and steps its
 * loopers and GL renderer by hand, because once the real GL thread is stopped nothing runs on its
 * own.
 */
object CameraTestHost {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every call on this GL10 does nothing and returns null; it is passed to the renderer
     * callbacks in place of a real GL context.
     */
    private val gl = Proxy.newProxyInstance(GL10::class.java.classLoader, arrayOf(GL10::class.java)) { _, _, _ -> null } as GL10

    /** Back camera "0" (HDR and night scenes) and front camera "1" (night scene only, a smaller least size). */
    fun addCameras() {
        // The ids are what the tests compare against: "0" is the back camera, which opens first,
        // and "1" is the front camera.
        for ((id, back) in listOf("0" to true, "1" to false)) {
            val c = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(c).apply {
                set(CameraCharacteristics.LENS_FACING,
                        if (back) CameraCharacteristics.LENS_FACING_BACK else CameraCharacteristics.LENS_FACING_FRONT)
                set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                        .addOutputSize(Size(1280, 720)).addOutputSize(Size(640, 480)).addOutputSize(if (back) Size(320, 240) else Size(288, 216))
                        .addOutputSize(0x21 /* HAL blob: public JPEG */, if (back) Size(4000, 3000) else Size(3264, 2448)).build())
                set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                        arrayOf(Range(4, 8), Range(8, 15), Range(15, 30), Range(30, 30)))
                set(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES, if (back)
                    intArrayOf(CameraCharacteristics.CONTROL_SCENE_MODE_HDR, CameraCharacteristics.CONTROL_SCENE_MODE_NIGHT)
                else intArrayOf(CameraCharacteristics.CONTROL_SCENE_MODE_NIGHT))
                set(CameraCharacteristics.SENSOR_ORIENTATION, if (back) 90 else 270)
                set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 4000, 3000))
                set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f)
                set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1)
            }
            // Registers the camera with the shadow manager that the app's CameraManager lookups
            // reach.
            shadowOf(app.getSystemService(CameraManager::class.java)).addCamera(id, c)
        }
    }

    /** The phone's store, its billing service, in the package manager and the bind-service map. */
    fun installStore() = StoreBillingService(app).also {
        // The store package together with the billing service class forms the component that the
        // bind is matched against.
        val component = ComponentName("com.android.vending", StoreBillingService::class.java.name)
        // Makes the billing bind intent, limited to the store package, resolve to that service.
        shadowOf(app.packageManager).addResolveInfoForIntent(
                Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(component.packageName),
                ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = component.packageName; name = component.className } })
        // Binding to that component hands the app this StoreBillingService instance.
        shadowOf(app).setComponentNameAndServiceForBindService(component, it)
    }

    /** The phone the app needs: the two cameras, the store and OpenGL ES 3. */
    fun setUpPhone() {
        addCameras()
        installStore()
        // Reports OpenGL ES 3 support, which the intro screen checks before it opens the camera.
        shadowOf(app.getSystemService(ActivityManager::class.java))
                .setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30000 })
    }

    /** The phone and permissions, then CameraActivity as IntroFragment's navigation starts it. */
    fun start(green: Boolean = true, watermark: Boolean = false): ActivityController<CameraActivity> {
        setUpPhone()
        // The permissions are granted up front, so no permission request gets in the way of
        // opening the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val intent = Intent(app, CameraActivity::class.java).putExtra("green", green).putExtra("watermark", watermark)
        // setup() runs create, start, resume and visible; the settle then runs the camera work
        // posted during resume.
        return Robolectric.buildActivity(CameraActivity::class.java, intent).setup().also { settle(it.get()) }
    }

    /**
     * Plays NightView's GL thread (the real one is stopped): the surface (created, then changed to
     * the view's size) when the renderer is not rendering, the queued events, then [frames] frames.
     */
    fun playGl(activity: CameraActivity, frames: Int = 1) {
        val view = activity.night_view
        val renderer = view.renderer
        // Stops the view's real GL thread and waits for it, so from then on only this method calls
        // the renderer.
        val thread = ReflectionHelpers.getField<Any>(view, "mGLThread")
        ReflectionHelpers.callInstanceMethod<Any>(thread, "requestExitAndWait")
        // Events queued for the GL thread wait in this list. runEvents drains it in order,
        // including any events queued while it is draining.
        val events = ReflectionHelpers.getField<ArrayList<Runnable>>(thread, "mEventQueue")
        val runEvents = { while (events.isNotEmpty()) events.removeAt(0).run() }
        // Surface setup runs only while the renderer is not rendering, so repeated calls keep a
        // single surface.
        if (!renderer.rendering) {
            renderer.onSurfaceCreated(gl, object : EGLConfig() {})
            renderer.onSurfaceChanged(gl, view.width, view.height)
        }
        runEvents()
        repeat(frames) {
            // Reports a new camera frame before each draw, as the surface texture's listener
            // would.
            renderer.surfaceTexture?.let { renderer.onFrameAvailable(it) }
            renderer.onDrawFrame(gl)
            runEvents()
            // Work that the draw posted to the loopers runs before the next frame.
            settle(activity)
        }
        settle(activity)
    }

    /** Runs what the main looper and the camera's background thread have queued. */
    fun settle(activity: CameraActivity) = repeat(3) {
        // Three rounds of background looper then main looper let work that hops between the two
        // threads finish. The background looper is skipped while none exists.
        activity.camera.backgroundHandler?.looper?.let { shadowOf(it).idle() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Settles until [done] holds (work on other threads, e.g. the IO dispatcher), for at most 5 s. */
    fun waitUntil(activity: CameraActivity, done: () -> Boolean) {
        // Returns after five seconds whether or not done holds, checking about every 10 ms in
        // between.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            settle(activity)
            Thread.sleep(10)
        }
    }
}
