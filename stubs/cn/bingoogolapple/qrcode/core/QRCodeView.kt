// Stand-in for BGAQRCode (cn.bingoogolapple.qrcode, not served by any registry): the scanning view with no camera
// behind it (the camera is a device); a scan result reaches the app through the Delegate's callbacks.
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.RelativeLayout

abstract class QRCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var delegate: Delegate? = null
    val scanBoxView: ScanBoxView = ScanBoxView(context)

    init {
        addView(scanBoxView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    fun startCamera() {
    }

    fun stopCamera() {
    }

    fun startSpotAndShowRect() {
        scanBoxView.visibility = VISIBLE
    }

    fun openFlashlight() {
    }

    fun closeFlashlight() {
    }

    fun onDestroy() {
        delegate = null
    }

    interface Delegate {
        fun onScanQRCodeSuccess(result: String?)

        fun onCameraAmbientBrightnessChanged(isDark: Boolean)

        fun onScanQRCodeOpenCameraError()
    }
}
