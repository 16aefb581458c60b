/*
 * Robolectric tests of the ads purchase as the main screen shows it: the pay button's visibility,
 * the billing object's ads-disabled flag and the watermark extra passed to the camera screen.
 * Purchases reach the app either as an updated-purchases broadcast or from a fake store installed
 * by CameraTestHost, which records the tokens it acknowledges.
 */
package com.cyroza.nightcam

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.view.View
import android.widget.Button
import com.android.vending.billing.StoreBillingService
import com.cyroza.nightcam.IntroKit.idle
import com.cyroza.nightcam.IntroKit.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private val app get() = RuntimeEnvironment.getApplication() as App

    /**
     * Builds one purchase record for disable_ads. The token is tok followed by the state, so state
     * 1 gives the tok1 that the last test expects.
     */
    private fun owned(state: Int, acknowledged: Boolean = true) =
            """{"productId":"disable_ads","purchaseState":$state,"acknowledged":$acknowledged,"purchaseToken":"tok$state"}"""

    @Before
    fun glAndPermissions() {
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30000 })
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun MainActivity.payVisible() = findViewById<Button>(R.id.button_pay).visibility == View.VISIBLE

    /**
     * Opens the camera from the main screen and reads the watermark extra of the activity it
     * started, or false if the extra is absent.
     */
    private fun MainActivity.cameraWatermark(): Boolean {
        findViewById<Button>(R.id.button_night_camera).performClick()
        idle()
        return shadowOf(app).nextStartedActivity.getBooleanExtra("watermark", false)
    }

    /**
     * Sends the purchases-updated broadcast with code 0 and a single purchase, then lets queued
     * work run.
     */
    private fun broadcast(purchase: String) {
        app.sendBroadcast(Intent("com.android.vending.billing.PURCHASES_UPDATED")
                .putExtra("code", 0).putStringArrayListExtra("purchases", arrayListOf(purchase)))
        idle()
    }

    @Test
    fun withoutStoreTheAppIsUnpaidAndWithItThePayButtonOpensThePurchaseScreenButGrantsNothing() {
        // First without a store. assertNotEquals with true lets the flag be either false or still
        // unset.
        val bare = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = bare.get()
        idle()
        assertEquals(true, activity.payVisible())
        assertNotEquals(true, activity.billing.adsDisabledLiveData.value)
        activity.findViewById<Button>(R.id.button_pay).performClick()
        idle()
        assertEquals(true, activity.payVisible())
        assertNotEquals(true, activity.billing.adsDisabledLiveData.value)
        assertEquals(true, activity.cameraWatermark())
        // The bare activity is torn down before the store is installed, so the second activity has
        // the store from its start.
        bare.pause().stop().destroy()

        CameraTestHost.installStore()
        val withStore = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits until product details for disable_ads have loaded before paying.
        waitFor { withStore.billing.skuDetailsMap.containsKey("disable_ads") }
        withStore.findViewById<Button>(R.id.button_pay).performClick()
        idle()
        val screen = shadowOf(app).nextStartedActivity
        // Clicking pay only opens the store's purchase screen for the product. Nothing is owned
        // yet, so the button and the watermark stay.
        assertEquals(StoreBillingService.PURCHASE_SCREEN, screen.action)
        assertEquals("disable_ads", screen.getStringExtra("sku"))
        assertEquals(true, withStore.payVisible())
        assertEquals(false, withStore.billing.adsDisabledLiveData.value)
        assertEquals(true, withStore.cameraWatermark())
    }

    @Test
    fun purchaseUpdateOwningDisableAdsRemovesAdsButPendingDoesNot() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // State 4 leaves the pay button and the watermark in place, while the state 0 record that
        // follows hides the button and drops the watermark.
        broadcast(owned(state = 4))
        assertEquals(true, activity.payVisible())
        assertEquals(true, activity.cameraWatermark())
        broadcast(owned(state = 0))
        assertEquals(false, activity.payVisible())
        assertEquals(false, activity.cameraWatermark())
    }

    @Test
    fun storeServicePurchaseFoundOnResumeIsAcknowledgedThroughTheClient() {
        val store = CameraTestHost.installStore()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // The store's first query finds no purchase, so the flag settles at false.
        waitFor { activity.billing.adsDisabledLiveData.value == false }
        assertEquals(false, activity.billing.adsDisabledLiveData.value)
        // Added after that query and unacknowledged. The pause and resume below are expected to
        // make the app find it and acknowledge it by its token.
        store.purchases += owned(state = 1, acknowledged = false)
        controller.pause().resume()
        waitFor { store.acknowledged.isNotEmpty() }
        assertEquals(listOf("tok1"), store.acknowledged)
        assertEquals(false, activity.payVisible())
    }
}
