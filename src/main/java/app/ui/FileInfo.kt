/*
 * Pairs a content Uri with a file path as one immutable value.
 */
package app.ui

import android.net.Uri

data class FileInfo(val uri: Uri, val path: String)
