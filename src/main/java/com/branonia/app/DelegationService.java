/*
 * Delegation service that keeps its base class's start-up unchanged.
 */
package com.branonia.app;

import twa.DelegationServiceBase;

public class DelegationService extends DelegationServiceBase {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
