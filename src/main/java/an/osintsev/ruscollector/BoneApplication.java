/*
 * Sets up the app process. The static block loads the native ruscollector library before any
 * instance exists, and attachBaseContext installs multidex. onCreate then starts the Parse SDK
 * with the local datastore, with the application id and server each built by DeCode.decode from a
 * string resource and a native method's result on a slice of default_web_client_id.
 */
package an.osintsev.ruscollector;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.parse.Parse;

public class BoneApplication extends MultiDexApplication {
    static {
        System.loadLibrary("ruscollector");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // default_web_client_id must have at least 10 characters, or substring(3,10) throws and
        // startup fails.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(DeCode.decode(getResources().getString(R.string.applicationid2),stringFromJNI(getString(R.string.default_web_client_id).substring(0,8))))
                .server(DeCode.decode(getResources().getString(R.string.server),stringServerFromJNI(getString(R.string.default_web_client_id).substring(3,10))))
                .enableLocalDataStore()
                .build());

    }

    private native String stringFromJNI(String s);
    private native String stringServerFromJNI(String s);

}
