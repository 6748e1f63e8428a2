/*
 * Checks how LauncherActivity hands URLs to the browser and that the browser can bind
 * DelegationService. A plain start with no store services opens the bare start URL, and a view
 * link is passed on during onCreate. DelegationService must resolve for the trusted-web-activity
 * bind action and return a binder.
 */
package com.branonia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startOpensTheStartUrl() throws InterruptedException {
        // No store services are registered, so there is neither a referrer deep link nor an #as=
        // fragment.
        assertEquals("https://example.com/", LaunchApp.start(null));
    }

    @Test
    public void linkOpensAtOnce() {
        String link = "https://example.com/watch/ab_1/12";
        // Only create() runs and the looper is never idled, so the link must be started from
        // onCreate itself.
        Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create();
        assertEquals(link, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void browserBindsDelegationService() {
        Intent bind = new Intent("android.support.customtabs.trusted.TRUSTED_WEB_ACTIVITY_SERVICE")
                .setPackage("com.branonia.app");
        // resolveService succeeds only if the manifest declares the service for this action within
        // the app's own package.
        assertEquals(DelegationService.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveService(bind, 0).serviceInfo.name);
        assertNotNull(Robolectric.buildService(DelegationService.class, bind).create().get().onBind(bind));
    }
}
