package com.branonia.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import store.StoreAgeSignalsService;
import store.StoreReferrerService;

/**
 * The start: does the host's part (the store's services, the launcher's intent) and prints what the
 * app opens. Run as
 * mvn -q test -Dtest=LaunchApp [-Dlink=URL] [-Dreferrer=TEXT] [-Dage.status=N] [-Dage.lower=N]
 * [-Dage.upper=N] [-Dage.error=N] [-Dstarts=N]
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws InterruptedException {
        registerStore(System.getProperty("referrer"), Integer.getInteger("age.status"),
                Integer.getInteger("age.lower"), Integer.getInteger("age.upper"),
                Integer.getInteger("age.error"));
        for (int i = Integer.getInteger("starts", 1); i > 0; i--) {
            System.out.println("opened " + start(System.getProperty("link")));
        }
    }

    /**
     * Registers the store's referrer service for a referrer, and its age-signals service for a
     * status or an error code; a service given nothing has no store behind it.
     */
    static void registerStore(String referrer, Integer status, Integer lower, Integer upper, Integer error) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        if (referrer != null) {
            app.setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(StoreReferrerService.ACTION).setPackage(StoreReferrerService.PACKAGE),
                    new ComponentName(StoreReferrerService.PACKAGE, StoreReferrerService.class.getName()),
                    new StoreReferrerService(referrer));
        }
        if (status != null || error != null) {
            app.setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(StoreAgeSignalsService.ACTION).setPackage(StoreAgeSignalsService.PACKAGE),
                    new ComponentName(StoreAgeSignalsService.PACKAGE, StoreAgeSignalsService.class.getName()),
                    new StoreAgeSignalsService(status, lower, upper, error));
        }
    }

    /**
     * Starts LauncherActivity as the launcher does, or for a link, and runs the main looper in step
     * with real time until the app hands a URL to the browser; returns that URL.
     */
    static String start(String link) throws InterruptedException {
        Intent intent = link == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        Intent opened = app.getNextStartedActivity();
        for (int ms = 0; opened == null && ms < 10_000; ms += 10) {
            Thread.sleep(10);
            looper.idleFor(Duration.ofMillis(10));
            opened = app.getNextStartedActivity();
        }
        looper.idle();
        return opened == null ? null : opened.getDataString();
    }
}
