/*
 * Builds and shows a bottom-sheet share menu for one action item. Each ShareOption pairs a target
 * and a label with a lambda. The order in which options are added is the order of the grid. The
 * same list backs the adapter and is indexed in the tap callback, which closes the sheet and then
 * runs that option. WeChat and QQ entries are added in pairs, only when their config is present
 * and the app is detected. Browser, copy and more are always added, so the grid holds three, five
 * or seven entries.
 */
package app.share

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ActionType
import app.ui.AppGlobals
import app.ui.ImageUtils
import app.ui.ShareTarget
import app.ui.currentTab
import app.ui.dispatchAction
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obrevan.hello.ActionItem
import org.jetbrains.anko.sdk27.coroutines.onClick

fun showShare(activity:Activity,item:ActionItem) {
    var options: ArrayList<ShareOption> = ArrayList()
    // If the config entry is null, short-circuiting means the install check never runs.
    if(AppGlobals.config?.wechatShare != null && isWxInstalled()){
        // The boolean argument is the only difference between this session entry and the timeline
        // entry below.
        options.add(ShareOption(ShareTarget.wechat_session,"微信"){
            shareActionItem(activity,true,item)
        })
        options.add(ShareOption(ShareTarget.wechat_timeline,"朋友圈"){
            shareActionItem(activity,false,item)
        })
    }
    if (AppGlobals.config?.qqShare != null && isQqInstalled(activity)) {
        options.add(ShareOption(ShareTarget.qq, "QQ") {
            shareActionItemWithAppName(activity, item)
        })
        options.add(ShareOption(ShareTarget.qzone, "QQ空间") {
            shareActionItemToQzone(activity, item)
        })
    }
    // All three branches dispatch the same openInBrowser action with item.url. For any other item
    // type, tapping this option does nothing.
    options.add(ShareOption(ShareTarget.open_in_browser,"浏览器打开"){
        if (item.type == ActionType.share) {
            dispatchAction(activity, ActionItem(ActionType.openInBrowser,item.url))
        } else if (item.type == ActionType.shareLink) {
            dispatchAction(activity, ActionItem(ActionType.openInBrowser,item.url))
        }else if(item.type == ActionType.shareImage){
            dispatchAction(activity, ActionItem(ActionType.openInBrowser,item.url))
        }
    })
    options.add(ShareOption(ShareTarget.copy_link,"复制链接"){
        // If the type matches none of the branches, text stays null and nothing is copied or
        // toasted.
        var text:String? = null
        if (item.type == ActionType.share) {
            val tab = currentTab()
            // For a plain share, a missing item URL falls back to the current tab's URL. Text is
            // null when there is no tab either.
            text = item.url ?: tab?.url
        } else if (item.type == ActionType.shareLink) {
            text = item.url
        }else if(item.type == ActionType.shareImage){
            text = item.url
        }
        if (text != null) {

            val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The text is parsed as a URI and stored as a raw-URI clip under a fixed label.
            val clipData = ClipData.newRawUri("Label", Uri.parse(text))

            clipboardManager.setPrimaryClip(clipData)
            val toast = Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_SHORT)
            // The confirmation toast is centred on the screen.
            toast.setGravity(Gravity.CENTER, 0, 0)

            toast.show()
        }
    })
    // Every branch ends in the system chooser with an ACTION_SEND intent, but the payload depends
    // on item.type.
    options.add(ShareOption(ShareTarget.more,"更多"){
        val shareIntent = Intent(Intent.ACTION_SEND)
        var subject:String? = null
        var url:String? = null
        if (item.type == ActionType.share) {
            val currentTab = currentTab()
            // The item's title wins; otherwise the current tab's title is used.
            subject = item.title ?: currentTab?.title.toString()
            url = item.url ?: currentTab?.url
            shareIntent.setType("text/plain")
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "分享给你一个页面 ${url}"
            )
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            activity.startActivity(Intent.createChooser(shareIntent, "选择分享的应用"))
        } else if (item.type == ActionType.shareLink) {
            shareIntent.setType("text/plain")
            shareIntent.putExtra(Intent.EXTRA_TEXT, "分享给你一个页面 ${item.url}")
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享页面")
            activity.startActivity(Intent.createChooser(shareIntent, "选择分享的应用"))
        } else if (item.type == ActionType.shareImage) {
            // For images, Glide loads item.url as a bitmap and ImageUtils saves it. The saved
            // path's uri is then sent as EXTRA_STREAM. If the save returns null, no chooser is
            // shown.
            Glide.with(activity)
                .asBitmap()
                .load(item.url)
                .into(object : CustomTarget<Bitmap>() {
                    // Nothing is held to release, because the bitmap is only used inside
                    // onResourceReady.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        val path =
                            ImageUtils.saveImage(activity, resource, false, false)
                        if (path != null) {
                            // Launching the chooser is posted to the UI thread.
                            activity.runOnUiThread {
                                shareIntent.setType("image/*")
                                shareIntent.putExtra(Intent.EXTRA_STREAM, path.uri)
                                shareIntent.putExtra(
                                    "sms_body", "分享给你一张图片 ${
                                        item.url
                                    }"
                                )
                                // Grants the receiving app read access to the stream URI.
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                activity.startActivity(
                                    Intent.createChooser(
                                        shareIntent,
                                        "选择分享的应用"
                                    )
                                )
                            }
                        }
                    }
                })
        }
    })

    val dialog = BottomSheetDialog(activity)
    val dialogView = LayoutInflater.from(activity).inflate(ansaiwaimai.a.R.layout.share_dialog_view, null)
    dialog.setContentView(dialogView)

    val shareTo = dialogView.findViewById<Button>(ansaiwaimai.a.R.id.share_button) as Button
    // Closes the sheet and clears shareCallback without running any option.
    shareTo.onClick {
        AppGlobals.shareCallback = null
        dialog.dismiss()
    }

    val recyclerView = dialogView.findViewById<RecyclerView>(ansaiwaimai.a.R.id.share_list) as RecyclerView
    // Four columns; ShareSpacingDecoration divides by the same four to find rows.
    val layoutManager = GridLayoutManager(activity, 4)
    recyclerView.itemAnimator = DefaultItemAnimator()
    recyclerView.layoutManager = layoutManager
    recyclerView.addItemDecoration(ShareSpacingDecoration())
    val adapter = ShareAdapter(activity, options)
    // The listener is set before the adapter is attached, so every row gets its handler on the
    // first bind.
    adapter.setOnItemClickListener(object: ShareAdapter.OnItemClickListener{
        override fun onItemClick(v:View, position:Int) {
            val option = options[position]
            // The sheet is dismissed before the option runs, so any browser or chooser opens with
            // the sheet already gone.
            dialog.dismiss()
            option.onShare()
        }
    })
    recyclerView.adapter = adapter
    dialog.show()
}
