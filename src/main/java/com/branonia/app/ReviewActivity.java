/*
 * Checks the review timing policy, requests a review flow, launches it, and then closes. The
 * 20-second timer, the failure listener, the catch block and the return in onResume all end in
 * finishReview. review_asked_at stores when the last request was made, for the policy's cooldown.
 */
package com.branonia.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import review.ReviewClient;
import review.ReviewClients;

/**
 * Activity that asks Play to show the store review dialog. Every error path
 * closes it quietly.
 */
public class ReviewActivity extends Activity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean reviewRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hard ceiling: close after 20 seconds if anything stalls.
        handler.postDelayed(this::finishReview, 20000);
        try {
            SharedPreferences sp = getSharedPreferences("branonia_install", MODE_PRIVATE);
            long firstInstall = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
            if (!ReviewPolicy.shouldRequestReview(System.currentTimeMillis(), firstInstall,
                    sp.getLong("review_asked_at", 0))) {
                finishReview();
                return;
            }
            ReviewClient manager = ReviewClients.create(getApplicationContext());
            manager.requestReviewFlow()
                    .addOnSuccessListener(reviewInfo -> {
                        // The request can complete after the activity has closed; in that case
                        // nothing is stamped or launched.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        // Stamp before launching so the cooldown applies.
                        sp.edit().putLong("review_asked_at", System.currentTimeMillis()).apply();
                        reviewRequested = true;
                        // Clearing the handler cancels the 20-second timer, so a slow review
                        // dialog is not cut short.
                        handler.removeCallbacksAndMessages(null);
                        manager.launchReviewFlow(this, reviewInfo).addOnCompleteListener(task -> finishReview());
                    })
                    .addOnFailureListener(err -> finishReview());
        } catch (Throwable t) {
            finishReview();
        }
    }

    private void finishReview() {
        // Removing callbacks stops the pending timer from running again, and the isFinishing check
        // lets several paths reach here safely.
        handler.removeCallbacksAndMessages(null);
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reviewRequested is set only after the flow is launched, so the first onResume after
        // creation does not close the activity.
        if (reviewRequested) {
            // back from the review flow: close
            finishReview();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
