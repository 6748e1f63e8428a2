// Stand-in for the trusted-web-activity delegation service of the browser helper library, which
// this workplace can't fetch: the browser binds it and gets a binder that serves no calls.
package twa;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class DelegationServiceBase extends Service {
    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
