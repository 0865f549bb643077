/*
 * Sets up each process of the app. Before any WebView exists, attachBaseContext gives a non-main
 * process its own WebView data directory and handles a leftover lock file. onCreate then reads
 * manifest meta-data into companion fields, builds the WebView user agent, prepares toasts and
 * WebView caching, and starts attribution and analytics SDKs when their keys are set. The
 * companion fields act as process-wide settings, and the preference keys built in onCreate must
 * exist before saveDomainRoutes, saveLastUrl or getGaid run, since those helpers store routes, the
 * last URL and access times under them.
 */
package prod.apptest.com

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.webkit.WebSettings
import android.webkit.WebView


import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustSessionSuccess
import com.adjust.sdk.LogLevel
import com.appsflyer.AppsFlyerLib
import com.fm.openinstall.OpenInstall
import com.hjq.toast.ToastUtils
import com.transsion.athena.attribution.ReferrerTask

import com.google.gson.Gson

import java.io.File
import java.io.RandomAccessFile
import java.lang.reflect.Method
import java.util.Date
import java.util.Locale

import web.WebUtils

import analytics.ActivityTracker
import analytics.AnalyticsCore
import analytics.AnalyticsStore

import config.SdkInfo
import host.HostConfig
import logging.SdkLog

import app.update.TrackIdSource
import tracking.AdjustLifecycleCallbacks
import tracking.OneIdState

import prod.app_vb8bdts2.com.R
import prod.apptest.com.webview.CacheType
import prod.apptest.com.webview.WebViewCacheInterceptor
import prod.apptest.com.webview.WebViewCacheInterceptorInst
import prod.apptest.com.webview.config.CacheExtensionConfig

import util.StringUtils
import util.AppLog
import util.ProcessUtils

import ui.LoadingViewState
import ui.CacheConfig

/**
 * Android creates this Application in every process of the app, so both attachBaseContext and
 * onCreate run again in any secondary process.
 */
class AppTestApp : Application() {

    /**
     * Opened in onCreate. The helpers below dereference it with !!, so they can only run after
     * onCreate has got that far.
     */
    var preferences: SharedPreferences? = null
    /**
     * Loaded with GET_META_DATA so that every manifest setting read in onCreate comes from its
     * metaData bundle.
     */
    var appInfo: ApplicationInfo? = null
    var webView: WebView? = null
    /**
     * Starts with a set to true and b set to -1; onCreate sets a to false before handing this
     * object to LoadingViewState.
     */
    val cacheConfig = CacheConfig().also {
        it.a = true
        it.b = -1L
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // WebView.setDataDirectorySuffix only exists from API 28 (P), so older releases skip this
        // whole block.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) return
        try {
            var processSuffix = ""
            var processName: String? = null
            val am = base.getSystemService(ACTIVITY_SERVICE) as android.app.ActivityManager
            val processes: List<android.app.ActivityManager.RunningAppProcessInfo> =
                am.runningAppProcesses
            // Finds the name of the current process by matching its pid against the running app
            // processes.
            for (process in processes) {
                if (process.pid == android.os.Process.myPid()) {
                    processName = process.processName
                    break
                }
            }
            val packageName = base.packageName
            // The main process is named after the package, so it keeps the default directory and
            // an empty suffix; a process such as "pkg:remote" gets suffix "_pkg:remote". If no
            // match was found, the package name is used instead.
            if (!TextUtils.equals(packageName, processName)) {
                if (TextUtils.isEmpty(processName)) {
                    processName = packageName
                }
                // Has to run before the first WebView in the process is created, because from API
                // 28 WebView will not share one data directory between processes.
                android.webkit.WebView.setDataDirectorySuffix(processName!!)
                processSuffix = "_$processName"
            }
            // Passes the suffix so that the lock file checked is the one inside this process's own
            // WebView directory.
            checkWebViewDataLock(base, processSuffix)
        } catch (ex: Exception) {
            AppLog.warn("webview setDataDirectorySuffix failure", ex)
        }
    }

