// Replacement for the age-signals library's factory.
package agesignalsapi;

import android.content.Context;

public final class ValvoLixClients {
    private ValvoLixClients() {
    }

    public static ValvoLixClient create(Context context) {
        return new ValvoLixClient(context.getApplicationContext());
    }
}
