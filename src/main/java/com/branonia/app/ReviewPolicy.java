package com.branonia.app;

/** Timing rules for the review request. */
abstract class ReviewPolicy {
    /**
     * True once the app has been installed for two days and no review was
     * asked for in the last 30 days.
     */
    static boolean shouldRequestReview(long now, long firstInstallAt, long reviewAskedAt) {
        if (firstInstallAt <= 0) {
            return false; // unknown install age - never guess a request
        }
        // Two days is 172,800,000 ms.
        if (now - firstInstallAt < 48L * 3600 * 1000) {
            return false; // no request in the first two days
        }
        // A reviewAskedAt of 0 or less means no review was asked for yet. The cooldown is
        // 2,592,000,000 ms, which is why it is computed as a long.
        return reviewAskedAt <= 0 || now - reviewAskedAt >= ASK_COOLDOWN_MS;
    }

    private static final long ASK_COOLDOWN_MS = 30L * 24 * 3600 * 1000;
}
