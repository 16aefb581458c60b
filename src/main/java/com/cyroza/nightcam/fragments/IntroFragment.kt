/*
 * Runs the app's start screen, wiring five buttons, an image list and two ad flags to three view
 * models that onViewCreated fetches, so those lateinit fields must be set before any click or
 * observer runs. The camera buttons go through startCamera. It checks for OpenGL ES 3.0, asks for
 * missing permissions under code 123 and may show an interstitial before proceedToCamera
 * navigates. When the system answers a permission request, onRequestPermissionsResult carries on
 * along the same path. The other buttons open the store listing, start a purchase or share a link,
 * while observers tied to the view lifecycle keep the pay button, banner and photo list current.
 */
package com.cyroza.nightcam.fragments

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.app.ShareCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyroza.nightcam.R
import app.photos.AdViewModel
import app.photos.PhotosViewModel
import app.glide.ImageAdapter
import app.navigation.IntroFragmentDirections
import app.navigation.IntroReloadRunnable
import androidx.navigation.fragment.NavHostFragment
import app.glide.PermissionHelper
import com.cyroza.nightcam.viewmodel.BillingViewModel
import com.android.billingclient.api.BillingFlowParams
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.farshidabz.vita.VitaOwner
import com.farshidabz.vita.vita
import app.util.AppUtils

class IntroFragment : Fragment() {

    /**
     * Set by startCamera and read later by proceedToCamera, which may run only after a permission
     * result arrives, so the chosen mode has to outlive the click.
     */
    @JvmField
    var nightMode = false

    private lateinit var analytics: FirebaseAnalytics
    /**
     * Holds the activity, the permission list and the isRequesting flag, which stops a second
     * request from starting while one is still pending.
     */
    private lateinit var permissionHelper: PermissionHelper
    private lateinit var billing: BillingViewModel
    private lateinit var ads: AdViewModel
    private lateinit var photos: PhotosViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_intro, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        analytics = FirebaseAnalytics.getInstance(requireContext())

        // view models are obtained through the Vita scopes
        billing = vita.with(VitaOwner.Multiple(this)).getViewModel<BillingViewModel>()

        ads = vita.with(VitaOwner.Multiple(this)).getViewModel<AdViewModel>()

        photos = vita.with(VitaOwner.Multiple(this)).getViewModel<PhotosViewModel>()

        // Each number selects a branch in ButtonClickListener.onClick, so changing a number here
        // changes what the button does.
        requireView().findViewById<Button>(R.id.button_night_camera).setOnClickListener(ButtonClickListener(0, this))
        requireView().findViewById<Button>(R.id.button_light_camera).setOnClickListener(ButtonClickListener(1, this))
        requireView().findViewById<Button>(R.id.button_rate).setOnClickListener(ButtonClickListener(2, this))
        requireView().findViewById<Button>(R.id.button_pay).setOnClickListener(ButtonClickListener(3, this))
        requireView().findViewById<Button>(R.id.button_share).setOnClickListener(ButtonClickListener(4, this))

