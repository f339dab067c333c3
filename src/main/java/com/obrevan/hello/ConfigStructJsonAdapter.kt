/*
 * Converts ConfigStruct to and from a JSON object with Moshi, where each key maps to one property.
 * The constructor gets one adapter per property from the Moshi instance, and fromJson and toJson
 * hand each key's value to that adapter. Reading matches each name against the options table by
 * index and stores the value in a local, with a flag for each optional key. It then builds the
 * struct from the two required values and lays over it only the keys that appeared. Writing emits
 * every key in the same order as the options table, and all fields are fixed at construction.
 */
package com.obrevan.hello

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Property adapters are created once in the constructor from the given Moshi, so they must be
 * resolvable when this adapter is built. The class keeps no mutable fields, so each fromJson or
 * toJson call works only on its own locals and the reader or writer it is given.
 */
class ConfigStructJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ConfigStruct>() {
  /**
   * The position of each name in this list is the index that selectName returns, and fromJson's
   * when branches are keyed by those numbers. There are 38 names, indices 0 to 37, so inserting or
   * reordering a name here shifts every later branch onto the wrong property. New keys belong at
   * the end, with a matching branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("base", "setting", "androidQuit",
      "appBar", "statusBar", "bottomTabBar", "drawer", "floatingButton", "introduction",
      "wechatShare", "wechatLogin", "qqShare", "qqLogin", "androidSign", "networkAlert", "jpush",
      "getui", "pullRefresh", "loadingAnimation", "longClick", "scan", "androidUpdate",
      "injectCode", "injectStyle", "x5", "adScreen", "keepScreenOn", "geoLocation", "contact",
      "clipboard", "autoClearCache", "ua", "urlApp", "wechatPay", "aliPay", "umeng", "mta",
      "launchMiniProgram")

  /**
   * The type is non-nullable, but fromJson still checks this adapter's result for null and throws,
   * so a JSON null under "base" is rejected, not stored.
   */
  private val baseAdapter: JsonAdapter<Base> = moshi.adapter(Base::class.java, emptySet(), "base")

  /**
   * Treated like base: "setting" is required, and an explicit null under it fails the read at
   * once.
   */
  private val settingAdapter: JsonAdapter<Setting> = moshi.adapter(Setting::class.java, emptySet(),
      "setting")

  /**
   * This and each later adapter carries a nullable type because fromJson stores whatever it
   * returns, null included, without a check. This is the rule that separates these 36 optional
   * keys from base and setting.
   */
  private val nullableAndroidQuitAdapter: JsonAdapter<AndroidQuit?> =
      moshi.adapter(AndroidQuit::class.java, emptySet(), "androidQuit")

  private val nullableAppBarPluginAdapter: JsonAdapter<AppBarPlugin?> =
      moshi.adapter(AppBarPlugin::class.java, emptySet(), "appBar")

  private val nullableStatusBarPluginAdapter: JsonAdapter<StatusBarPlugin?> =
      moshi.adapter(StatusBarPlugin::class.java, emptySet(), "statusBar")

  private val nullableBottomTabBarPluginAdapter: JsonAdapter<BottomTabBarPlugin?> =
      moshi.adapter(BottomTabBarPlugin::class.java, emptySet(), "bottomTabBar")

  private val nullableDrawerPluginAdapter: JsonAdapter<DrawerPlugin?> =
      moshi.adapter(DrawerPlugin::class.java, emptySet(), "drawer")

  private val nullableFloatingButtonPluginAdapter: JsonAdapter<FloatingButtonPlugin?> =
      moshi.adapter(FloatingButtonPlugin::class.java, emptySet(), "floatingButton")

  /**
   * The JSON key "introduction" differs from the type name, so the key-to-adapter link is fixed
   * only by the string in options and by branch 8.
   */
  private val nullableIntroductionScreenPluginAdapter:
      JsonAdapter<IntroductionScreenPlugin?> = moshi.adapter(IntroductionScreenPlugin::class.java,
      emptySet(), "introduction")

