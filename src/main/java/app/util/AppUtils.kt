/*
 * Stateless helpers for view visibility, Size math and analytics events, all callable from Java as
 * static methods.
 */
package app.util

import android.os.Bundle
import android.util.Size
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics

/** The app's small view, size and analytics helpers. */
object AppUtils {

    /**
     * GONE rather than INVISIBLE, so a hidden view takes no layout space.
     */
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * INVISIBLE and GONE both count as not visible.
     */
    @JvmStatic
    fun isVisible(view: View) = view.visibility == View.VISIBLE

    /** Each side divided by [factor]. */
    @JvmStatic
    fun scale(size: Size, factor: Int) = Size(size.width / factor, size.height / factor)

    /** The preview size before one is chosen: none. */
    @JvmStatic
    fun defaultSize() = Size(0, 0)

    /**
     * JvmOverloads gives Java a two-argument form with value null. Without a value, the event is
     * still logged, with an empty bundle.
     */
    @JvmStatic
    @JvmOverloads
    fun logEvent(analytics: FirebaseAnalytics, event: String, value: String? = null) {
        val params = Bundle()
        if (value != null) params.putString("value", value)
        analytics.logEvent(event, params)
    }
}
