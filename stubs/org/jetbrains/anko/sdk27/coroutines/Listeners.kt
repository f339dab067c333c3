// Stand-in for Anko's coroutine listeners (org.jetbrains.anko.sdk27.coroutines, not served by any registry):
// onClick runs the handler on the main thread from a plain click listener.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}