  private val nullableWechatSharePluginAdapter: JsonAdapter<WechatSharePlugin?> =
      moshi.adapter(WechatSharePlugin::class.java, emptySet(), "wechatShare")

  private val nullableWechatLoginPluginAdapter: JsonAdapter<WechatLoginPlugin?> =
      moshi.adapter(WechatLoginPlugin::class.java, emptySet(), "wechatLogin")

  private val nullableQQSharePluginAdapter: JsonAdapter<QQSharePlugin?> =
      moshi.adapter(QQSharePlugin::class.java, emptySet(), "qqShare")

  private val nullableQQLoginPluginAdapter: JsonAdapter<QQLoginPlugin?> =
      moshi.adapter(QQLoginPlugin::class.java, emptySet(), "qqLogin")

  private val nullableAndroidSignPluginAdapter: JsonAdapter<AndroidSignPlugin?> =
      moshi.adapter(AndroidSignPlugin::class.java, emptySet(), "androidSign")

  private val nullableNetworkAlertPluginAdapter: JsonAdapter<NetworkAlertPlugin?> =
      moshi.adapter(NetworkAlertPlugin::class.java, emptySet(), "networkAlert")

  private val nullableJpushPluginAdapter: JsonAdapter<JpushPlugin?> =
      moshi.adapter(JpushPlugin::class.java, emptySet(), "jpush")

  private val nullableGetuiPluginAdapter: JsonAdapter<GetuiPlugin?> =
      moshi.adapter(GetuiPlugin::class.java, emptySet(), "getui")

  private val nullablePullRefreshPluginAdapter: JsonAdapter<PullRefreshPlugin?> =
      moshi.adapter(PullRefreshPlugin::class.java, emptySet(), "pullRefresh")

  private val nullableLoadingAnimationPluginAdapter: JsonAdapter<LoadingAnimationPlugin?> =
      moshi.adapter(LoadingAnimationPlugin::class.java, emptySet(), "loadingAnimation")

  private val nullableLongClickPluginAdapter: JsonAdapter<LongClickPlugin?> =
      moshi.adapter(LongClickPlugin::class.java, emptySet(), "longClick")

  private val nullableScanPluginAdapter: JsonAdapter<ScanPlugin?> =
      moshi.adapter(ScanPlugin::class.java, emptySet(), "scan")

  private val nullableAndroidUpdatePluginAdapter: JsonAdapter<AndroidUpdatePlugin?> =
      moshi.adapter(AndroidUpdatePlugin::class.java, emptySet(), "androidUpdate")

  private val nullableInjectCodePluginAdapter: JsonAdapter<InjectCodePlugin?> =
      moshi.adapter(InjectCodePlugin::class.java, emptySet(), "injectCode")

  private val nullableInjectStylePluginAdapter: JsonAdapter<InjectStylePlugin?> =
      moshi.adapter(InjectStylePlugin::class.java, emptySet(), "injectStyle")

  /**
   * Same pattern for "x5", option index 24: the value is stored as read, even when the JSON holds
   * null.
   */
  private val nullableX5PluginAdapter: JsonAdapter<X5Plugin?> =
      moshi.adapter(X5Plugin::class.java, emptySet(), "x5")

  private val nullableAdScreenPluginAdapter: JsonAdapter<AdScreenPlugin?> =
      moshi.adapter(AdScreenPlugin::class.java, emptySet(), "adScreen")

  private val nullableKeepScreenOnPluginAdapter: JsonAdapter<KeepScreenOnPlugin?> =
      moshi.adapter(KeepScreenOnPlugin::class.java, emptySet(), "keepScreenOn")

  private val nullableGeoLocationPluginAdapter: JsonAdapter<GeoLocationPlugin?> =
      moshi.adapter(GeoLocationPlugin::class.java, emptySet(), "geoLocation")

  private val nullableContactPluginAdapter: JsonAdapter<ContactPlugin?> =
      moshi.adapter(ContactPlugin::class.java, emptySet(), "contact")

  private val nullableClipboardPluginAdapter: JsonAdapter<ClipboardPlugin?> =
      moshi.adapter(ClipboardPlugin::class.java, emptySet(), "clipboard")

