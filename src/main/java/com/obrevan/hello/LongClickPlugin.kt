/*
 * Eleven boolean long-press switches for web pages, links and images. Only webPageCapture and
 * webPageCaptureShare default to false, and the other nine default to true.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LongClickPlugin(
    val webPageCapture: Boolean = false,
    val webPageCaptureWholePage: Boolean = true,
    val webPageCaptureShare: Boolean = false,
    val linkOpenInBrowser: Boolean = true,
    val linkCopyUrl: Boolean = true,
    val linkShare: Boolean = true,
    val imageCopyUrl: Boolean = true,
    val imageViewBig: Boolean = true,
    val imageStore: Boolean = true,
    val imageRecognizeQrCode: Boolean = true,
    val imageShare: Boolean = true,
)
