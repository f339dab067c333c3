/*
 * Adds a 30-pixel top gap above every grid cell outside the first row, assuming four cells per row
 * as in showShare.
 */
package app.share

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ShareSpacingDecoration() : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        //不是第一行的格子都设一个顶部的间距
        val position = parent.getChildAdapterPosition(view)
        // Integer division by 4 gives the row. Position 5 is row 1 and gets the gap; positions 0
        // to 3, and NO_POSITION (-1/4 = 0), do not.
        if(position / 4 >= 1){
            outRect.top = 30
        }
    }
}
