/*
 * Shows the app name and the installed version name, read from the package manager.
 */
package an.osintsev.ruscollector;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * About screen: the app's name and version.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        setTitle(R.string.about);
        ((TextView) findViewById(R.id.about_name)).setText(R.string.app_name);
        // Stays empty if the lookup fails, so the label then shows the version word and a space
        // with nothing after it.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.version) + " " + version);
    }
}
