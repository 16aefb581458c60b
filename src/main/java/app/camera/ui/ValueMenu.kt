/*
 * Popup list of values for a setting, where each row shows the setting's formatted text and keeps
 * the raw value. show() builds the label and value pairs, opens the menu at the anchor, and then
 * gives the adapter a PopupValueListener for the menu, anchor and setting.
 */
package app.camera.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyroza.nightcam.R

class ValueMenu(context: Context, rotation: Float, values: List<Pair<String, Any>>) : SettingsPopup<ValueMenu.ValueViewHolder>(context, rotation, ValueMenuAdapter(values)) {

    interface ValueListener {
        fun onValueSelected(value:Any)
    }

    class ValueMenuAdapter(private val values: List<Pair<String, Any>>) : RecyclerView.Adapter<ValueViewHolder>() {
        /**
         * Stays null until show() assigns it.
         */
        var listener: ValueListener?=null;
        override fun onBindViewHolder(holder: ValueViewHolder, position: Int) {
            val pair = values[position]
            holder.valueText?.text = pair.first
            holder.itemView.apply {
                // A new click listener is set on every bind, so a recycled row always carries the
                // pair for its current position.
                setOnClickListener(OptionClickListener(this@ValueMenuAdapter, pair))
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ValueViewHolder = ValueViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_value, parent, false
            )
        )

        override fun getItemCount(): Int {
            return values.size
        }
    }

    class ValueViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * If the inflated row has no setting_value view, this is null and the label is left unset.
         */
        val valueText: TextView? = itemView.findViewById(R.id.setting_value)
    }

    companion object {
        @JvmStatic
        fun show(anchor:View, rotation: Float, setting: Setting, values:List<Any>) {
            val list = ArrayList<Pair<String, Any>>()
            // Every value is kept next to its display text, so rows show the text while clicks
            // pass on the raw value.
            values.forEach { list.add(setting.format(it) to it) }
            val menu =
                ValueMenu(anchor.context, rotation, list)
            menu.showAt(anchor)
            (menu.adapter as ValueMenuAdapter).listener = PopupValueListener(menu, anchor, setting)
        }

    }
}