    override fun onCreate() {
        // Set before super.onCreate so that anything reached from here on can already use
        // AppTestApp.instance.
        instance = this

        super.onCreate()

        System.currentTimeMillis()

        try {
            appInfo =
                packageManager.getApplicationInfo(
                    packageName,
                    PackageManager.GET_META_DATA
                )
        } catch (e: PackageManager.NameNotFoundException) {
            AppLog.warn("Load build args failed", e)
            // When the lookup fails, all later setup is skipped and the companion fields keep
            // their defaults.
            return
        }

        // LoadingViewState receives the same object that was created with a set to true, now with
        // a set to false.
        cacheConfig.a = false
        LoadingViewState.config = cacheConfig

        preferences = getSharedPreferences(getString(R.string.app_preference), MODE_PRIVATE)

        appInfo!!.metaData.getString("appName")
        merchant = appInfo!!.metaData.getString("merchant")
        merchantUrl = appInfo!!.metaData.getString("merchant_url")
        appVersion = appInfo!!.metaData.getString("version")
        backupDomain = appInfo!!.metaData.getString("backupDomain")
        //是否使用单链
        singleLine = 1 == appInfo!!.metaData.getInt(
            "isSingleLine",
            0
        )
        //直属代理ID
        affiliateCode = appInfo!!.metaData.getString("affiliateCode", "")
            ?.lowercase(Locale.getDefault())
            ?.trim()?.let { it.trim() }
        // Example: meta-data " AB12 " becomes "ab12", and "0" becomes the empty string, meaning no
        // affiliate.
        if (affiliateCode == "0") affiliateCode = ""

        //AppsFlyer Key
        appsFlyerKey = appInfo!!.metaData.getString("APPSFLYER_KEY", "0")!!
        //Adjust AppToken
        adjustAppToken = appInfo!!.metaData.getString("ADJUST_APP_TOKEN", "0")!!

        //Openinstall AppKey
        openInstallAppKey = appInfo!!.metaData.getString("com.openinstall.APP_KEY", "0")!!

        //设备
        deviceType = appInfo!!.metaData.getInt("device", 1)

        //agentName
        agentName = appInfo!!.metaData.getString("AGENT_NAME")

        //Pixel ID
        fbPixelId = appInfo!!.metaData.getString("FB_PIXEL_ID")?.let { it.trim() }
            ?.lowercase(Locale.getDefault())?.trim()
        // Same normalization as affiliateCode: trimmed, lowercased, and "0" turned into the empty
        // string. The TID, default tracker and snowball id below follow the same rule.
        if (fbPixelId == "0") fbPixelId = ""

        //TID
        tid = appInfo!!.metaData.getString("TID")?.let { it.trim() }
            ?.lowercase(Locale.getDefault())?.trim()
        if (tid == "0") tid = ""

        //adjustDefaultTracker
        adjustDefaultTracker =
            appInfo!!.metaData.getString("ADJUST_DEFAULT_TRACKER")?.let { it.trim() }
                ?.lowercase(Locale.getDefault())?.trim()
        if (adjustDefaultTracker == "0") adjustDefaultTracker = ""

        //SNOW ball app id
        snowBallAppId = appInfo!!.metaData.getString("SNOW_BALL_APP_ID")?.let { it.trim() }
            ?.lowercase(Locale.getDefault())?.trim()
        if (snowBallAppId == "0") snowBallAppId = ""

        merchantAppName = merchant
        // The merchant name becomes the first host label of the update endpoint, so a null
        // merchant puts the text "null" there.
        updateUrl = "https://$merchantAppName.www.appshell.example/api/app/latest?os=android"

        AppLog.info(
            "applicationId={}, packageName={}",
            "prod.app_vb8bdts2.com",
            applicationContext.packageName
        )
        AppLog.info("merchantValue={}", merchant)
        AppLog.info("merchant_urlValue={}", merchantUrl)
        AppLog.info("merchant_appnames={}", merchantAppName)
        AppLog.info("getupdata={}", updateUrl)
        AppLog.info("backupDomain={}", backupDomain)
        AppLog.info("affiliateCode={}", affiliateCode)
        AppLog.info("device={}", deviceType)
        AppLog.info("fbPixelId={}", fbPixelId)
        AppLog.info("adjustDefaultTracker={}", adjustDefaultTracker)

        // The constructor runs with this context before trackId is read on the next line; the id
        // ends up in the user agent.
        TrackIdSource(this)
        val uuid = TrackIdSource.trackId.toString()
        AppLog.info("UUID={}", uuid)

        val jsInterface = "AppShellVer:$appVersion"

        //UA设置：非可打印 ASCII 字符转义为 \uXXXX
        val defaultUserAgent: String = try {
            WebSettings.getDefaultUserAgent(this)
        } catch (e: Exception) {
            System.getProperty("http.agent")
        }
        val builder = StringBuilder()
        val length = defaultUserAgent.length
        for (index in 0 until length) {
            val c = defaultUserAgent[index]
            if (c.code > 31 && c.code < 127) builder.append(c) else builder.append(
                String.format(
                    "\\u%04x",
                    c.code
                )
            )
        }
        // Result: the escaped default agent with "; wv" replaced by "; xx-xx", then
        // "/<Build.BRAND> AppShellVer:<version> UUID/<trackId>".
        WebUtils.userAgent =
            builder.toString().replace("; wv", "; xx-xx") +
                    "/" + Build.BRAND +
                    " " +
                    jsInterface +
                    " UUID/" +
                    uuid

        ToastUtils.init(this)
        val res = resources
        val yOffset = res.getDimensionPixelSize(R.dimen.toast_y_offset)
        ToastUtils.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, yOffset)
        ToastUtils.setView(R.layout.transient_notification)

