package com.cyroza.nightcam

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import app.photos.PhotosViewModel
import com.android.vending.billing.IInAppBillingService
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

object IntroKit {
    val app get() = RuntimeEnvironment.getApplication()

    fun photo(name: String) = File(PhotosViewModel(app).photosDir, name).apply { writeBytes(ByteArray(16)) }

    fun startMain(intent: Intent = Intent()): MainActivity =
            Robolectric.buildActivity(MainActivity::class.java, intent.setClass(app, MainActivity::class.java)).setup().get().also { idle() }

    /** The phone's store: it answers billing with [purchases] (none: unpaid, so ads are on) and keeps acknowledged tokens. */
    class Store : IInAppBillingService.Stub() {
        @Volatile var purchases = arrayListOf<String>()
        val acknowledged = arrayListOf<String>()
        override fun isBillingSupported(v: Int, p: String, t: String) = 0
        override fun getSkuDetails(v: Int, p: String, t: String, skus: Bundle) = Bundle()
        override fun getPurchases(v: Int, p: String, t: String, token: String?) = Bundle().apply { putStringArrayList("purchases", purchases) }
        override fun getBuyIntentExtraParams(v: Int, p: String, s: String, t: String, d: String?, e: Bundle) = Bundle()
        override fun acknowledgePurchaseExtraParams(v: Int, p: String, token: String, e: Bundle) =
                Bundle().also { synchronized(acknowledged) { acknowledged += token } }
    }

    fun installStore(store: Store = Store()) = store.also {
        val component = ComponentName("com.android.vending", "Store")
        shadowOf(app.packageManager).addResolveInfoForIntent(
                Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(component.packageName),
                ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = component.packageName; name = component.className } })
        shadowOf(app).setComponentNameAndServiceForBindService(component, it)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    fun waitFor(condition: () -> Boolean) {
        repeat(250) {
            idle()
            if (condition()) return idle()
            Thread.sleep(20)
        }
        fail("timed out")
    }
}
