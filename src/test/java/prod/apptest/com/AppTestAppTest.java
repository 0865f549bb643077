/*
 * Checks how AppTestApp.onCreate turns manifest meta-data into static settings, stored preferences
 * and SDK start-up. Tests edit the package's meta-data bundle in place and call onCreate again, so
 * each call re-reads the changed values. started detects an SDK by the class-name prefix of the
 * activity lifecycle callbacks registered on the Application.
 */
package prod.apptest.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.update.TrackIdSource;
import com.appsflyer.AppsFlyerLib;
import web.WebUtils;

@RunWith(RobolectricTestRunner.class)
public class AppTestAppTest {
    private final AppTestApp app = (AppTestApp) RuntimeEnvironment.getApplication();

    /**
     * The mutable package info lets tests change the meta-data that onCreate reads.
     */
    private Bundle metaData() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    private boolean started(String sdk) throws Exception {
        // Reads Application's private callback list by reflection, since the registered callbacks
        // are not listed any other way.
        Field f = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        f.setAccessible(true);
        for (Object c : (List<?>) f.get(app)) if (c.getClass().getName().startsWith(sdk)) return true;
        return false;
    }

    @Test
    public void startReadsTheManifestIntoTheSettings() throws Exception {
        assertEquals("apptest", AppTestApp.merchantAppName);
        assertEquals("https://www.appshell.example", AppTestApp.merchantUrl);
        assertEquals("1.0.0", AppTestApp.appVersion);
        assertFalse(AppTestApp.singleLine);
        assertEquals("", AppTestApp.affiliateCode);
        assertEquals("https://apptest.www.appshell.example/api/app/latest?os=android", AppTestApp.updateUrl);
        // The user agent must end with the app version and the track id, and must not contain the
        // WebView marker "; wv".
        assertTrue(WebUtils.userAgent, WebUtils.userAgent.endsWith(" AppShellVer:1.0.0 UUID/" + TrackIdSource.trackId));
        assertFalse(WebUtils.userAgent.contains("; wv"));
        assertEquals("cache_apptest_domainRoute", AppTestApp.domainRouteCacheKey);
        assertEquals("access_apptest_lastUrl", AppTestApp.lastUrlAccessKey);
        // The current version is stored under VERSION, which the next onCreate compares against.
        assertEquals("1.0.0", app.getPreferences().getString("VERSION", null));
        // "0" keys start no SDK.
        assertFalse(started("tracking.Adjust") || started("com.appsflyer"));
    }

    @Test
    public void theCachedRoutesAndLastUrlAreDroppedOnlyOnANewVersion() {
        SharedPreferences prefs = app.getPreferences();
        app.saveDomainRoutes(java.util.Arrays.asList("https://a.example"));
        app.saveLastUrl("https://a.example", true);
        app.onCreate();
        // With the same version, a second onCreate keeps the saved last URL and its access time.
        assertEquals("https://a.example", prefs.getString(AppTestApp.lastUrlCacheKey, null));
        assertTrue(prefs.getLong(AppTestApp.lastUrlAccessKey, -1) > 0);

        // An older stored version makes onCreate reset the last URL to "", its access time to -1,
        // the routes to an empty JSON array, and the GAID to "".
        prefs.edit().putString("VERSION", "0.9.0").commit();
        app.onCreate();
        assertEquals("", prefs.getString(AppTestApp.lastUrlCacheKey, null));
        assertEquals(-1L, prefs.getLong(AppTestApp.lastUrlAccessKey, 0));
        assertEquals("[]", prefs.getString(AppTestApp.domainRouteCacheKey, null));
        assertEquals("", app.getGaid());
    }

    @Test
    public void keysAreTrimmedAndLowercasedAndSetKeysStartTheirSdk() throws Exception {
        // " AB12 " is trimmed and lowercased to "ab12". " 0 " trims to "0", which counts as unset
        // and becomes "". Keys other than "0" for Adjust and AppsFlyer start the matching SDK.
        metaData().putString("affiliateCode", " AB12 ");
        metaData().putString("TID", " 0 ");
        metaData().putString("ADJUST_APP_TOKEN", "abc123abc123");
        metaData().putString("APPSFLYER_KEY", "afKey42");
        app.onCreate();
        assertEquals("ab12", AppTestApp.affiliateCode);
        assertEquals("", AppTestApp.tid);
        assertTrue(started("tracking.Adjust") && started("com.appsflyer"));
        assertNotNull(AppsFlyerLib.getInstance().getAppsFlyerUID(app));
    }

    @Test
    public void aSnowBallAppIdMustHaveFourDigits() {
        // appId is static, so it is reset to 0 in case an earlier onCreate set it.
        host.HostConfig.appId = 0;
        // A non-numeric id is ignored and leaves 0, a numeric id without four digits such as "12"
        // throws, and "1234" is stored.
        metaData().putString("SNOW_BALL_APP_ID", "abc");
        app.onCreate();
        assertEquals(0, host.HostConfig.appId);
        metaData().putString("SNOW_BALL_APP_ID", "12");
        assertThrows(IllegalArgumentException.class, app::onCreate);
        metaData().putString("SNOW_BALL_APP_ID", "1234");
        app.onCreate();
        assertEquals(1234, host.HostConfig.appId);
    }

    @Test
    public void keyPartsAreJoinedWithUnderscores() {
        // Parts are joined with underscores; a single part comes back unchanged, and no parts give
        // "".
        assertEquals("a_b_c", AppTestApp.joinKeyParts("a", "b", "c"));
        assertEquals("a", AppTestApp.joinKeyParts("a"));
        assertEquals("", AppTestApp.joinKeyParts());
    }
}