        //缓存
        domainRouteCacheKey = joinKeyParts("cache", merchantAppName!!, "domainRoute")
        domainRouteAccessKey = joinKeyParts(
            "access",
            merchantAppName!!,
            "domainRoute"
        )
        //lastUrl
        lastUrlCacheKey = joinKeyParts("cache", merchantAppName!!, "lastUrl")
        lastUrlAccessKey = joinKeyParts("access", merchantAppName!!, "lastUrl")

        // A first launch (blank stored version) or a changed version empties the stored routes
        // ("[]") and last URL (access time -1) before the new version is saved.
        val preVersion = preferences!!.getString("VERSION", "")!!
        if (StringUtils.isBlank(preVersion) ||  appVersion != preVersion) {
            saveDomainRoutes(emptyList<String>())
            saveLastUrl("", false)
        }
        preferences!!.edit().putString("VERSION", appVersion).apply()

        //webView缓存设置
        val cacheExtensionConfig = CacheExtensionConfig()
        // Adds "json" to the cacheable extensions and removes "html", "htm" and "swf" from them.
        cacheExtensionConfig.addExtension("json").removeExtension("html")
            .removeExtension("htm").removeExtension("swf")
        val interceptorBuilder = WebViewCacheInterceptor.Builder(this)
        // The cache lives in cacheDir/web_view_cache, is capped at 100*1024*1024 = 104857600
        // bytes, and uses 15-second connect and read timeouts.
        interceptorBuilder.setCachePath(File(cacheDir, "web_view_cache")).setCacheSize((100 * 1024 * 1024).toLong()).setConnectTimeoutSecond(15)
            .setReadTimeoutSecond(15).setCacheExtensionConfig(cacheExtensionConfig)
            .setCacheType(CacheType.FORCE).setDebug(true)
        // The builder configured above is handed to the process-wide interceptor instance.
        WebViewCacheInterceptorInst.getInstance().init(interceptorBuilder)

        if (appsFlyerKey != "0") {
            AppsFlyerLib.getInstance().init(appsFlyerKey.trim(), null, this)
            AppsFlyerLib.getInstance().start(this)
        }
        if (adjustAppToken != "0") {
            try {
                val config = AdjustConfig(
                    this,
                    adjustAppToken.trim(),
                    AdjustConfig.ENVIRONMENT_PRODUCTION
                )
                // A default tracker is set only when the normalized value is not blank.
                if (StringUtils.isNotBlank(adjustDefaultTracker)) config.setDefaultTracker(adjustDefaultTracker)
                config.setLogLevel(LogLevel.WARN)
                config.setOnSessionTrackingSucceededListener { sessionSuccessResponseData: AdjustSessionSuccess ->
                    Log.e(
                        "TAG",
                        "Session success callback called!"
                    )
                    Log.e(
                        "TAG",
                        "Session success: $sessionSuccessResponseData"
                    )
                }
                Adjust.initSdk(config)

                // Registered only after Adjust.initSdk returns without throwing; any exception in
                // this block is swallowed and Adjust stays uninitialized.
                registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
            } catch (e: Exception) {
            }
        }
        // OpenInstall is pre-initialized only when its key is neither blank nor "0".
        if (!openInstallAppKey.isBlank() && openInstallAppKey != "0") {
            AppLog.info("OpenInstall.preInit: {}", openInstallAppKey)
            OpenInstall.preInit(applicationContext)
        }

