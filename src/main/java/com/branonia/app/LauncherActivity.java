package com.branonia.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import agesignalsapi.AgeSignalsClients;
import agesignalsapi.AgeSignalsError;
import agesignalsapi.AgeSignalsQuery;
import installreferrer.ReferrerClient;

public class LauncherActivity extends twa.LauncherActivity {

    /**
     * An age token older than 24 hours (86,400,000 ms) counts as stale and is refetched.
     */
    private static final long AGE_TTL_MS = 86400000L;

    /**
     * All pending flags are read and written on this main-thread handler, and background callbacks
     * post back to it.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    private ReferrerClient referrerClient;
    private boolean launched = false;
    private boolean resumed = false;
    private boolean launchPending = false;
    private boolean referrerPending = false;
    private boolean agePending = false;
    private Uri pendingUri;
    private final Runnable graceLaunch = this::tryLaunchTwa;

    @Override
    protected boolean shouldLaunchImmediately() {
        // a link in the intent launches at once; otherwise only once no
        // one-shot check is still needed.
        return getIntent().getData() != null || (!needsReferrer() && !needsAgeCheck());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 27 and above lock to user portrait, while API 26 and below leave the orientation
        // unspecified.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // super.onCreate may already have finished or launched. Nothing else is started then.
        if (isFinishing() || launched) {
            return;
        }

        // Launching immediately: only refresh a stale age tag in the background.
        if (shouldLaunchImmediately()) {
            if (isAgeCheckStale()) {
                // No done callback is passed because no launch is waiting on this refresh.
                fetchAgeSignals(getApplicationContext(), null);
            }
            return;
        }

        scheduleChecks();
    }

    /**
     * At most 3 tries across cold starts. A try is counted when the check starts, so a try that
     * never settles is still used up.
     */
    private boolean needsReferrer() {
        SharedPreferences sp = prefs();
        return !sp.getBoolean("referrer_done", false) && sp.getInt("referrer_tries", 0) < 3;
    }

    /**
     * Any stored age_at ends the one-shot check, including a failure stamp. Only a value of 0
     * means it was never attempted.
     */
    private boolean needsAgeCheck() {
        SharedPreferences sp = prefs();
        return sp.getLong("age_at", 0) == 0 && sp.getInt("age_tries", 0) < 3;
    }

    /**
     * A transient failure is stamped 23 hours back, so it becomes stale about an hour later.
     */
    private boolean isAgeCheckStale() {
        long at = prefs().getLong("age_at", 0);
        return at == 0 || System.currentTimeMillis() - at > AGE_TTL_MS;
    }

    /**
     * Cold start: counts a try for each still-needed one-shot check and starts
     * it. The TWA launches once every started check has settled, or when the
     * grace delay runs out, whichever comes first.
     */
    private void scheduleChecks() {
        SharedPreferences sp = prefs();
        boolean doReferrer = needsReferrer();
        boolean doAge = needsAgeCheck();

        // The grace is the longest needed wait: 2500 ms with the referrer check, and 1500 ms with
        // only the age check.
        long grace = 0;
        SharedPreferences.Editor e = sp.edit();
        if (doReferrer) {
            e.putInt("referrer_tries", sp.getInt("referrer_tries", 0) + 1);
            grace = Math.max(grace, 2500L);
        }
        if (doAge) {
            e.putInt("age_tries", sp.getInt("age_tries", 0) + 1);
            grace = Math.max(grace, 1500L);
        }
        // Tries are recorded before the checks start, so a crash mid-check still counts against
        // the limit of 3.
        e.apply();

        // The flags are set before the checks start, because startReferrerClient can settle
        // synchronously. onReferrerDone ignores the call unless referrerPending is already true.
        referrerPending = doReferrer;
        agePending = doAge;

        // Hard ceiling: the real page launches after the grace regardless
        // of the checks. A check that settles first just launches early.
        handler.postDelayed(graceLaunch, grace);

        if (doReferrer) {
            startReferrerClient();
        }
        if (doAge) {
            // The done callback is posted back because the success and failure listeners need not
            // run on the main thread.
            fetchAgeSignals(getApplicationContext(), () -> handler.post(this::onAgeCheckDone));
        }
    }

