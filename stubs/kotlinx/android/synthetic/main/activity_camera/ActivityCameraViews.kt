// Stand-in for the code that the Kotlin Android Extensions plugin generated from layout
// activity_camera (kotlinx.android.synthetic.main.activity_camera.*): one view accessor per view
// that CameraActivity names. No such plugin runs in this build.
package kotlinx.android.synthetic.main.activity_camera

import android.app.Activity
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import com.cyroza.nightcam.R
import com.cyroza.nightcam.camera.NightView
import com.cyroza.nightcam.utils.RepeatButton

/**
 * Every read calls findViewById again, where the plugin's generated code caches each view in a
 * per-activity map after its first lookup.
 */
val Activity.night_view: NightView get() = findViewById(R.id.night_view)
val Activity.shot_button: Button get() = findViewById(R.id.shot_button)
val Activity.record_button: ImageButton get() = findViewById(R.id.record_button)
val Activity.last_image: ImageView get() = findViewById(R.id.last_image)
val Activity.flip_button: Button get() = findViewById(R.id.flip_button)
val Activity.light_button: Button get() = findViewById(R.id.light_button)
val Activity.hdr_button: Button get() = findViewById(R.id.hdr_button)
val Activity.acc_down_button: RepeatButton get() = findViewById(R.id.acc_down_button)
val Activity.acc_up_button: RepeatButton get() = findViewById(R.id.acc_up_button)
val Activity.exposure_down_button: RepeatButton get() = findViewById(R.id.exposure_down_button)
val Activity.exposure_up_button: RepeatButton get() = findViewById(R.id.exposure_up_button)
val Activity.settings_button: Button get() = findViewById(R.id.settings_button)
val Activity.acc_bar: SeekBar get() = findViewById(R.id.acc_bar)
val Activity.exposure_bar: SeekBar get() = findViewById(R.id.exposure_bar)
val Activity.shot_progress: ProgressBar get() = findViewById(R.id.shot_progress)
val Activity.timer_progress: ProgressBar get() = findViewById(R.id.timer_progress)
