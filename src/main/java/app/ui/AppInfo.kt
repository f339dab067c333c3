package app.ui

data class AppInfo(
        val pack_app_id: Long,
        val app_key: String,
        val deleted: Boolean,
        val disabled: Boolean,
        val product_level: String,
        val product_platform: String,
        val product_start_at: Long,
        val product_end_at: Long,
        val android_update_version: String,
        val android_update_package_url: String,
        val android_update_package_size: Long,
        val android_update_desc: String,
        val plugins: String
)
