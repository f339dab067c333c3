/*
 * Shows an array of long-press action items as list rows, inflating a new row from the given
 * layout for each position and putting the item's description into its action_desc text view.
 */
package app.ui

import ansaiwaimai.a.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

internal class ActionItemAdapter(context: Context, private val layoutResId: Int, private val items: Array<LongClickActionItem>) : ArrayAdapter<LongClickActionItem>(context, layoutResId, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = items[position]
        // convertView is ignored, so every call inflates a fresh row.
        val view = LayoutInflater.from(context).inflate(layoutResId, parent, false)

        val textView = view.findViewById<TextView>(R.id.action_desc)
        textView?.text = item.itemDesc
        return view
    }
}
