/*
 * Pairs a share target and its display name with the action to run when chosen.
 */
package app.share

import app.ui.ShareTarget

class ShareOption(val shareType: ShareTarget, val shareTypeName: String, val onShare: () -> Unit)