  private val nullableAutoClearCachePluginAdapter: JsonAdapter<AutoClearCachePlugin?> =
      moshi.adapter(AutoClearCachePlugin::class.java, emptySet(), "autoClearCache")

  private val nullableUaPluginAdapter: JsonAdapter<UaPlugin?> =
      moshi.adapter(UaPlugin::class.java, emptySet(), "ua")

  private val nullableUrlAppPluginAdapter: JsonAdapter<UrlAppPlugin?> =
      moshi.adapter(UrlAppPlugin::class.java, emptySet(), "urlApp")

  private val nullableWechatPayPluginAdapter: JsonAdapter<WechatPayPlugin?> =
      moshi.adapter(WechatPayPlugin::class.java, emptySet(), "wechatPay")

  private val nullableAliPayPluginAdapter: JsonAdapter<AliPayPlugin?> =
      moshi.adapter(AliPayPlugin::class.java, emptySet(), "aliPay")

  private val nullableUmengPluginAdapter: JsonAdapter<UmengPlugin?> =
      moshi.adapter(UmengPlugin::class.java, emptySet(), "umeng")

  private val nullableMtaPluginAdapter: JsonAdapter<MtaPlugin?> =
      moshi.adapter(MtaPlugin::class.java, emptySet(), "mta")

  private val nullableLaunchMiniProgramPluginAdapter: JsonAdapter<LaunchMiniProgramPlugin?> =
      moshi.adapter(LaunchMiniProgramPlugin::class.java, emptySet(), "launchMiniProgram")

