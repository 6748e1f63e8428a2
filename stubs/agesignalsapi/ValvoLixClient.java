// Replacement for the age-signals library's client: binds the store's age-signals service and asks
// it through the valvolix binder protocol.
package agesignalsapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import tasks.Task;
import valvolix.ValvoLixCallback;
import valvolix.ValvoLixService;

public class ValvoLixClient {
    private static final String ACTION = "com.android.vending.BIND_VALVOLIX_SERVICE";
    private static final String STORE_PACKAGE = "com.android.vending";
    /** Reported when no store answers; not one of the codes that are retried soon. */
    private static final int API_NOT_AVAILABLE = -1;

    private final Context context;

    ValvoLixClient(Context context) {
        this.context = context;
    }

    public Task<ValvoLixResponse> checkValvoLix(ValvoLixQuery query) {
        Task<ValvoLixResponse> task = new Task<>();
        ServiceConnection connection = new ServiceConnection() {
            private boolean bound = true;

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ValvoLixService service = ValvoLixService.Stub.asInterface(binder);
                if (service == null) {
                    fail(API_NOT_AVAILABLE);
                    return;
                }
                try {
                    service.requestValvoLix(context.getPackageName(), new Bundle(), new ValvoLixCallback.Stub() {
                        @Override
                        public void onResult(Bundle result) {
                            unbind();
                            task.setResult(new ValvoLixResponse(result));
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
                task.setException(new ValvoLixError(code));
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
            task.setException(new ValvoLixError(API_NOT_AVAILABLE));
        }
        return task;
    }
}
