// Replacement for the age-signals library's client: binds the store's age-signals service and asks
// it through the agesignals binder protocol.
package agesignalsapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import agesignals.AgeSignalsCallback;
import agesignals.AgeSignalsService;
import tasks.Task;

public class AgeSignalsClient {
    private static final String ACTION = "com.google.android.finsky.ageverification.BIND";
    private static final String STORE_PACKAGE = "com.android.vending";
    /** Reported when no store answers; not one of the codes that are retried soon. */
    private static final int API_NOT_AVAILABLE = -1;

    private final Context context;

    AgeSignalsClient(Context context) {
        this.context = context;
    }

    public Task<AgeSignalsResponse> checkAgeSignals(AgeSignalsQuery query) {
        Task<AgeSignalsResponse> task = new Task<>();
        ServiceConnection connection = new ServiceConnection() {
            private boolean bound = true;

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                AgeSignalsService service = AgeSignalsService.Stub.asInterface(binder);
                if (service == null) {
                    fail(API_NOT_AVAILABLE);
                    return;
                }
                try {
                    service.requestAgeSignals(context.getPackageName(), new Bundle(), new AgeSignalsCallback.Stub() {
                        @Override
                        public void onResult(Bundle result) {
                            unbind();
                            task.setResult(new AgeSignalsResponse(result));
                        }

                        @Override
                        public void onError(Bundle error) {
                            fail(error == null ? API_NOT_AVAILABLE : error.getInt("error_code", API_NOT_AVAILABLE));
                        }
                    });
                } catch (Exception e) {
                    fail(API_NOT_AVAILABLE);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                fail(API_NOT_AVAILABLE);
            }

            private void fail(int code) {
                unbind();
                task.setException(new AgeSignalsError(code));
            }

            private void unbind() {
                if (bound) {
                    bound = false;
                    context.unbindService(this);
                }
            }
        };
        Intent intent = new Intent(ACTION).setPackage(STORE_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            task.setException(new AgeSignalsError(API_NOT_AVAILABLE));
        }
        return task;
    }
}
