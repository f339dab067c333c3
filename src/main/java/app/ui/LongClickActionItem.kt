/*
 * One long-press menu entry: its action, label, and optional link, image and page URLs.
 */
package app.ui

data class LongClickActionItem(
     val itemType: LongClickActionType
    ,val itemDesc: String
    ,val linkUrl: String?
    ,val imageUrl: String?
    ,val pageUrl:String?
)
