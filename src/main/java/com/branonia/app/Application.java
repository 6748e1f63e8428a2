/*
 * Application subclass that adds nothing to the platform's default start-up.
 */
package com.branonia.app;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