    private void startReferrerClient() {
        try {
            referrerClient = ReferrerClient.newBuilder(this).build();
            referrerClient.startConnection(new ReferrerCallback(this));
        } catch (Throwable e) {
            // the referrer stays unsettled, so a later launch retries it
            onReferrerDone();
        }
    }

    /**
     * Runs on the main thread, posted from ReferrerCallback.onStatus. Only status 0 goes on to
     * query the referrer.
     */
    final void handleReferrerStatus(int status) {
        // Setup failed: there is no referrer to read, handleReferrerResult
        // settles the check.
        if (status != 0) {
            handleReferrerResult(status, null);
            return;
        }
        // The referrer query can block, so it runs on its own thread and posts
        // the outcome back to handleReferrerResult.
        ReferrerClient client = referrerClient;
        Thread t = new Thread(() -> {
            String referrer = null;
            // Stays 1 if the query throws. Since 1 is neither 0 nor 2, referrer_done stays false
            // and a later cold start retries.
            int queryStatus = 1;
            try {
                referrer = client.getReferrerDetails().getReferrer();
                queryStatus = 0;
            } catch (Throwable ignored) {
                // the referrer simply stays unset
            }
            String url = referrer;
            int resultStatus = queryStatus;
            handler.post(() -> handleReferrerResult(resultStatus, url));
        }, "install-referrer");
        // A daemon thread does not keep the process alive while it is blocked in the query.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Status 0 marks the check done and stores the built URL if there is one. Status 2 marks it
     * done with no URL. Any other status leaves it for a retry.
     */
    private void handleReferrerResult(int status, String rawReferrer) {
        try {
            SharedPreferences.Editor e = prefs().edit();
            if (status == 0) {
                String url = UrlBuilder.buildUrl(getString(R.string.domain), rawReferrer);
                e.putBoolean("referrer_done", true);
                if (url != null) {
                    e.putString("referrer_url", url);
                }
            } else if (status == 2) {
                e.putBoolean("referrer_done", true);
            }
            e.apply();
        } catch (Throwable ignored) {
            // leave unsettled so a later launch can retry
        } finally {
            // always close the connection and settle the check
            try {
                ReferrerClient client = referrerClient;
                if (client != null) {
                    client.endConnection();
                }
            } catch (Throwable ignored) {
            }
            onReferrerDone();
        }
    }

    private void onAgeCheckDone() {
        if (!agePending) {
            return;
        }
        agePending = false;
        launchIfReady();
    }

    /**
     * Idempotent: onDisconnected may arrive after a result, and it must not settle the check
     * twice.
     */
    final void onReferrerDone() {
        if (!referrerPending) {
            return; // already settled
        }
        referrerPending = false;
        launchIfReady();
    }

    /**
     * Launches only when both checks have settled. Otherwise the grace timer launches.
     */
    private void launchIfReady() {
        if (referrerPending || agePending) {
            return;
        }
        tryLaunchTwa();
    }

    /**
     * Guarantees a single launch. Only the grace timer is dropped: queued settle posts still run,
     * and they close the referrer connection.
     */
    private void tryLaunchTwa() {
        if (launched || isFinishing()) {
            return;
        }
        if (!resumed) {
            // not resumed: launch from onResume instead
            launchPending = true;
            return;
        }
        launched = true;
        launchPending = false;
        handler.removeCallbacks(graceLaunch);
        launchTwa();
    }

    @Override
    protected Uri getLaunchingUrl() {
        Uri fromIntent = super.getLaunchingUrl();
        // The stored referrer target is used once, and only when the intent
        // carries no link of its own.
        if (pendingUri == null && getIntent().getData() == null) {
            SharedPreferences sp = prefs();
            String stored = sp.getString("referrer_url", null);
            if (stored != null) {
                // Removed when read, so the referrer target opens only once. pendingUri keeps it
                // for repeated calls on this instance.
                sp.edit().remove("referrer_url").apply();
                pendingUri = Uri.parse(stored);
            }
        }
        Uri uri = pendingUri != null ? pendingUri : fromIntent;

        // The age token rides along as a URL fragment, which is not sent to the
        // server; it is only added when the URL has no fragment of its own.
        String token = prefs().getString("age_value", "");
        if (uri != null && uri.getFragment() == null && !token.isEmpty()) {
            // The token is base64url, so it needs no further escaping in the fragment.
            uri = uri.buildUpon().encodedFragment("as=" + token).build();
        }
        return uri;
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (launchPending) {
            tryLaunchTwa();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending launches are dropped, so the referrer connection that a dropped settle post would
        // have closed is closed here. An age fetch still in flight saves through the application
        // context.
        handler.removeCallbacksAndMessages(null);
        try {
            if (referrerClient != null) {
                referrerClient.endConnection();
            }
        } catch (Throwable ignored) {
        }
        super.onDestroy();
    }

    /**
     * ReviewActivity and the static helpers below share this preferences file.
     */
    private SharedPreferences prefs() {
        return getSharedPreferences("branonia_install", MODE_PRIVATE);
    }

    /**
     * A null tag is stored as "", which getLaunchingUrl treats as no token. age_at is stamped even
     * for an unknown result.
     */
    private static void saveAgeValue(Context ctx, String tag, long checkedAt) {
        try {
            ctx.getSharedPreferences("branonia_install", MODE_PRIVATE)
                    .edit()
                    .putString("age_value", tag == null ? "" : tag)
                    .putLong("age_at", checkedAt)
                    .apply();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Error codes after which the age check is retried soon instead of
     * waiting the full day.
     */
    private static boolean isTransientError(Throwable t) {
        // Anything other than an AgeSignalsError, or any other code, waits the full day.
        if (!(t instanceof AgeSignalsError)) {
            return false;
        }
        int code = ((AgeSignalsError) t).getErrorCode();
        return code == -3
                || code == -5
                || code == -8
                || code == -100;
    }

    /** Runs the age check, stores the token or the failure time, then calls done. */
    private static void fetchAgeSignals(Context appCtx, Runnable done) {
        // If the call throws synchronously, the time is stamped as now, so the next attempt comes
        // a full day later.
        try {
            AgeSignalsClients.create(appCtx)
                    .checkAgeSignals(AgeSignalsQuery.builder().build())
                    .addOnSuccessListener(rsp -> {
                        saveAgeValue(appCtx,
                                AgeSignals.encodeResult(AgeSignals.computeResult(
                                        rsp.userStatus(), rsp.ageLower(), rsp.ageUpper())),
                                System.currentTimeMillis());
                        if (done != null) {
                            done.run();
                        }
                    })
                    .addOnFailureListener(err -> {
                        // Transient errors are stamped 23 hours back so they
                        // retry after about an hour; others wait the full day.
                        saveAgeAt(appCtx, System.currentTimeMillis()
                                - (isTransientError(err) ? 82_800_000L : 0L));
                        if (done != null) {
                            done.run();
                        }
                    });
        } catch (Throwable t) {
            saveAgeAt(appCtx, System.currentTimeMillis());
            if (done != null) {
                done.run();
            }
        }
    }

    private static void saveAgeAt(Context ctx, long checkedAt) {
        try {
            ctx.getSharedPreferences("branonia_install", MODE_PRIVATE)
                    .edit()
                    .putLong("age_at", checkedAt)
                    .apply();
        } catch (Throwable ignored) {
        }
    }
}
