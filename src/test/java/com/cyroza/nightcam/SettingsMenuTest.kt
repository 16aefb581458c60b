/*
 * Opens the camera activity's settings popup under Robolectric and drives it by row text. The
 * tests check which rows each mode lists, what a click changes on screen, and which preference key
 * and value it stores. Popups are taken from the shadow application's latest popup window after
 * settle. Rows are named by their first visible label, so a row can be found only while its text
 * shows.
 */
package com.cyroza.nightcam

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.PopupWindow
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyroza.nightcam.CameraTestHost.playGl
import com.cyroza.nightcam.CameraTestHost.settle
import kotlinx.android.synthetic.main.activity_camera.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsMenuTest {
    private lateinit var activity: CameraActivity
    private val prefs get() = activity.getPreferences(Context.MODE_PRIVATE)
    private fun s(id: Int) = activity.getString(id)
    private fun s(vararg ids: Int) = ids.map { s(it) }

    /**
     * green true gives the list with the effects and colors rows; false leaves those rows out and
     * shows the exposure bar.
     */
    private fun open(green: Boolean = true) {
        activity = CameraTestHost.start(green).get()
        playGl(activity)
    }

    /**
     * settle lets posted work show the popup first; latestPopupWindow is the last one shown, so
     * after a row click it is the submenu, not the menu.
     */
    private fun popup(): PopupWindow = settle(activity).let { shadowOf(activity.application).latestPopupWindow }
    private fun showSettings(): PopupWindow = activity.settings_button.performClick().let { popup() }
    /**
     * These are only the RecyclerView's attached children, so rows that are not laid out are
     * missing from this list and from row().
     */
    private fun rows(p: PopupWindow) = (p.contentView as RecyclerView).let { list -> List(list.childCount) { list.getChildAt(it) } }
    private fun View.label(id: Int) = findViewById<TextView>(id)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()
    /**
     * Switch text wins over the name, which wins over the value, so a value-only row such as a
     * bitrate choice is named by its value.
     */
    private fun View.name() = label(R.id.setting_switch) ?: label(R.id.setting_name) ?: label(R.id.setting_value)
    private fun PopupWindow.row(text: String) = rows(this).first { it.name() == text }

    @Test
    fun nightListTogglesInPlace() {
        open()
        val menu = showSettings()
        assertEquals(s(R.string.effects, R.string.colors, R.string.equalization, R.string.exposure,
                R.string.stabilization, R.string.video_bitrate, R.string.timer), rows(menu).map { it.name() })
        val switch = menu.row(s(R.string.stabilization)).findViewById<Switch>(R.id.setting_switch)
        switch.performClick()
        assertTrue(switch.isChecked && menu.isShowing)
        assertTrue(prefs.getBoolean("green_stabilization", false))
    }

    @Test
    fun brightListAndExposureOff() {
        open(green = false)
        val menu = showSettings()
        assertEquals(s(R.string.equalization, R.string.exposure, R.string.stabilization, R.string.video_bitrate,
                R.string.timer), rows(menu).map { it.name() })
        val bar = listOf(activity.exposure_bar, activity.exposure_down_button, activity.exposure_up_button)
        assertTrue(bar.all { it.visibility == View.VISIBLE })
        menu.row(s(R.string.exposure)).performClick()
        popup().row(s(R.string.off)).performClick()
        assertTrue(bar.all { it.visibility == View.GONE })
    }

    @Test
    fun timerClosesMenusAndShowsSeconds() {
        open()
        val menu = showSettings()
        menu.row(s(R.string.timer)).performClick()
        val values = popup()
        values.row("5 " + s(R.string.sec)).performClick()
        // Picking a value closes both the submenu and the menu; the next showSettings builds a
        // fresh popup whose timer row shows the stored 5.
        assertFalse(menu.isShowing || values.isShowing)
        assertEquals(5, prefs.getInt("shot_timer", 0))
        assertEquals("5 " + s(R.string.sec), showSettings().row(s(R.string.timer)).label(R.id.setting_value))
    }

    @Test
    fun colourSwatchAndBitrate() {
        open()
        showSettings().row(s(R.string.colors)).performClick()
        popup().contentView.findViewById<View>(R.id.color_button4).performClick()
        assertEquals(Color.BLACK to Color.WHITE, activity.processor.colors.let { it.foreColor to it.backColor })
        assertEquals(Color.BLACK to Color.WHITE, prefs.getInt("color_fore", 0) to prefs.getInt("color_back", 0))
        showSettings().row(s(R.string.video_bitrate)).performClick()
        val values = popup()
        // Bitrate labels join the number and the unit with no space, unlike the timer's "5 "
        // label; 10 is stored as 10000000, the label's number times a million.
        assertEquals(listOf(1, 3, 5, 10, 15).map { "$it" + s(R.string.mbs) }, rows(values).map { it.name() })
        values.row("10" + s(R.string.mbs)).performClick()
        assertEquals(10000000, prefs.getInt("video_bitrate", 0))
    }
}
