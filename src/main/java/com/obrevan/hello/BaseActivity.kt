package com.obrevan.hello

import androidx.appcompat.app.AppCompatActivity

/**
 * AppCompat base of the app's screens (MainActivity, ScanActivity, ShowTextActivity, InAppBrowserActivity).
 */
open class BaseActivity : AppCompatActivity()
