package com.branonia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void reviewLinkAsksOnceInstalledAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("branonia://review"));
        assertEquals(ReviewActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        long now = System.currentTimeMillis();
        // Back-dating the install by three days passes the two-day minimum checked in
        // reviewPolicyRules.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .firstInstallTime = now - 3 * DAY;
        SharedPreferences sp = app.getSharedPreferences("branonia_install", 0);

        assertTrue(Robolectric.buildActivity(ReviewActivity.class, link).create().get().isFinishing());
        // The timestamp is written after now was read, so it is at least now.
        assertTrue(sp.getLong("review_asked_at", 0) >= now);

        // An ask one day ago is inside the 30-day gap: the activity still finishes but leaves the
        // stored time unchanged.
        sp.edit().putLong("review_asked_at", now - DAY).apply();
        assertTrue(Robolectric.buildActivity(ReviewActivity.class, link).create().get().isFinishing());
        assertEquals(now - DAY, sp.getLong("review_asked_at", 0));
    }

    @Test
    public void reviewPolicyRules() {
        long now = 100 * DAY;
        // An install time of 0 gives false even though it lies 100 days before now.
        assertFalse(ReviewPolicy.shouldRequestReview(now, 0, 0));
        // The install must be at least two days old; one millisecond short gives false.
        assertFalse(ReviewPolicy.shouldRequestReview(now, now - 2 * DAY + 1, 0));
        assertTrue(ReviewPolicy.shouldRequestReview(now, now - 2 * DAY, 0));
        // The last ask must be at least 30 days back; one millisecond short gives false, while a
        // last ask of 0 never blocks.
        assertFalse(ReviewPolicy.shouldRequestReview(now, now - 50 * DAY, now - 30 * DAY + 1));
        assertTrue(ReviewPolicy.shouldRequestReview(now, now - 50 * DAY, now - 30 * DAY));
    }
}