        val recycler = requireView().findViewById<RecyclerView>(R.id.recycler_images)
        // In portrait the images form a three-column grid; in any other orientation they form a
        // single horizontal row.
        recycler.resources.let { resources ->
            recycler.layoutManager =
                    if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        GridLayoutManager(recycler.context, 3)
                    } else {
                        LinearLayoutManager(recycler.context, LinearLayoutManager.HORIZONTAL, false)
                    }
        }

        // The adapter starts empty, and its files arrive through the photosData observer below.
        recycler.adapter = ImageAdapter().apply {
            itemClickListener = object: ImageAdapter.ItemClickListener {
                override fun onItemClick(position: Int) {
                    this@IntroFragment.onImageSelected(position)
                }
            }
        }

        // Both permissions are checked on every camera start, but only CAMERA decides whether
        // onRequestPermissionsResult continues.
        val permissions = arrayOf(CAMERA, WRITE_EXTERNAL_STORAGE)
        PermissionHelper(requireActivity(), permissions)
                .apply { messageResourceIfDenied = R.string.permission_denied }
                .also { this.permissionHelper = it }

        // Binding to viewLifecycleOwner ends these observers with the view, which matters because
        // each of them calls requireView().
        billing.adsDisabledLiveData.observe(viewLifecycleOwner, LiveDataObserver(0, this))
        ads.adsEnabledLiveData.observe(viewLifecycleOwner, LiveDataObserver(1, this))
        photos.photosData.observe(viewLifecycleOwner, Observer { files ->
            val recycler = requireView().findViewById<RecyclerView>(R.id.recycler_images)
            // The cast relies on the ImageAdapter set above; each emission replaces the whole list
            // and redraws every item.
            with (recycler.adapter as ImageAdapter) {
                this.files = files
                notifyDataSetChanged()
            }
        })
    }

    /**
     * For any request code other than 123, denied stays empty and the camera still opens. Example:
     * asking for [CAMERA, WRITE_EXTERNAL_STORAGE] and getting [GRANTED, DENIED] gives denied =
     * [WRITE_EXTERNAL_STORAGE], so the toast shows and navigation still happens.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val helper = permissionHelper
        val denied = ArrayList<String>()
        // 123 is the request code used when asking for the permissions
        if (requestCode == 123) {
            // Clearing the flag lets a later camera tap ask again.
            helper.isRequesting = false
            for (i in grantResults.indices) {
                // The size check stops a result index beyond the permissions array from being
                // read.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED && i < permissions.size)
                    denied.add(permissions[i])
            }
            if (denied.isNotEmpty() && helper.messageResourceIfDenied != 0)
                Toast.makeText(helper.activity, helper.messageResourceIfDenied, Toast.LENGTH_LONG).show()
        }
        // This path calls proceedToCamera directly, without the interstitial check in startCamera.
        if (!denied.contains(CAMERA))
            proceedToCamera()
    }

    override fun onResume() {
        super.onResume()
        analytics.setCurrentScreen(requireActivity(), "Intro", null)
    }

    private fun startCamera(nightMode: Boolean) {
        this.nightMode = nightMode
        // When no ActivityManager is available, the GL check is skipped and the start goes on.
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        if (manager != null) {
            val info = manager.deviceConfigurationInfo
            // reqGlEsVersion keeps the major version in its upper 16 bits, so a device reporting
            // 0x20000 (ES 2.0) gets the error toast and the camera does not start.
            if (info.reqGlEsVersion < 0x30000) {
                Toast.makeText(context, R.string.gl_version_error, Toast.LENGTH_LONG).show()
                return
            }
        }

        // ask for the permissions that are not granted yet
        val helper = permissionHelper
        var granted = false
        // While a request is still pending, granted stays false and the tap does nothing.
        if (!helper.isRequesting) {
            val missing = ArrayList<String>()
            for (permission in helper.permissions) {
                if (!PermissionHelper.hasPermission(helper.activity, permission))
                    missing.add(permission)
            }
            if (missing.isEmpty()) {
                granted = true
            } else {
                helper.isRequesting = true
                // After the request, the method returns below, and the flow continues in
                // onRequestPermissionsResult once the system replies.
                requestPermissions(missing.toTypedArray(), 123)
            }
        }
        if (!granted)
            return

        with (ads) {
            // attempts goes up on every start that has its permissions. The first start goes from
            // 0 to 1 and shows no ad. The second goes from 1 to 2, so it shows the interstitial if
            // one is ready and loaded.
            if (++attempts > 1 && isAdReady) {
                mInterstitialAd.let { ad ->
                    if (ad.isLoaded) {
                        // The method returns without navigating; the runnable stored as
                        // onCloseAction is given this fragment.
                        onCloseAction = IntroReloadRunnable(this@IntroFragment)
                        ad.show()
                        return
                    }
                }
            }
        }
        proceedToCamera()
    }

    fun proceedToCamera() {
        // The second argument is true unless the ads-disabled value is exactly true, so a null
        // value that is not yet known counts as ads allowed.
        val action = IntroFragmentDirections.actionIntroToCamera(nightMode, billing.adsDisabledLiveData.value != true)
        NavHostFragment.findNavController(this).navigate(action)
    }

    private fun onImageSelected(position: Int) {
        // position is the adapter index of the image that was tapped.
        NavHostFragment.findNavController(this)
                .navigate(IntroFragmentDirections.actionIntroToGallery(position))
    }

    private fun openStore() {
        // start Google Play Store or web browser
        try {
            startActivity(buildStoreIntent("market://details"))
        } catch (marketMissing: ActivityNotFoundException) {
            try {
                // Used when no app handles the market scheme; if the browser link also fails, the
                // error is only logged and reported, and nothing is shown to the user.
                startActivity(buildStoreIntent("https://play.google.com/store/apps/details"))
            } catch (e: ActivityNotFoundException) {
                Log.e("IntroFragment", e.toString())
                // report the failure
                reporting.ErrorReporter.report(Exception("IntroFragment: $e"))
            }

        }
    }

    private fun buildStoreIntent(storeUrl: String): Intent {
        // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as its own task.
        return Intent(Intent.ACTION_VIEW, Uri.parse("$storeUrl?id=${context?.packageName}"))
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
    }

    /**
     * A single listener class serves all five buttons, choosing its branch by action; any other
     * code does nothing.
     */
    private class ButtonClickListener(
            private val action: Int,
            private val fragment: IntroFragment
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            when (action) {
                0 -> fragment.startCamera(true)
                1 -> fragment.startCamera(false)
                2 -> fragment.openStore()
                3 -> with (fragment) {
                    // The product details are looked up in the map under the key "disable_ads".
                    val params = BillingFlowParams.newBuilder()
                            .setSkuDetails(billing.skuDetailsMap["disable_ads"])
                            .build()
                    // The pay button's visibility follows adsDisabledLiveData through
                    // LiveDataObserver with action 0.
                    billing.mBillingClient.launchBillingFlow(requireActivity(), params)
                }
                4 -> with (fragment) {
                    // record the share in analytics
                    AppUtils.logEvent(analytics, "App")
                    val activity = requireActivity()
                    // The shared text is the app name, a newline and a store link built from the
                    // package name.
                    ShareCompat.IntentBuilder.from(activity)
                            .setType("text/plain")
                            .setText("${getString(R.string.app_name)}\nhttp://play.google.com/store/apps/details?id=${context?.packageName}")
                            .startChooser()
                }
            }
        }
    }

    /**
     * Action 0 observes the ads-disabled flag. Any other code observes the ads-enabled flag.
     */
    private class LiveDataObserver(
            private val action: Int,
            private val fragment: IntroFragment
    ) : Observer<Boolean> {

        /**
         * t may be null, and both branches treat null as false, so the pay button is shown and the
         * banner is hidden.
         */
        override fun onChanged(t: Boolean?) {
            if (action == 0) {
                val button = fragment.requireView().findViewById<Button>(R.id.button_pay)
                // the pay button is shown only while ads are not disabled
                AppUtils.setVisible(button, t != true)
            } else {
                val adView = fragment.requireView().findViewById<AdView>(R.id.adView)
                // the banner is shown only while ads are enabled
                AppUtils.setVisible(adView, t == true)
                if (t == true)
                    // A new request is loaded each time the flag is emitted as true.
                    adView.loadAd(AdRequest.Builder().build())
            }
        }
    }

}