        if (!StringUtils.isBlank(snowBallAppId)) {
            // Example: "1234" gives 1234, while "abc" gives 0 and skips the block. "12" passes
            // this step but throws in the range check below.
            val appId = if (snowBallAppId.isNullOrEmpty()) 0 else snowBallAppId!!.toIntOrNull() ?: 0

            if (appId != 0) {
                // 初始化统计 SDK
                val appName = getString(R.string.app_name)
                // Only four-digit ids from 1000 to 9999 are accepted; any other value throws out
                // of onCreate.
                if (appId < 1000 || appId > 9999) {
                    throw IllegalArgumentException("The parameter is illegal.")
                }
                if (AnalyticsCore.context == null) {
                    AnalyticsCore.context = applicationContext
                }
                if (!TextUtils.isEmpty(appName)) {
                    SdkInfo.appName = appName
                }
                // A second set is only logged; the new id still overwrites the old one.
                if (HostConfig.appId != 0) {
                    SdkLog.log("The host appId has been set 2 times")
                }
                HostConfig.appId = appId
                val id = appId.toLong()
                if (AnalyticsCore.context != null) {
                    // An app id that is already non-zero is kept, and the tracker gets
                    // AnalyticsCore.appId rather than the local id.
                    if (AnalyticsCore.appId == 0L) {
                        AnalyticsCore.appId = id
                    }
                    val tracker = AnalyticsCore.activityTracker
                    // The tracker is created and registered only once; later calls just refresh
                    // its appId.
                    if (tracker == null) {
                        AnalyticsCore.activityTracker = ActivityTracker().also { it.appId = AnalyticsCore.appId }
                        (AnalyticsCore.context as Application).registerActivityLifecycleCallbacks(AnalyticsCore.activityTracker)
                    } else {
                        tracker.appId = AnalyticsCore.appId
                    }
                }
                val context = AnalyticsCore.context
                // Double-checked creation inside a class lock, so concurrent callers end up
                // sharing one store.
                if (AnalyticsStore.instance == null) {
                    synchronized(AnalyticsStore::class.java) {
                        if (AnalyticsStore.instance == null) {
                            AnalyticsStore.instance = AnalyticsStore(context, 0.toByte())
                        }
                    }
                }
                // 仅在主进程中为 0，其它进程为 1
                if (AnalyticsCore.processState == -1) {
                    val isMainProcess = try {
                        val processName = try {
                            applicationContext.applicationInfo.processName
                        } catch (e: Exception) {
                            SdkLog.error(Log.getStackTraceString(e))
                            ""
                        }
                        TextUtils.equals(processName, ProcessUtils.getProcessName(this))
                    } catch (e: Exception) {
                        true
                    }
                    AnalyticsCore.processState = if (isMainProcess) 0 else 1
                }
                // getInstance is called first with 9999 and then with this app's id.
                AnalyticsCore.getInstance(9999)
                AnalyticsCore.getInstance(id)
                try {
                    // A failure here is only logged, and OneIdState.initialized is left unchanged.
                    com.transsion.sdk.oneid.b_2.g(this, appId)
                    OneIdState.initialized = true
                } catch (e: Exception) {
                    SdkLog.error(Log.getStackTraceString(e))
                }
                try {
                    // Only probes whether the class is on the classpath; a missing class is
                    // ignored.
                    Class.forName("com.tencent.mmkv.MMKV")
                } catch (e: ClassNotFoundException) {
                }
                if (AnalyticsCore.context == null) {
                    throw RuntimeException("init Athena SDK first!")
                }
                try {
                    // Builds the task through its (Context, int) constructor and posts it 3000 ms
                    // later on the handler of the instance for this app id.
                    val runnable = ReferrerTask::class.java
                        .getConstructor(Context::class.java, Int::class.javaPrimitiveType)
                        .newInstance(AnalyticsCore.context, appId) as Runnable
                    AnalyticsCore.getInstance(id).getHandler().postDelayed(runnable, 3000L)
                } catch (e: Exception) {
                    SdkLog.error(Log.getStackTraceString(e))
                }
            }
        }

