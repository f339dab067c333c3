/*
 * Carries the app's configuration as one JSON text with a top-level section per feature; sections
 * such as base, androidQuit, appBar, androidUpdate, autoClearCache and adScreen match the data
 * classes whose Moshi adapters read them. The raw string keeps its leading newline and
 * indentation, which a JSON reader skips as whitespace.
 */
package app.ui

// The built-in config: plain JSON (otherUrl 0, so readConfig hands it over as it is).
// Its server is the pack server stand-in on this machine; its images are placeholder assets.
object NetConfig {
    val otherUrl = 0
    /**
     * base supplies all five properties Base requires (appKey, name, version, serverUrl, homeUrl),
     * so its adapter will not throw for a missing one. The four bottomTabBar items carry no icon,
     * so createBottomNavigation picks each icon from the item type and gives the tabs ids 0 to 3
     * in list order. adScreen duration 3 becomes a 3000 ms timer in AdActivity; androidQuit names
     * single_confirm, the same value AndroidQuit takes when the key is absent; appBar gives both
     * action lists, so neither stays null.
     */
    val config = """
{
  "base": {
    "appKey": "sample-app-key",
    "name": "Sample App",
    "subtitle": "Web App",
    "version": "1.0.0",
    "build": 1,
    "serverUrl": "http://127.0.0.1:8686",
    "homeUrl": "http://127.0.0.1:8686/",
    "appIcon": "file:///android_asset/icon.png",
    "dialogTitle": "Sample App",
    "folderName": "SampleApp",
    "orientation": "portrait"
  },
  "setting": {
    "wechatAppID": "wx0000000000000000",
    "wechatAppSecretExist": true,
    "qqAppID": "1000000000",
    "jpushAppKey": "sample-jpush-key",
    "getuiAppID": "sample-getui-id",
    "getuiAppKey": "sample-getui-key",
    "getuiAppSecret": "sample-getui-secret",
    "umengAppKeyAndroid": "sample-umeng-key",
    "mtaAppKeyAndroid": "sample-mta-key"
  },
  "androidQuit": { "type": "single_confirm" },
  "appBar": {
    "enable": true,
    "title": "Sample App",
    "foregroundColor": "#FFFFFF",
    "backgroundColor": "#3F51B5",
    "leftActions": [ { "type": "drawer" }, { "type": "back" } ],
    "rightActions": [ { "type": "share" }, { "type": "menu", "actions": [ { "type": "reload", "title": "刷新" }, { "type": "scan", "title": "扫一扫" }, { "type": "openInBrowser", "title": "在浏览器中打开" }, { "type": "about", "title": "关于" } ] } ]
  },
  "statusBar": { "show": true, "useDefaultColor": false, "backgroundColor": "#3F51B5", "foregroundColor": "light" },
  "bottomTabBar": {
    "foregroundColor": "#3F51B5",
    "backgroundColor": "#FFFFFF",
    "items": [
      { "type": "home", "title": "首页" },
      { "type": "openInApp", "title": "关于", "url": "http://127.0.0.1:8686/about" },
      { "type": "scan", "title": "扫一扫" },
      { "type": "share", "title": "分享" }
    ]
  },
  "drawer": {
    "showAppIcon": true,
    "useDefaultColor": false,
    "foregroundColor": "#FFFFFF",
    "backgroundColor": "#3F51B5",
    "actions": [
      { "type": "home", "title": "首页" },
      { "type": "reload", "title": "刷新" },
      { "type": "clearCache", "title": "清除缓存" },
      { "type": "showIntro", "title": "引导页" },
      { "type": "about", "title": "关于" },
      { "type": "quit", "title": "退出" }
    ]
  },
  "floatingButton": { "useDefaultColor": false, "foregroundColor": "#FFFFFF", "backgroundColor": "#FF4081", "icon": 0, "action": { "type": "home" } },
  "introduction": { "images": [ "file:///android_asset/intro1.png", "file:///android_asset/intro2.png" ] },
  "wechatShare": { "stub": "" },
  "wechatLogin": { "stub": "" },
  "qqShare": { "stub": "" },
  "qqLogin": { "stub": "" },
  "androidSign": { "stub": "" },
  "networkAlert": { "enableNetworkErrorAlert": true, "enableNotFoundAlert": true, "enableServerErrorAlert": true },
  "jpush": { "stub": "" },
  "getui": { "stub": "" },
  "pullRefresh": { "enable": true },
  "loadingAnimation": { "enable": true, "style": "horizontal", "foregroundColor": "#FF4081" },
  "longClick": {},
  "scan": { "stub": "" },
  "androidUpdate": { "force": false },
  "injectCode": { "scriptCode": "console.log('injected')", "scriptUrl": "" },
  "injectStyle": { "styleCode": "body{-webkit-tap-highlight-color:transparent}", "styleUrl": "" },
  "x5": { "enable": false },
  "adScreen": { "imageUrl": "file:///android_asset/ad.png", "linkUrl": "http://127.0.0.1:8686/about", "duration": 3 },
  "keepScreenOn": { "enable": true },
  "geoLocation": {},
  "contact": {},
  "clipboard": {},
  "autoClearCache": { "enable": true },
  "ua": { "addUaInfo": "SampleApp/1.0.0" },
  "urlApp": { "enable": true },
  "wechatPay": {},
  "aliPay": {},
  "umeng": {},
  "mta": {},
  "launchMiniProgram": {}
}
"""
}
