/*
 * Actions a long-press menu can offer for links or images.
 */
package app.ui

enum class LongClickActionType {
     linkCopyUrl
    ,linkOpenInBrowser
    ,linkShare
    ,imageCopyUrl
    ,imageViewBig
    ,imageStore
    ,imageRecognizeQrCode
    ,imageShare
}