  /**
   * Returns a struct only if the object held non-null "base" and "setting". Every other key is
   * optional, may be null, and may appear in any order. Unknown keys are skipped. If a known key
   * appears twice, each read overwrites the local, so the last occurrence wins. Failures from the
   * nested adapters propagate unchanged, and the reader is then left partway through the object.
   */
  override fun fromJson(reader: JsonReader): ConfigStruct {
    // Each optional property pairs a value with an IsSet flag, because the value alone cannot tell
    // an absent key from an explicit JSON null. Absent keeps ConfigStruct's own default, while
    // explicit null replaces that default with null when the struct is built.
    var androidQuit: AndroidQuit? = null
    var androidQuitIsSet = false
    var appBar: AppBarPlugin? = null
    var appBarIsSet = false
    var statusBar: StatusBarPlugin? = null
    var statusBarIsSet = false
    var bottomTabBar: BottomTabBarPlugin? = null
    var bottomTabBarIsSet = false
    var drawer: DrawerPlugin? = null
    var drawerIsSet = false
    var floatingButton: FloatingButtonPlugin? = null
    var floatingButtonIsSet = false
    var introduction: IntroductionScreenPlugin? = null
    var introductionIsSet = false
    var wechatShare: WechatSharePlugin? = null
    var wechatShareIsSet = false
    var wechatLogin: WechatLoginPlugin? = null
    var wechatLoginIsSet = false
    var qqShare: QQSharePlugin? = null
    var qqShareIsSet = false
    var qqLogin: QQLoginPlugin? = null
    var qqLoginIsSet = false
    var androidSign: AndroidSignPlugin? = null
    var androidSignIsSet = false
    var networkAlert: NetworkAlertPlugin? = null
    var networkAlertIsSet = false
    var jpush: JpushPlugin? = null
    var jpushIsSet = false
    var getui: GetuiPlugin? = null
    var getuiIsSet = false
    var pullRefresh: PullRefreshPlugin? = null
    var pullRefreshIsSet = false
    var loadingAnimation: LoadingAnimationPlugin? = null
    var loadingAnimationIsSet = false
    var longClick: LongClickPlugin? = null
    var longClickIsSet = false
    var scan: ScanPlugin? = null
    var scanIsSet = false
    var androidUpdate: AndroidUpdatePlugin? = null
    var androidUpdateIsSet = false
    var injectCode: InjectCodePlugin? = null
    var injectCodeIsSet = false
    var injectStyle: InjectStylePlugin? = null
    var injectStyleIsSet = false
    var x5: X5Plugin? = null
    var x5IsSet = false
    var adScreen: AdScreenPlugin? = null
    var adScreenIsSet = false
    var keepScreenOn: KeepScreenOnPlugin? = null
    var keepScreenOnIsSet = false
    var geoLocation: GeoLocationPlugin? = null
    var geoLocationIsSet = false
    var contact: ContactPlugin? = null
    var contactIsSet = false
    var clipboard: ClipboardPlugin? = null
    var clipboardIsSet = false
    var autoClearCache: AutoClearCachePlugin? = null
    var autoClearCacheIsSet = false
    var ua: UaPlugin? = null
    var uaIsSet = false
    var urlApp: UrlAppPlugin? = null
    var urlAppIsSet = false
    var wechatPay: WechatPayPlugin? = null
    var wechatPayIsSet = false
    var aliPay: AliPayPlugin? = null
    var aliPayIsSet = false
    var umeng: UmengPlugin? = null
    var umengIsSet = false
    var mta: MtaPlugin? = null
    var mtaIsSet = false
    var launchMiniProgram: LaunchMiniProgramPlugin? = null
    var launchMiniProgramIsSet = false
    // The required values need no flag: null here means never read, and the constructor call below
    // turns that into a "missing" error.
    var base: Base? = null
    var setting: Setting? = null
    // Consumes the opening brace, so the top-level value must be a JSON object. The matching
    // endObject is called only after hasNext reports no more names.
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName compares the next name with the prepared options and returns its index, or -1
      // when the name is not listed. It consumes the name only on a match, which is why the -1
      // branch must still skip the name itself.
      when (reader.selectName(options)) {
        // The null check runs as each value is read, so the error path points at the offending key
        // rather than at the end of the object.
        0 -> base = baseAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'base' was null at ${reader.path}")
        1 -> setting = settingAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'setting' was null at ${reader.path}")
        // Example: {"androidQuit": null} yields androidQuit = null with androidQuitIsSet = true,
        // so the later copy sets the property to null. If the key is missing entirely, the flag
        // stays false and the constructor default is kept.
        2 -> {
          androidQuit = nullableAndroidQuitAdapter.fromJson(reader)
          androidQuitIsSet = true
        }
        3 -> {
          appBar = nullableAppBarPluginAdapter.fromJson(reader)
          appBarIsSet = true
        }
        4 -> {
          statusBar = nullableStatusBarPluginAdapter.fromJson(reader)
          statusBarIsSet = true
        }
        5 -> {
          bottomTabBar = nullableBottomTabBarPluginAdapter.fromJson(reader)
          bottomTabBarIsSet = true
        }
        6 -> {
          drawer = nullableDrawerPluginAdapter.fromJson(reader)
          drawerIsSet = true
        }
        7 -> {
          floatingButton = nullableFloatingButtonPluginAdapter.fromJson(reader)
          floatingButtonIsSet = true
        }
        8 -> {
          introduction = nullableIntroductionScreenPluginAdapter.fromJson(reader)
          introductionIsSet = true
        }
        9 -> {
          wechatShare = nullableWechatSharePluginAdapter.fromJson(reader)
          wechatShareIsSet = true
        }
        // Branches 2 through 37 all follow one shape: read with the matching nullable adapter,
        // then raise the flag even if the value read was null.
        10 -> {
          wechatLogin = nullableWechatLoginPluginAdapter.fromJson(reader)
          wechatLoginIsSet = true
        }
        11 -> {
          qqShare = nullableQQSharePluginAdapter.fromJson(reader)
          qqShareIsSet = true
        }
        12 -> {
          qqLogin = nullableQQLoginPluginAdapter.fromJson(reader)
          qqLoginIsSet = true
        }
        13 -> {
          androidSign = nullableAndroidSignPluginAdapter.fromJson(reader)
          androidSignIsSet = true
        }
        14 -> {
          networkAlert = nullableNetworkAlertPluginAdapter.fromJson(reader)
          networkAlertIsSet = true
        }
        15 -> {
          jpush = nullableJpushPluginAdapter.fromJson(reader)
          jpushIsSet = true
        }
        16 -> {
          getui = nullableGetuiPluginAdapter.fromJson(reader)
          getuiIsSet = true
        }
        17 -> {
          pullRefresh = nullablePullRefreshPluginAdapter.fromJson(reader)
          pullRefreshIsSet = true
        }
        18 -> {
          loadingAnimation = nullableLoadingAnimationPluginAdapter.fromJson(reader)
          loadingAnimationIsSet = true
        }
        19 -> {
          longClick = nullableLongClickPluginAdapter.fromJson(reader)
          longClickIsSet = true
        }
        20 -> {
          scan = nullableScanPluginAdapter.fromJson(reader)
          scanIsSet = true
        }
        21 -> {
          androidUpdate = nullableAndroidUpdatePluginAdapter.fromJson(reader)
          androidUpdateIsSet = true
        }
        22 -> {
          injectCode = nullableInjectCodePluginAdapter.fromJson(reader)
          injectCodeIsSet = true
        }
        23 -> {
          injectStyle = nullableInjectStylePluginAdapter.fromJson(reader)
          injectStyleIsSet = true
        }
        24 -> {
          x5 = nullableX5PluginAdapter.fromJson(reader)
          x5IsSet = true
        }
        25 -> {
          adScreen = nullableAdScreenPluginAdapter.fromJson(reader)
          adScreenIsSet = true
        }
        26 -> {
          keepScreenOn = nullableKeepScreenOnPluginAdapter.fromJson(reader)
          keepScreenOnIsSet = true
        }
        27 -> {
          geoLocation = nullableGeoLocationPluginAdapter.fromJson(reader)
          geoLocationIsSet = true
        }
        28 -> {
          contact = nullableContactPluginAdapter.fromJson(reader)
          contactIsSet = true
        }
        29 -> {
          clipboard = nullableClipboardPluginAdapter.fromJson(reader)
          clipboardIsSet = true
        }
        30 -> {
          autoClearCache = nullableAutoClearCachePluginAdapter.fromJson(reader)
          autoClearCacheIsSet = true
        }
        31 -> {
          ua = nullableUaPluginAdapter.fromJson(reader)
          uaIsSet = true
        }
        32 -> {
          urlApp = nullableUrlAppPluginAdapter.fromJson(reader)
          urlAppIsSet = true
        }
        33 -> {
          wechatPay = nullableWechatPayPluginAdapter.fromJson(reader)
          wechatPayIsSet = true
        }
        34 -> {
          aliPay = nullableAliPayPluginAdapter.fromJson(reader)
          aliPayIsSet = true
        }
        35 -> {
          umeng = nullableUmengPluginAdapter.fromJson(reader)
          umengIsSet = true
        }
        36 -> {
          mta = nullableMtaPluginAdapter.fromJson(reader)
          mtaIsSet = true
        }
        // Index 37 is the last entry in options. Any key appended there needs a branch 38 here, a
        // flag, a copy argument and a write in toJson.
        37 -> {
          launchMiniProgram = nullableLaunchMiniProgramPluginAdapter.fromJson(reader)
          launchMiniProgramIsSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The unknown value is discarded whole, including any nested objects or arrays, so the
          // next hasNext call lands on the following name.
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace only after every name has been handled, leaving the reader just
    // past this object for any enclosing adapter.
    reader.endObject()
    // Only the two required properties are passed, so every other property starts at the default
    // ConfigStruct declares. The missing checks run after the whole object has been consumed, so
    // reader.path then names the object, not a key.
    val result = ConfigStruct(
        base = base ?: throw JsonDataException("Required property 'base' missing at ${reader.path}"),
        setting = setting ?: throw JsonDataException(
            "Required property 'setting' missing at ${reader.path}")
    )
    // Each argument takes the parsed value only when its flag is set, and otherwise copies back
    // the default already in result. Example: input holding base, setting and {"x5": null} gives a
    // struct whose x5 is null, while appBar keeps its default.
    return result.copy(
        androidQuit = if (androidQuitIsSet) androidQuit else result.androidQuit,
        appBar = if (appBarIsSet) appBar else result.appBar,
        statusBar = if (statusBarIsSet) statusBar else result.statusBar,
        bottomTabBar = if (bottomTabBarIsSet) bottomTabBar else result.bottomTabBar,
        drawer = if (drawerIsSet) drawer else result.drawer,
        floatingButton = if (floatingButtonIsSet) floatingButton else result.floatingButton,
        introduction = if (introductionIsSet) introduction else result.introduction,
        wechatShare = if (wechatShareIsSet) wechatShare else result.wechatShare,
        wechatLogin = if (wechatLoginIsSet) wechatLogin else result.wechatLogin,
        qqShare = if (qqShareIsSet) qqShare else result.qqShare,
        qqLogin = if (qqLoginIsSet) qqLogin else result.qqLogin,
        androidSign = if (androidSignIsSet) androidSign else result.androidSign,
        networkAlert = if (networkAlertIsSet) networkAlert else result.networkAlert,
        jpush = if (jpushIsSet) jpush else result.jpush,
        getui = if (getuiIsSet) getui else result.getui,
        pullRefresh = if (pullRefreshIsSet) pullRefresh else result.pullRefresh,
        loadingAnimation = if (loadingAnimationIsSet) loadingAnimation else result.loadingAnimation,
        longClick = if (longClickIsSet) longClick else result.longClick,
        scan = if (scanIsSet) scan else result.scan,
        androidUpdate = if (androidUpdateIsSet) androidUpdate else result.androidUpdate,
        injectCode = if (injectCodeIsSet) injectCode else result.injectCode,
        injectStyle = if (injectStyleIsSet) injectStyle else result.injectStyle,
        x5 = if (x5IsSet) x5 else result.x5,
        adScreen = if (adScreenIsSet) adScreen else result.adScreen,
        keepScreenOn = if (keepScreenOnIsSet) keepScreenOn else result.keepScreenOn,
        geoLocation = if (geoLocationIsSet) geoLocation else result.geoLocation,
        contact = if (contactIsSet) contact else result.contact,
        clipboard = if (clipboardIsSet) clipboard else result.clipboard,
        autoClearCache = if (autoClearCacheIsSet) autoClearCache else result.autoClearCache,
        ua = if (uaIsSet) ua else result.ua,
        urlApp = if (urlAppIsSet) urlApp else result.urlApp,
        wechatPay = if (wechatPayIsSet) wechatPay else result.wechatPay,
        aliPay = if (aliPayIsSet) aliPay else result.aliPay,
        umeng = if (umengIsSet) umeng else result.umeng,
        mta = if (mtaIsSet) mta else result.mta,
        launchMiniProgram = if (launchMiniProgramIsSet) launchMiniProgram else
            result.launchMiniProgram
    )
  }

  /**
   * Writes one JSON object with all 38 keys, in the same order as the options table. Each value
   * goes through the same adapter that fromJson uses for that key, so nested types round-trip
   * through one serializer.
   */
  override fun toJson(writer: JsonWriter, value: ConfigStruct?) {
    // A null struct is refused outright. Callers that need a JSON null must wrap this adapter with
    // nullSafe, as the message says.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every beginObject here must be matched by the endObject at the end. An exception from a
    // nested adapter leaves the writer with the object still open.
    writer.beginObject()
    // Names are written as string literals that must match the entries in options exactly, or
    // written output will not read back into the same properties.
    writer.name("base")
    baseAdapter.toJson(writer, value.base)
    writer.name("setting")
    settingAdapter.toJson(writer, value.setting)
    // Nullable properties are written without a check, and the null value is handed to its
    // adapter. Whether a null keeps its name in the output is left to the adapter and writer
    // settings.
    writer.name("androidQuit")
    nullableAndroidQuitAdapter.toJson(writer, value.androidQuit)
    writer.name("appBar")
    nullableAppBarPluginAdapter.toJson(writer, value.appBar)
    writer.name("statusBar")
    nullableStatusBarPluginAdapter.toJson(writer, value.statusBar)
    writer.name("bottomTabBar")
    nullableBottomTabBarPluginAdapter.toJson(writer, value.bottomTabBar)
    writer.name("drawer")
    nullableDrawerPluginAdapter.toJson(writer, value.drawer)
    writer.name("floatingButton")
    nullableFloatingButtonPluginAdapter.toJson(writer, value.floatingButton)
    writer.name("introduction")
    nullableIntroductionScreenPluginAdapter.toJson(writer, value.introduction)
    writer.name("wechatShare")
    nullableWechatSharePluginAdapter.toJson(writer, value.wechatShare)
    writer.name("wechatLogin")
    nullableWechatLoginPluginAdapter.toJson(writer, value.wechatLogin)
    writer.name("qqShare")
    nullableQQSharePluginAdapter.toJson(writer, value.qqShare)
    writer.name("qqLogin")
    nullableQQLoginPluginAdapter.toJson(writer, value.qqLogin)
    writer.name("androidSign")
    nullableAndroidSignPluginAdapter.toJson(writer, value.androidSign)
    writer.name("networkAlert")
    nullableNetworkAlertPluginAdapter.toJson(writer, value.networkAlert)
    writer.name("jpush")
    nullableJpushPluginAdapter.toJson(writer, value.jpush)
    writer.name("getui")
    nullableGetuiPluginAdapter.toJson(writer, value.getui)
    writer.name("pullRefresh")
    nullablePullRefreshPluginAdapter.toJson(writer, value.pullRefresh)
    writer.name("loadingAnimation")
    nullableLoadingAnimationPluginAdapter.toJson(writer, value.loadingAnimation)
    writer.name("longClick")
    nullableLongClickPluginAdapter.toJson(writer, value.longClick)
    writer.name("scan")
    nullableScanPluginAdapter.toJson(writer, value.scan)
    writer.name("androidUpdate")
    nullableAndroidUpdatePluginAdapter.toJson(writer, value.androidUpdate)
    writer.name("injectCode")
    nullableInjectCodePluginAdapter.toJson(writer, value.injectCode)
    writer.name("injectStyle")
    nullableInjectStylePluginAdapter.toJson(writer, value.injectStyle)
    writer.name("x5")
    nullableX5PluginAdapter.toJson(writer, value.x5)
    writer.name("adScreen")
    nullableAdScreenPluginAdapter.toJson(writer, value.adScreen)
    writer.name("keepScreenOn")
    nullableKeepScreenOnPluginAdapter.toJson(writer, value.keepScreenOn)
    writer.name("geoLocation")
    nullableGeoLocationPluginAdapter.toJson(writer, value.geoLocation)
    writer.name("contact")
    nullableContactPluginAdapter.toJson(writer, value.contact)
    writer.name("clipboard")
    nullableClipboardPluginAdapter.toJson(writer, value.clipboard)
    writer.name("autoClearCache")
    nullableAutoClearCachePluginAdapter.toJson(writer, value.autoClearCache)
    writer.name("ua")
    nullableUaPluginAdapter.toJson(writer, value.ua)
    writer.name("urlApp")
    nullableUrlAppPluginAdapter.toJson(writer, value.urlApp)
    writer.name("wechatPay")
    nullableWechatPayPluginAdapter.toJson(writer, value.wechatPay)
    writer.name("aliPay")
    nullableAliPayPluginAdapter.toJson(writer, value.aliPay)
    writer.name("umeng")
    nullableUmengPluginAdapter.toJson(writer, value.umeng)
    writer.name("mta")
    nullableMtaPluginAdapter.toJson(writer, value.mta)
    // Last key written, mirroring index 37 in options and the last branch of fromJson.
    writer.name("launchMiniProgram")
    nullableLaunchMiniProgramPluginAdapter.toJson(writer, value.launchMiniProgram)
    writer.endObject()
  }

  /**
   * The argument to buildString is only the builder's starting capacity. The text produced is
   * "GeneratedJsonAdapter(ConfigStruct)" whatever its length.
   */
  override fun toString(): String = buildString(35 * 2) {
      append("GeneratedJsonAdapter(").append("ConfigStruct").append(')') }
}
