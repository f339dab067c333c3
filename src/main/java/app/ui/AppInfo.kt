/*
 * Immutable record of one app's remote settings: identity, the deleted and disabled flags, product
 * level and validity window, Android update package details, and plugins text.
 */
package app.ui

data class AppInfo(
        val packAppId: Long,
        val appKey: String,
        val isDeleted: Boolean,
        val isDisabled: Boolean,
        val productLevel: String,
        val productPlatform: String,
        val productStartAt: Long,
        val productEndAt: Long,
        val androidUpdateVersion: String,
        val androidUpdatePackageUrl: String,
        val androidUpdatePackageSize: Long,
        val androidUpdateDesc: String,
        val plugins: String
)
