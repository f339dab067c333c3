/*
 * Renders the share options as a grid of icon buttons with text labels and reports taps to a
 * single registered listener. Each row's share target picks its icon. The WeChat and QQ targets
 * set a drawable as the button background. Copy-link, browser and more clear the background and
 * set an icon-font glyph as the button image. The click handler is attached only while a row is
 * bound, so the listener has to be set before binding.
 */
package app.share

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ansaiwaimai.a.R
import app.ui.IconFont
import app.ui.ShareTarget
import androidx.core.content.ContextCompat
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize

class ShareAdapter(private val context: Context,
                   private val shareItems: List<ShareOption>):
    RecyclerView.Adapter<ShareAdapter.ShareViewHolder>() {

    /**
     * There is one listener at most. While it is null, rows are bound with no click handler at
     * all.
     */
    private var listener: OnItemClickListener? = null

    /**
     * Rows bound while no listener was set stay without a handler until they are bound again. Rows
     * that already have a handler pick up the new listener, because the handler reads this field
     * at click time.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Looks up the icon button and the name label once for each inflated share_dialog_share_item
     * row.
     */
    class ShareViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val iconButton = itemView.findViewById<ImageButton>(R.id.share_icon) as ImageButton
        val nameView = itemView.findViewById<TextView>(R.id.share_type_name) as TextView
    }

    /**
     * Sets the label from shareTypeName, then the icon from shareType, then the click handler, for
     * the option at this position.
     */
    override fun onBindViewHolder(holder: ShareViewHolder, position: Int) {
        val item = shareItems[position]
        holder.nameView.text = item.shareTypeName
        val shareType = item.shareType
        // This is a size in dp and is used only by the three icon-font branches.
        val iconSize = 20
        when(shareType) {
            ShareTarget.wechat_session -> {
                holder.iconButton.setBackground(ContextCompat.getDrawable(context, R.drawable.wechat_session))
            }
            ShareTarget.wechat_timeline -> {
                holder.iconButton.setBackground(ContextCompat.getDrawable(context, R.drawable.wechat_timeline))
            }
            ShareTarget.qq -> {
                holder.iconButton.setBackground(ContextCompat.getDrawable(context, R.drawable.qq))
            }
            ShareTarget.qzone -> {
                holder.iconButton.setBackground(ContextCompat.getDrawable(context, R.drawable.qq_space))
            }
            ShareTarget.copy_link -> {
                // Clearing the background keeps a platform drawable from a previous binding of
                // this reused row from showing behind the glyph.
                holder.iconButton.setBackground(null)
                val iconDrawable = IconicsDrawable(context)
                iconDrawable.icon('\ue642', IconFont.iconTypeface)
                iconDrawable.color(IconicsColor.colorRes(R.color.colorPrimary))
                iconDrawable.size(IconicsSize.dp(iconSize))
                holder.iconButton.setImageDrawable(iconDrawable)
            }
            ShareTarget.open_in_browser -> {
                holder.iconButton.setBackground(null)
                val iconDrawable = IconicsDrawable(context)
                iconDrawable.icon('\ue73a', IconFont.iconTypeface)
                iconDrawable.color(IconicsColor.colorRes(R.color.colorPrimary))
                iconDrawable.size(IconicsSize.dp(iconSize))
                holder.iconButton.setImageDrawable(iconDrawable)
            }
            ShareTarget.more -> {
                holder.iconButton.setBackground(null)
                val iconDrawable = IconicsDrawable(context)
                iconDrawable.icon('\ue879', IconFont.iconTypeface)
                iconDrawable.color(IconicsColor.colorRes(R.color.colorPrimary))
                iconDrawable.size(IconicsSize.dp(iconSize))
                holder.iconButton.setImageDrawable(iconDrawable)
            }
            else -> {
            }
        }

        // The check is made at bind time; the lambda still goes through the field, so it reaches
        // whichever listener is current when the tap happens.
        if (listener != null) {
            // The position is captured during binding and indexes the same list passed to the
            // constructor.
            holder.iconButton.setOnClickListener { v -> listener?.onItemClick(v, position) }
        }
    }

    /**
     * Receives the tapped button and the option's index in shareItems.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.share_dialog_share_item, parent, false)
        return ShareViewHolder(itemView)
    }

    /**
     * The count comes from the list fixed at construction, so rows never change after the adapter
     * is created.
     */
    override fun getItemCount(): Int {
        return shareItems.size
    }
}
