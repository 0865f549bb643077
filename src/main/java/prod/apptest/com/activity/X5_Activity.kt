/*
 * Hosts the app's main web view screen and decides what it loads at startup. onCreate starts a
 * route speed test on a background executor, using one of two testers chosen by
 * AppTestApp.singleLine. It then reuses the last cached URL if it was opened within the past day,
 * adding tracking query parameters to it. onFullscreenChanged checks connectivity and either shows
 * a non-cancelable retry dialog or starts the loading path once. That path is guarded by the
 * companion-level speedTestStarted flag, which every instance of this activity shares.
 */
package prod.apptest.com.activity

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.fm.openinstall.OpenInstall
import com.hjq.toast.ToastUtils
import dialog.AlertDialogBuilder
import prod.app_variant.com.R
import prod.apptest.com.AppTestApp
import prod.apptest.com.StartCallback
import speedtest.FastRouteSpeedTest
import speedtest.RouteSpeedTest
import tasks.ExecutorHolder
import tasks.TaskRunner
import app.update.TrackIdSource
import urls.UrlBuilder
import util.StringUtils
import util.AppLog
import app.webview.ActionRunnable
import app.webview.MainWebActivity
import app.webview.RetryClickListener
import app.webview.SpeedTestCallback
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class X5_Activity : MainWebActivity() {

    @JvmField
    var savedUrl: String? = null

    @JvmField
    var retryDialogShown = false

    override fun getLayoutId(): Int {
        return R.layout.activtiy_vassonic
    }

    override fun isNetworkAvailable(): Boolean {
        // Reports the singleLine setting rather than the live connection state.
        return AppTestApp.singleLine
    }

    override fun isOfflineMode(): Boolean {
        return true
    }

    override fun isDebuggable(): Boolean {
        return true
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun getContainerId(): Int {
        return R.id.frameLayout
    }

    override fun shouldShowLoading(): Boolean {
        return true
    }

    override fun isZoomEnabled(): Boolean {
        return false
    }

    override fun shouldKeepScreenOn(): Boolean {
        return false
    }

    override fun onFullscreenChanged(fullscreen: Boolean) {
        // The loading dialog is dismissed on every call, including the offline and repeat paths
        // that add nothing else.
        loadingDialog.dismiss()
        val res = resources

        val cm =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        val netInfo = cm?.activeNetworkInfo

        if (cm == null || netInfo == null || !netInfo.isConnectedOrConnecting) {

            // Clearing the flag lets a later call, once online, start the loading path again.
            speedTestStarted = false

            webView.post(ActionRunnable(this, 16))

            // A latch created with count zero is already released, so anything awaiting it
            // continues at once.
            showRetryDialog(CountDownLatch(0))
            return
        }

        // Because the flag lives in the companion, once one instance starts loading, later calls
        // from any instance stop after the dismiss above.
        if (!speedTestStarted) {
            if (!fullscreen) {
                webView.post(ActionRunnable(this, 16))
                showRetryDialog(CountDownLatch(0))
                return
            }
            speedTestStarted = true
            ToastUtils.show(res.getText(R.string.find_fastest_route))
            loadingDialog.state = 2L
            loadingDialog.message = res.getText(R.string.mloading_dialog_succeed) as String
            loadingDialog.animator.start()
            loadingDialog.reset()
            loadingDialog.dynamicView.setDrawDynamic(loadingDialog.drawDynamic)
            loadingDialog.dynamicView.visibility = View.VISIBLE
            if (null == loadingDialog.message) {
                loadingDialog.textView.visibility = View.GONE
            } else {
                loadingDialog.textView.visibility = View.VISIBLE
                loadingDialog.textView.text = loadingDialog.message
            }
            window.setBackgroundDrawableResource(R.color.white)

            // An app key of "0" turns off the install lookup here and the init call in onCreate.
            if ("0" != AppTestApp.openInstallAppKey) {
                OpenInstall.getInstall(StartCallback(this, 17))
                return
            }
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val controller = androidx.core.view.WindowInsetsControllerCompat(window, window.decorView)
        // Landscape hides the system bars; portrait shows them again. The web view is resized
        // after either case.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            controller.hide(androidx.core.view.WindowInsetsCompat.Type.systemBars())
            controller.hide(androidx.core.view.WindowInsetsCompat.Type.navigationBars())
        } else {
            controller.show(androidx.core.view.WindowInsetsCompat.Type.systemBars())
        }
        adjustWebViewSize()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The latch starts at one and is handed to the speed tester before the base activity is
        // set up.
        val doneSignal = CountDownLatch(1)

        savedUrl = AppTestApp.instance!!.preferences!!.getString(AppTestApp.lastUrlCacheKey, "")
        // The speed test is started before super.onCreate, so it runs alongside the base setup and
        // the update check.
        runSpeedTest(doneSignal)

        super.onCreate(savedInstanceState)
        checkUpdate()
        // The latch is released only after super.onCreate and checkUpdate have both returned.
        doneSignal.countDown()

        if (StringUtils.isNotEmpty(savedUrl)) {
            val timestamp =
                AppTestApp.instance!!.preferences!!.getLong(AppTestApp.lastUrlAccessKey, -1)
            val nowTimestamp = Date().time
            // A stored time of -1 means no access was recorded. Example: stored 1,000 and now
            // 86,400,999 gives a gap of 86,399,999, under 86,400,000, so the URL is reused; one
            // millisecond later it is not.
            val inLast24Hours = (timestamp != -1L && nowTimestamp - timestamp < TimeUnit.DAYS.toMillis(1))
            if (inLast24Hours) {
                // startUrl is assigned before initWebView is called, built from the cached URL and
                // the advertising id.
                startUrl = savedUrl?.let { baseUrl ->
                    buildTrackedUrl(baseUrl, AppTestApp.instance!!.getGaid())
                }
                isReady = false
                initWebView()
            } else {
                savedUrl = null
            }
        }
        if ("0" != AppTestApp.openInstallAppKey) {
            AppLog.info("OpenInstall.init")
            OpenInstall.init(applicationContext)
        }
    }

    fun showRetryDialog(latch: CountDownLatch) {
        // Guards against showing a dialog on a closing activity or opening a second one.
        if (isFinishing || retryDialogShown) return
        retryDialogShown = true

        TrackIdSource(this)
        val tid = TrackIdSource.seed.toString()
        val t1 = tid.substring(0, 4)
        val t2 = tid.substring(tid.length - 4)
        // Example: seed 1234567890 with n = 512 gives trackId "512-1234-7890". The seed's text
        // needs at least four characters for the substrings.
        val n = (100..10000).random()
        val trackId = "$n-$t1-$t2"

        AppLog.debug("user retry test line, trackId: $trackId")

        val res = resources
        val builder = AlertDialogBuilder(this).apply {
            params.iconId = android.R.drawable.ic_delete
            params.title = res.getString(R.string.no_network)
            params.message = res.getString(R.string.domain_route_not_found) + " ($trackId)"
            // Since the dialog cannot be cancelled, the retry button is the only way to close it.
            params.cancelable = false
            val ls = RetryClickListener(this@X5_Activity, latch, 1)
            params.positiveButtonText = params.context.getText(R.string.retry)
            params.positiveButtonListener = ls
        }
        builder.create().show()
    }

    fun runSpeedTest(countDownLatch: CountDownLatch) {
        val callback: SpeedTestCallback
        val runnable: StartCallback
        // Single-line mode uses the fast route tester with callback mode 0 and start code 19.
        // Otherwise the route tester uses mode 1 and code 18.
        if (AppTestApp.singleLine) {
            val speedTester = FastRouteSpeedTest(this, countDownLatch)
            callback = SpeedTestCallback(this, countDownLatch, 0)
            speedTester.context?.let { ToastUtils.show(it.resources.getText(R.string.tip_speed_test)) }
            runnable = StartCallback(speedTester, 19)
            var executor: Executor = FastRouteSpeedTest.executor
            // 未保留默认执行器时改用备用执行器
            if (!TaskRunner.keepDefaultExecutor && executor === ExecutorHolder.defaultExecutor) {
                executor = TaskRunner.fallbackExecutor
            }
            // The test runs on the chosen executor; its result is delivered to the callback on the
            // tester's callback executor.
            TaskRunner.callAsync(executor, runnable)
                .onComplete(callback, FastRouteSpeedTest.callbackExecutor)
            // Returning here keeps the multi-route tester from also starting.
            return
        }
        val speedTester = RouteSpeedTest(this, countDownLatch)
        callback = SpeedTestCallback(this, countDownLatch, 1)
        speedTester.context?.let { ToastUtils.show(it.resources.getText(R.string.tip_speed_test)) }
        runnable = StartCallback(speedTester, 18)
        var executor: Executor = RouteSpeedTest.executor
        // Same executor substitution as in the single-line branch above.
        if (!TaskRunner.keepDefaultExecutor && executor === ExecutorHolder.defaultExecutor) {
            executor = TaskRunner.fallbackExecutor
        }
        TaskRunner.callAsync(executor, runnable)
            .onComplete(callback, RouteSpeedTest.callbackExecutor)
    }

    companion object {

        @JvmField
        var speedTestStarted = false

        @JvmStatic
        fun buildTrackedUrl(baseUrl: String?, gaid: String?): String {
            var url = baseUrl

            // 非单线路时拼上 /m/index.html
            if (!AppTestApp.singleLine) {
                url = UrlBuilder.append(url, "/m/index.html")
            }

            var uri = Uri.parse(url)

            val affiliateCode = AppTestApp.affiliateCode
            if (!affiliateCode.isNullOrBlank()) {
                uri = uri.setQueryParam("affiliateCode", affiliateCode)
            }
            val fbPixelId = AppTestApp.fbPixelId
            if (!fbPixelId.isNullOrBlank()) {
                uri = uri.setQueryParam("fbPixelId", fbPixelId)
            }
            val tid = AppTestApp.tid
            if (!tid.isNullOrBlank()) {
                uri = uri.setQueryParam("tid", tid)
            }
            // A gaid of "0" is treated the same as having none.
            if (StringUtils.isNotEmpty(gaid) && gaid != "0") {
                uri = uri.setQueryParam("gaid", gaid)
            }
            if (StringUtils.isNotEmpty(AppTestApp.snowBallAppId) && AppTestApp.snowBallAppId != "0") {
                uri = uri.setQueryParam("snowBallAppId", AppTestApp.snowBallAppId)
            }
            return uri.toString()
        }

        @JvmStatic
        fun Uri.setQueryParam(key: String, value: String?): Uri {
            if (value == null) return this
            val params = queryParameterNames
            // The query is cleared and every name is re-added. A name that appears more than once
            // keeps only its first value, since getQueryParameter returns the first match.
            val builder = buildUpon().clearQuery()
            var replaced = false
            for (name in params) {
                val newValue = if (name == key) {
                    replaced = true
                    value
                } else {
                    getQueryParameter(name)
                }
                builder.appendQueryParameter(name, newValue)
            }
            // Only a key absent from the original query reaches this append, so no key is added
            // twice.
            if (!replaced) {
                builder.appendQueryParameter(key, value)
            }
            return builder.build()
        }
    }
}
