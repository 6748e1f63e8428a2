/*
 * Relays install-referrer connection events to LauncherActivity, posting each onto its main-thread
 * handler.
 */
package com.branonia.app;

import installreferrer.ReferrerStateListener;

class ReferrerCallback implements ReferrerStateListener {
        final LauncherActivity activity;

        ReferrerCallback(LauncherActivity a) {
            this.activity = a;
        }

        @Override
        public void onStatus(int status) {
            // Status 0 goes on to query the referrer, and any other status settles the check.
            activity.handler.post(() -> activity.handleReferrerStatus(status));
        }

        @Override
        public void onDisconnected() {
            // the referrer service disconnected: settle the check
            activity.handler.post(activity::onReferrerDone);
        }
    }
