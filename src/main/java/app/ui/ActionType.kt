/*
 * Actions an ActionItem can request; openMenu uses these names as labels for untitled items.
 */
package app.ui

enum class ActionType {
    home,
    forward,
    back,
    reload,
    scan,
    quit,
    share,
    openInApp,
    openInNewWindow,
    openInBrowser,
    menu,
    about,
    drawer,
    clearCache,
    showIntro,
    shareImage,
    shareLink
}
