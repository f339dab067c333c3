// Stand-in for BGAQRCode (cn.bingoogolapple.qrcode, not served by any registry): the scan box over the preview,
// holding the tip text shown under it.
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.view.View

class ScanBoxView(context: Context) : View(context) {
    var tipText: String? = ""
}
