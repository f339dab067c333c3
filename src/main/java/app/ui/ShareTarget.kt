/*
 * Destinations a share action can target, including copying the link.
 */
package app.ui

enum class ShareTarget {
    wechat_session,
    wechat_timeline,
    qq,
    qzone,
    weibo,
    open_in_browser,
    copy_link,
    more,
}
