/*
 * Popup for choosing foreground and background colors, written into the shared ColorSetting. Two
 * seek bars use progress as a hue in degrees, with progress 0 meaning black. setBarColor and
 * onProgressChanged convert between colors and progress so the thumb tint and stored color stay in
 * step. Swatch buttons set both colors at once and move both bars to match. All view lookups go
 * through contentView, so it must be set before createSwatch runs.
 */
package app.camera.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.SeekBar
import com.cyroza.nightcam.R

class ColorPickerPopup(
    @JvmField val context: Context,
    @JvmField val colors: ColorSetting
) : PopupWindow(context), SeekBar.OnSeekBarChangeListener {

    /**
     * Twelve stops spaced 360/11 (about 32.7) degrees apart, so both ends are red and the strip
     * lines up with the bar's 0..360 hue range.
     */
    @JvmField val gradient = GradientDrawable(
        GradientDrawable.Orientation.LEFT_RIGHT,
        IntArray(12) { hue ->
            Color.HSVToColor(floatArrayOf((360f * hue) / 11, 1f, 1f))
        }
    )

    // Black sits at progress 0, so a hue of 0 (red) is placed at the far end (360).
    fun setBarColor(bar: SeekBar, color: Int) {
        // The hue is truncated to a whole degree, so pure green (hue 120) gives progress 120.
        bar.progress = if (color == Color.BLACK) 0 else FloatArray(3).also { Color.colorToHSV(color, it) }.let {
            (it[0]).toInt().takeIf { 0 != it } ?: 360
        }
        bar.thumb.setTint(color)
    }

    override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            // Only user drags are handled; progress 90 becomes the fully saturated hue at 90
            // degrees.
            val color = if (progress == 0) Color.BLACK else Color.HSVToColor(floatArrayOf(progress.toFloat(), 1f, 1f))
            bar?.let { setBarColor(it, color) }
            when (bar?.id) {
                R.id.fore_bar -> colors.setForeColor(color)
                R.id.back_bar -> colors.setBackColor(color)
            }
        }
    }

    override fun onStartTrackingTouch(bar: SeekBar?) {}

    override fun onStopTrackingTouch(bar: SeekBar?) {}

    fun createSwatch(id: Int, color: Int): ImageButton =
        (contentView.findViewById<View>(id) as ImageButton).apply {
            // Every swatch pairs its color with a contrasting one: white for a black swatch, black
            // for any other.
            val other = if (color == Color.BLACK) Color.WHITE else Color.BLACK
            setOnClickListener {
                colors.setForeColor(color)
                colors.setBackColor(other)
                setBarColor(findSeekBar(R.id.fore_bar), color)
                setBarColor(findSeekBar(R.id.back_bar), other)
            }
            drawable.setTint(color)
            background.setTint(other)
        }

    fun findSeekBar(id: Int): SeekBar = contentView.findViewById<View>(id) as SeekBar
}
