/*
 * Shows a camera preview that decodes QR codes and barcodes and returns the first result to the
 * caller with RESULT_OK. Scanning starts in initView, which runs only while the camera permission
 * is held. That happens in onCreate, after a grant, or on return from the settings screen. The
 * flashOn flag mirrors the torch state. Both the light toggle and the brightness callback read it.
 * onStop stops the camera and onRestart starts it again.
 */
package com.obrevan.hello

import android.Manifest
import android.app.Activity
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar

import ansaiwaimai.a.R

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize

import app.ui.AppGlobals
import app.ui.IconFont
import app.ui.getTitleBarColor
import app.ui.getTitleTextColor

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class ScanActivity : BaseActivity(), QRCodeView.Delegate, EasyPermissions.PermissionCallbacks {
  private var flashOn = false
  private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar)!! }
  private val toolbar_title by lazy { findViewById<TextView>(R.id.toolbar_title)!! }
  /**
   * Each view is looked up once on first use, so none may be touched before setContentView in
   * onCreate.
   */
  private val zxingview by lazy { findViewById<ZXingView>(R.id.zxingview)!! }
  private val light by lazy { findViewById<TextView>(R.id.light)!! }

  override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    // 2002 is the code passed to requestPermissions in onCreate. Denials under any other code are
    // ignored.
    if (requestCode == 2002) {
      // Camera permission denied for good: offer to open the app settings
      if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
        val dialogBuilder = AppSettingsDialog.Builder(this)
        dialogBuilder.setTitle("提醒")
        dialogBuilder.setRationale("扫一扫需要相机权限才能使用\n点击确认去设置权限")
        // The return from the settings screen arrives in onActivityResult under this code, and the
        // permission is checked again there.
        dialogBuilder.setRequestCode(AppGlobals.requestCodeCameraSettings)
        val dialog = dialogBuilder.build()
        dialog.show()
      }
    }
  }

  fun isFlashOn(): Boolean {
    return flashOn
  }

  fun initView() {
    toolbar.backgroundColor = getTitleBarColor()
    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayShowHomeEnabled(false)
    toolbar_title.text = "二维码/条形码"
    toolbar_title.textColor = getTitleTextColor()
    supportActionBar?.setDisplayShowTitleEnabled(true)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    toolbar?.let { toolbar ->
      toolbar.navigationIcon = IconicsDrawable(this).also {
        it.icon('\ue62d', IconFont.iconTypeface)
        it.color(IconicsColor.colorInt(getTitleTextColor()))
        it.size(IconicsSize.dp(24))
      }
    }
    toolbar?.setNavigationOnClickListener { finish() }
    zxingview.setDelegate(this)
    // The preview opens and decoding starts with the scan box drawn. Results then arrive through
    // the Delegate callbacks below.
    zxingview.startCamera()
    zxingview.startSpotAndShowRect()
    light.visibility = View.VISIBLE
    light.text = "轻触照亮"
    light.textColor = Color.WHITE
    light.setOnClickListener {
      // Example: the first tap, with flashOn false, sets the flag, changes the label and opens the
      // torch. The next tap reverses all three.
      if (isFlashOn()) {
        setFlashOn(false)
        light.text = "轻触照亮"
        zxingview.closeFlashlight()
      } else {
        setFlashOn(true)
        light.text = "轻触关闭"
        zxingview.openFlashlight()
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The scanner starts only if the permission was granted in settings. Otherwise the screen
    // stays without a camera.
    if (requestCode == AppGlobals.requestCodeCameraSettings) {
      if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
        initView()
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_scan)
    if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
      initView()
    } else {
      // EasyPermissions delivers the outcome through onRequestPermissionsResult to
      // onPermissionsGranted or onPermissionsDenied.
      EasyPermissions.requestPermissions(this, "扫一扫功能需要申请相机权限", 2002, Manifest.permission.CAMERA)
    }
  }

  override fun onDestroy() {
    zxingview.onDestroy()
    super.onDestroy()
  }

  override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    var tipText = zxingview.scanBoxView?.tipText
    if (isDark) {
      // The contains check stops repeated dark callbacks from appending the warning line more than
      // once.
      if (tipText != null && !tipText.contains("\n" + "环境过暗，请打开闪光灯")) {
        zxingview.scanBoxView?.tipText = tipText + ("\n" + "环境过暗，请打开闪光灯")
      }
      if (light.visibility == View.INVISIBLE) {
        light.visibility = View.VISIBLE
      }
    } else {
      if (tipText != null && tipText.contains("\n" + "环境过暗，请打开闪光灯")) {
        // The tip text is cut back to what preceded the appended warning.
        tipText = tipText.substring(0, tipText.indexOf("\n" + "环境过暗，请打开闪光灯"))
        zxingview.scanBoxView?.tipText = tipText
      }
      // The toggle stays visible while the torch is on, so it can still be switched off.
      if (!isFlashOn()) {
        light.visibility = View.INVISIBLE
      }
    }
  }

  override fun onRestart() {
    super.onRestart()
    if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
      // Restarts the preview and decoding that onStop stopped, but only while the permission is
      // held.
      zxingview.startCamera()
      zxingview.startSpotAndShowRect()
    }
  }

  override fun onStop() {
    zxingview.stopCamera()
    super.onStop()
  }

  override fun onScanQRCodeOpenCameraError() {

  }

  override fun onScanQRCodeSuccess(result: String?) {
    vibrate()
    val intent = Intent()
    // The decoded text, which may be null, is returned under the key result.
    intent.putExtra("result", result)
    setResult(Activity.RESULT_OK, intent)
    finish()
  }

  fun setFlashOn(flashOn: Boolean) {
    this.flashOn = flashOn
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    // EasyPermissions maps the raw result to onPermissionsGranted or onPermissionsDenied on this
    // activity.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
  }

  override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
      if (requestCode == 2002) {
          initView()
      }
  }

  fun vibrate() {
    // Below Android O the millisecond overload is used, and newer versions use a one-shot effect.
    // Each vibration lasts 50 ms.
    var preOreo: Boolean = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O
    var vibrator = getSystemService(Service.VIBRATOR_SERVICE) as Vibrator

    if (preOreo) {
      vibrator.vibrate(50)
    } else {
      vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
    }
  }

}
