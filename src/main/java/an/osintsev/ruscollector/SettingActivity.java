package an.osintsev.ruscollector;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. Preferences go to the default shared preferences under the keys of
 * R.string.APP_PREFERENCES_*, where the other screens read them.
 */
public class SettingActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);
        addPreferencesFromResource(R.xml.settings);
    }
}
