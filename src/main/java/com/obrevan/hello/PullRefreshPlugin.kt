/*
 * Holds one flag, enable, which is true unless set otherwise.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PullRefreshPlugin(
    /**
     * 默认 开启pull刷新
     */
    val enable: Boolean = true
)
