/*
 * Covers the install-referrer path. A first start turns the store's referrer into a deep link
 * once, and LauncherActivity must unbind the referrer service in two timing races.
 * UrlBuilder.buildUrl either rebuilds a referrer into a start URL with utm parameters or rejects
 * it with null. Later starts use the plain start URL even while the referrer service stays
 * registered.
 */
package com.branonia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Semaphore;

import store.StoreReferrerService;

@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {

    @Test
    public void firstStartOpensTheReferrerDeepLinkOnce() throws InterruptedException {
        LaunchApp.registerStore("utm_source=news&utm_campaign=spring&dl=/discover", null, null, null, null);
        // The dl path becomes the URL path, utm_source and utm_campaign are kept, and
        // utm_medium=twa is added between them.
        assertEquals("https://example.com/discover?utm_source=news&utm_medium=twa&utm_campaign=spring",
                LaunchApp.start(null));
        // The same service is still registered, yet the second start opens the plain URL, so the
        // referrer is acted on only once.
        assertEquals("https://example.com/", LaunchApp.start(null));
    }

    @Test
    public void connectionClosesWhenItsSettlePostIsStillQueued() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // destroyed while the status post is queued
        LaunchApp.registerStore("utm_source=news", null, null, null, null);
        // With this flag Robolectric calls onServiceConnected inside bindService, so the
        // connection exists before destroy runs.
        app.setBindServiceCallsOnServiceConnectedDirectly(true);
        Robolectric.buildActivity(LauncherActivity.class).create().destroy();
        // No connection may remain bound after the destroyed activity.
        assertTrue(app.getBoundServiceConnections().isEmpty());

        // the grace timer is due before the result post
        Semaphore answer = new Semaphore(0);
        // Re-registers the referrer service with one whose dispatchTransaction blocks until the
        // semaphore is released, holding back the store's answer.
        app.setComponentNameAndServiceForBindServiceForIntent(
                new Intent(StoreReferrerService.ACTION).setPackage(StoreReferrerService.PACKAGE),
                new ComponentName(StoreReferrerService.PACKAGE, StoreReferrerService.class.getName()),
                new StoreReferrerService("utm_source=news") {
                    @Override
                    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
                        answer.acquireUninterruptibly();
                        return super.dispatchTransaction(code, data, reply, flags);
                    }
                });
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Moving the clock 3 seconds while the answer is still blocked makes the timer due before
        // any result can be posted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        answer.release();
        // Joining the "install-referrer" thread ensures the late result has been posted before the
        // looper runs.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("install-referrer")) {
                t.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The plain start URL must open, so the answer released after the timer does not shape the
        // URL.
        assertEquals("https://example.com/", app.getNextStartedActivity().getDataString());
        assertTrue(app.getBoundServiceConnections().isEmpty());
    }

    private static String url(String referrer) {
        return UrlBuilder.buildUrl("example.com", referrer);
    }

    @Test
    public void deepLinkPaths() {
        // The dl path is kept, utm_source is kept, and utm_medium=twa is added.
        assertEquals("https://example.com/import?utm_source=news&utm_medium=twa", url("dl=/import&utm_source=news"));
        // Without utm_source the URL gets utm_source=android.
        assertEquals("https://example.com/watch/ab_1/12?utm_source=android&utm_medium=twa", url("dl=/watch/ab_1/12"));
        // These dl paths reject the whole referrer (null), whereas the /admin case below keeps the
        // utm parameters and falls back to the root path.
        assertNull(url("dl=/watch/ab_1/1234"));
        assertNull(url("dl=/watch/a/b"));
        assertEquals("https://example.com/?utm_source=news&utm_medium=twa", url("dl=/admin&utm_source=news"));
    }

    @Test
    public void sourcesAndMedium() {
        // A Google-Play organic source yields no URL, and neither does a referrer carrying only
        // utm_medium=cpc.
        assertNull(url("utm_source=Google-Play&utm_medium=organic"));
        assertNull(url("utm_medium=cpc"));
        // Medium organic without a source becomes source android with medium twa, but with a
        // source (or a dl path) the organic medium is kept.
        assertEquals("https://example.com/?utm_source=android&utm_medium=twa&utm_campaign=x",
                url("utm_medium=organic&utm_campaign=x"));
        assertEquals("https://example.com/?utm_source=news&utm_medium=organic", url("utm_source=news&utm_medium=organic"));
        assertEquals("https://example.com/discover?utm_source=android&utm_medium=organic",
                url("dl=/discover&utm_medium=organic"));
    }

    @Test
    public void valuesAndReferrerShape() {
        // A '+' in a value, a 65-character source, or an oversized referrer each reject the whole
        // referrer.
        assertNull(url("utm_source=a+b"));
        assertNull(url("utm_source=" + "a".repeat(65)));
        assertNull(url("utm_source=news&x=" + "a".repeat(512)));
        // For a repeated key, the first value is used.
        assertEquals("https://example.com/?utm_source=a&utm_medium=twa", url("utm_source=a&utm_source=b"));
        // A referrer with no utm or dl parameters, plus an empty key and a key without a value,
        // yields null.
        assertNull(url("foo=bar&=x&novalue"));
        assertNull(url(""));
    }
}
