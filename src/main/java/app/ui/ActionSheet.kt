/*
 * Shows a bottom popup that lists long-press actions for a link or image. Tapping a row closes the
 * sheet and runs the action chosen by that item's type. Browser opening and sharing go through
 * dispatchAction on an Activity, and copy actions put the URL on the clipboard. Saving, QR
 * decoding and the large viewer load the image with Glide. Row position indexes actionArray
 * directly, so the adapter and the array must keep the same order.
 */
package app.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.Gravity
import android.widget.Button
import android.widget.ListView
import android.widget.Toast
import ansaiwaimai.a.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.target.CustomTarget
import com.obrevan.hello.ActionItem
import com.obrevan.hello.MainActivity
import org.jetbrains.anko.imageView
import org.jetbrains.anko.runOnUiThread

/**
 * actionArray feeds both the list rows and the item that performAction receives for a tapped row.
 */
class ActionSheet(context: Context, val actionArray: Array<LongClickActionItem>) : com.lxj.xpopup.core.BottomPopupView(context) {
    var listView: ListView? = null
    var cancelButton: Button? = null

    /**
     * The layout must contain sheet_list and sheet_cancel, which onCreate looks up by id.
     */
    override fun getImplLayoutId(): Int  = R.layout.bottomsheet_list_view

    override fun onCreate() {
        super.onCreate()

        // The adapter is built from the same array the click listener indexes, so a row's position
        // is its index in actionArray.
        val adapter = ActionItemAdapter(context, R.layout.bottomsheet_list_view_item, actionArray)
        listView = findViewById(R.id.sheet_list)
        listView?.adapter = adapter

        /// 监听 ListView 点击事件
        listView?.setOnItemClickListener { _, _, position, _ ->
            performAction(actionArray[position])
        }

        /// 监听「取消」按钮点击事件
        cancelButton = findViewById(R.id.sheet_cancel)
        cancelButton?.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Dismisses first and then switches on itemType. Any type without a branch reaches the empty
     * else and does nothing.
     */
    fun performAction(item: LongClickActionItem) {
        this.dismiss()
        when (item.itemType) {
            LongClickActionType.linkOpenInBrowser -> {
                // dispatchAction needs an Activity, so with any other context this action is
                // silently skipped.
                if (context is Activity) {
                    val action = ActionItem(ActionType.openInBrowser, item.linkUrl)
                    dispatchAction(context as Activity, action)
                }
            }
            LongClickActionType.linkCopyUrl -> {
                val clipboardManager: ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Stores the link as a raw URI clip under a fixed label.
                val clipData = ClipData.newRawUri("Label", Uri.parse(item.linkUrl))
                clipboardManager.setPrimaryClip(clipData)

                val toast = Toast.makeText(context, "链接已复制到剪贴板", Toast.LENGTH_SHORT)
                // Centres the toast instead of using the default bottom position.
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
            LongClickActionType.linkShare -> {
                if (context is Activity) {
                    val action = ActionItem(ActionType.shareLink, item.linkUrl)
                    dispatchAction(context as Activity, action)
                }
            }
            LongClickActionType.imageStore -> {
                // The image is only fetched once write-storage permission is granted. A denial
                // shows a toast and nothing is downloaded.
                com.qw.soul.permission.SoulPermission.getInstance().checkAndRequestPermission("android.permission.WRITE_EXTERNAL_STORAGE", object: com.qw.soul.permission.callbcak.CheckRequestPermissionListener {

                    override fun onPermissionOk(request: com.qw.soul.permission.bean.Permission?) {
                        val url = item.imageUrl
                        // RefererHeaders adds Referer and Host headers when the item has a
                        // pageUrl.
                        val imageUrl = GlideUrl(url, RefererHeaders(item))
                        Glide.with(context)
                                .asBitmap()
                                .load(imageUrl)
                                .into(object : CustomTarget<Bitmap>() {
                                    // The target keeps no reference to the bitmap, so there is
                                    // nothing to release here.
                                    override fun onLoadCleared(placeholder: Drawable?) {
                                    }

                                    override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                                        // Saving starts only after Glide has delivered the fully
                                        // decoded bitmap.
                                        ImageUtils.saveImage(context, resource, true, true)
                                    }
                                })
                    }

                    override fun onPermissionDenied(request: com.qw.soul.permission.bean.Permission?) {
                        Toast.makeText(context, "你需要同意写入存储权限才可以保存图片！", Toast.LENGTH_SHORT).show()
                    }
                })
            }
            LongClickActionType.imageRecognizeQrCode -> {
                val url = item.imageUrl
                // Loads with the same referer headers as saving, so both fetch the image the same
                // way.
                val imageUrl = GlideUrl(url, RefererHeaders(item))
                Glide.with(context)
                        .asBitmap()
                        .load(imageUrl)
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
                                // Decoding runs inside the Glide callback and yields null when no
                                // QR code is found. The UI work after it is posted to the main
                                // thread.
                                val rawResult = cn.bingoogolapple.qrcode.zxing.QRCodeDecoder.syncDecodeQRCode(resource)
                                context.runOnUiThread {
                                    if (rawResult != null) {
                                        // The as? cast gives null for any context that is not
                                        // MainActivity, and a decoded result is then dropped.
                                        val activity = context as? MainActivity
                                        activity?.handleScanResult(rawResult)
                                    } else {
                                        val toast = Toast.makeText(context, "无法识别出二维码", Toast.LENGTH_SHORT)
                                        toast.setGravity(Gravity.CENTER, 0, 0)
                                        toast.show()
                                    }
                                }
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                            }
                        })
            }
            LongClickActionType.imageViewBig -> {
                val popupBuilder = com.lxj.xpopup.XPopup.Builder(context)
                // Anko's imageView() builds an ImageView within this popup, and the viewer uses it
                // as its source view.
                val imageView = imageView()
                // The viewer loads through GlideImageLoader without RefererHeaders.
                popupBuilder.asImageViewer(imageView, item.imageUrl, GlideImageLoader()).show()
            }
            LongClickActionType.imageCopyUrl -> {
                val clipboardManager: ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Same as copying a link, but with the image URL.
                val clipData = ClipData.newRawUri("Label", Uri.parse(item.imageUrl))
                clipboardManager.setPrimaryClip(clipData)

                val toast = Toast.makeText(context, "链接已复制到剪贴板", Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }

            LongClickActionType.imageShare -> {
                if (context is Activity) {
                    // Shares the image URL, not the loaded bitmap.
                    val action = ActionItem(ActionType.shareImage, item.imageUrl)
                    dispatchAction(context as Activity, action)
                }
            }
            else -> {
            }
        }
    }
}
