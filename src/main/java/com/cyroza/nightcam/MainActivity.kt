/*
 * Sets up the main screen. It obtains the billing and ad view models, and lets the billing flag
 * for disabled ads decide whether an interstitial ad is created and shown. It picks the navigation
 * start destination from the launching intent. The billing model observes the activity lifecycle,
 * and the ad is built only on the first value that enables ads. A rating dialog is requested on
 * every creation, and its submitted feedback is logged and reported as an error.
 */
package com.cyroza.nightcam

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import app.photos.AdViewModel
import app.photos.CloseAction
import app.photos.NoOpListener
import app.navigation.GalleryFragmentArgs
import com.cyroza.nightcam.viewmodel.BillingViewModel
import com.farshidabz.vita.VitaOwner
import com.farshidabz.vita.vita
import com.codemybrainsout.ratingdialog.RatingDialog
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

class MainActivity : AppCompatActivity() {

    /**
     * Both view models are lateinit and are assigned at the start of onCreate, before any observer
     * or lifecycle registration reads them.
     */
    lateinit var billing: BillingViewModel
    lateinit var ads: AdViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Resolve each view model through a provider matching the owner type
        billing = vita.with(VitaOwner.Multiple(this)).getViewModel<BillingViewModel>()
        ads = vita.with(VitaOwner.Multiple(this)).getViewModel<AdViewModel>()

        // The observer runs on each emission while the activity is active, so showAd is called on
        // every change, including when ads are disabled.
        billing.adsDisabledLiveData.observe(this,
                Observer { value ->
                    val adsEnabled = !value
                    // the interstitial ad is created only once, when ads are enabled
                    if (adsEnabled && ads.mInterstitialAd == null) {
                        // The application context is used, so the ad object does not hold this
                        // activity instance.
                        val context = ads.getApplication<Application>() as Context
                        MobileAds.initialize(context, NoOpListener.INSTANCE)
                        val interstitialAd = InterstitialAd(context)
                        ads.mInterstitialAd = interstitialAd
                        interstitialAd.setAdUnitId(context.getString(R.string.admob_gallery_unit_id))
                        interstitialAd.setAdListener(CloseAction(ads))
                    }
                    ads.adsEnabledLiveData.value = adsEnabled
                    ads.showAd()
                })

        lifecycle.addObserver(billing)

        findNavController(R.id.fragment_container).let {
            val inflater = it.navInflater
            val navGraph = inflater.inflate(R.navigation.nav_graph)
            // Staying null passes no arguments, and the graph keeps its own start destination.
            var startDestinationArgs: Bundle? = null

            // if the intent asks for the gallery, then set gallery fragment as a start destination
            if (intent.extras?.getBoolean("GALLERY") == true) {
                navGraph.startDestination = R.id.gallery_fragment

                // The map always holds image_position 0 here, so the containsKey check passes and
                // the bundle carries image_position 0.
                val argumentsMap = HashMap<String, Any>()
                argumentsMap["image_position"] = 0
                val galleryArgs = GalleryFragmentArgs(argumentsMap)
                val argsBundle = Bundle()
                if (galleryArgs.arguments.containsKey("image_position")) {
                    argsBundle.putInt("image_position", galleryArgs.arguments["image_position"] as Int)
                }
                startDestinationArgs = argsBundle
            }

            it.setGraph(navGraph, startDestinationArgs)
        }

        val rateDialogBuilder = RatingDialog.Builder(this)
        rateDialogBuilder.threshold(4)
        rateDialogBuilder.session(5)
        // A null submission becomes an empty string through orEmpty.
        rateDialogBuilder.onRatingBarFormSubmit { logError(it.orEmpty()) }
        rateDialogBuilder.build().show()
    }

    /**
     * Writes to Logcat and reports an exception whose message is prefixed with TAG, such as
     * "MainActivity: text".
     */
    private fun logError(error: String) {
        Log.e(TAG, error)
        reporting.ErrorReporter.report(Exception("$TAG: $error"))
    }

    companion object {

        private const val TAG: String = "MainActivity"
    }
}
