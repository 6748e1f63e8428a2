// Stand-in for the trusted-web-activity launcher of the browser helper library, which this
// workplace can't fetch: it hands the launching URL to the browser as a plain VIEW intent.
package twa;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public class LauncherActivity extends Activity {
    private static final String START_URL = "android.support.customtabs.trusted.DEFAULT_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldLaunchImmediately()) {
            launchTwa();
        }
    }

    protected boolean shouldLaunchImmediately() {
        return true;
    }

    /** The intent's link, else the start URL of this activity's manifest meta-data. */
    protected Uri getLaunchingUrl() {
        Uri data = getIntent().getData();
        if (data != null) {
            return data;
        }
        try {
            Bundle meta = getPackageManager()
                    .getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            String url = meta == null ? null : meta.getString(START_URL);
            return url == null ? null : Uri.parse(url);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    protected void launchTwa() {
        startActivity(new Intent(Intent.ACTION_VIEW, getLaunchingUrl()));
    }
}