        // The daemon is stopped only when Build.MODEL contains the checked brand string.
        if (Build.MODEL.isNullOrEmpty().not() && Build.MODEL.contains("OPPO")) {
            // OPPO 机型：停止 FinalizerWatchdogDaemon
            try {
                @SuppressLint("PrivateApi") val FinalizerWatchdogDaemon =
                    Class.forName("java.lang.Daemons\$FinalizerWatchdogDaemon")
                val superclass = FinalizerWatchdogDaemon.superclass
                val stop: Method = superclass.getDeclaredMethod("stop")
                stop.isAccessible = true
                val INSTANCE = FinalizerWatchdogDaemon.getDeclaredField("INSTANCE")
                INSTANCE.isAccessible = true
                // INSTANCE[null] reads the static field, and stop, which is declared on the
                // daemon's superclass, is invoked on it. Any Throwable is printed rather than
                // thrown.
                stop.invoke(INSTANCE[null])
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        System.currentTimeMillis()
    }

    //得到完整启动URL地址
     fun getSplashUrl(): String? {
        // Returns "" when no splash URL has been stored.
        return preferences!!.getString("SPLASH_URL", "")
    }

    //域名路由
    fun saveDomainRoutes(list: List<*>) {
        // Gson stores the list as JSON text, e.g. an empty list becomes "[]". The current epoch
        // millis are then written under the access key in a separate edit.
        preferences!!.edit().putString(domainRouteCacheKey, Gson().toJson(list)).apply()
        //缓存时间
        val time = Date().time
        preferences!!.edit().putLong(domainRouteAccessKey, time).apply()
    }

    fun getGaid():String{
       // Reads "gaid_" + merchantAppName and returns "" when preferences are missing or the stored
       // value is blank.
       return preferences?.getString("gaid_" + merchantAppName,"")?.takeIf { !StringUtils.isBlank(it) }?:""
    }

    //lastUrl，保存域名；为空时访问时间置为 -1
    fun saveLastUrl(url: String, updateAccessTime: Boolean) {
        // When updateAccessTime is true and the url is blank, the time is written first and then
        // overwritten with -1, so a blank URL always ends with access time -1.
        if (updateAccessTime) {
            val lastAccessMillis = Date().time
            preferences!!.edit().putLong(lastUrlAccessKey, lastAccessMillis).apply()
        }
        if (StringUtils.isBlank(url)) preferences!!.edit().putLong(lastUrlAccessKey, -1L).apply()
        preferences!!.edit().putString(lastUrlCacheKey, url).apply()
    }

    companion object {

        @JvmField
        var merchantAppName: String? = null

        @JvmField
        var instance: AppTestApp? = null

        @JvmField
        var merchant: String? = null

        @JvmField
        var merchantUrl: String? = null

        @JvmField
        var updateUrl: String? = null

        @JvmField
        var appVersion: String? = null

        @JvmField
        var backupDomain: String? = null

        @JvmField
        var singleLine = false

        @JvmField
        var affiliateCode: String? = null

        @JvmField
        var appsFlyerKey = "0"

        @JvmField
        var adjustAppToken = "0"

        @JvmField
        var openInstallAppKey = "0"

        @JvmField
        var agentName: String? = null

        @JvmField
        var fbPixelId: String? = null

        @JvmField
        var tid: String? = null

        @JvmField
        var adjustDefaultTracker: String? = null

        @JvmField
        var snowBallAppId: String? = null

        @JvmField
        var deviceType = 1

        @JvmField
        var domainRouteCacheKey: String? = null

        @JvmField
        var domainRouteAccessKey: String? = null //domain access timestamp key; domainRoute + lastAccessDate

        @JvmField
        var lastUrlCacheKey: String? = null

        @JvmField
        var  lastUrlAccessKey: String? = null


        @JvmField
        val cleanUrls: HashSet<String> = HashSet()

        @JvmStatic
        fun addCleanUrl(url: String) {
            cleanUrls.add(WebUtils.getCleanURL(url, true))
        }

        @JvmStatic
        fun joinKeyParts(vararg parts: String): String {
            val stringBuilder = StringBuilder()
            val count = parts.size

            for (index in 0 until count) {
                val part = parts[index]
                stringBuilder.append(part)
                if (index != count - 1) {
                    stringBuilder.append("_")
                }
            }
            return stringBuilder.toString()
        }

        // 尝试直接对文件进行锁定，如果能成功获取锁则说明当前文件未被其他进程使用
        // 如果获取锁失败，删除并重新创建一个
        @JvmStatic
        fun checkWebViewDataLock(mContext: Context, prePath: String?) {
            // Example path: <dataDir>/app_webview_pkg:remote/webview_data.lock for a secondary
            // process, or <dataDir>/app_webview/webview_data.lock for the main one.
            val path =
                mContext.dataDir.absolutePath + "/app_webview" + prePath + "/webview_data.lock"
            val file = File(path)
            if (!file.exists()) {
                return
            }
            try {
                // The lock is taken and released at once. tryLock returns null when another
                // process holds the lock, so fl.close() then throws and control reaches the catch
                // below, as it does for an exception thrown by tryLock.
                RandomAccessFile(file, "rw").use { fos ->
                    val fl = fos.channel.tryLock()
                    fl.close()
                }
            } catch (e: Exception) {
                // The file is recreated only if the delete succeeded; a failed create is printed
                // and then ignored.
                if (file.exists()) {
                    val result = file.delete()
                    if (result) {
                        try {
                            if (!file.exists()) {
                                file.createNewFile()
                            }
                        } catch (e2: Exception) {
                            e2.printStackTrace()
                        }
                    }
                }
            }
        }
    }
}
