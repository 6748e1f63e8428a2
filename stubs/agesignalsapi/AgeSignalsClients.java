// Replacement for the age-signals library's factory.
package agesignalsapi;

import android.content.Context;

public final class AgeSignalsClients {
    private AgeSignalsClients() {
    }

    public static AgeSignalsClient create(Context context) {
        return new AgeSignalsClient(context.getApplicationContext());
    }
}
