/*
 * Signs the user in with a Google account, exchanges the Google ID token for a Firebase session,
 * and then registers that session with a Parse cloud function whose reply fills the profile view.
 * Control runs from the sign-in button through signIn and onActivityResult to
 * firebaseAuthWithGoogle, and every path ends in updateUI. updateUI either shows the signed-out
 * layout or calls the cloud function and shows the signed-in layout when the reply arrives. A
 * boolean flag in SharedPreferences is sent with each call and can only be switched on by a reply.
 * A second button launches a companion package, or offers to open its store page when that package
 * is not installed.
 */
package an.osintsev.ruscollector;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GoogleSignInActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GoogleActivity";
    /**
     * Request code for startActivityForResult in signIn; onActivityResult handles only results
     * that carry this code.
     */
    private static final int RC_SIGN_IN = 9111;
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;
    private TextView mStatusTextView;
    TextView fio, Info;
    Button goapp;
    private SharedPreferences mSettings;
    private final String APP_PREFERENCES = "mysettings";
    private final String APP_PREFERENCES_TYPEMOZG = "typemozg";
    /**
     * Single-bit values, indexed by the integer resource fullmask. For example, index 3 selects 8
     * (binary 1000). The resource must lie in 0..8, or every lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] mask = {1, 2, 4, 8, 16, 32, 64, 128, 256};

    /**
     * Mirrors the persisted flag under APP_PREFERENCES_TYPEMOZG. It is read in onCreate, and the
     * cloud-function reply may later set it to true.
     */
    boolean mozg = false;
    /**
     * Filled from the cloud-function reply, with a missing field stored as an empty string rather
     * than null.
     */
    private String display_name = "", city_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google);
        setTitle(getResources().getString(R.string.label_google_sign_in));

        mStatusTextView = (TextView) findViewById(R.id.status);
        fio = (TextView) findViewById(R.id.fio);
        Info = (TextView) findViewById(R.id.Info);
        goapp = (Button) findViewById(R.id.goapp);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // Loaded before updateUI runs below, so the first cloud call already reports the stored
        // flag.
        mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);

        findViewById(R.id.sign_in_button).setOnClickListener(this);
        findViewById(R.id.sign_out_button).setOnClickListener(this);

        // requestIdToken is required because firebaseAuthWithGoogle builds the Firebase credential
        // from acct.getIdToken().
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();
        mAuth.addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                firebaseAuth.getCurrentUser();
            }
        });

        // When Firebase still holds a session from an earlier launch, this call sends the cloud
        // request at once, with no sign-in step.
        updateUI(mAuth.getCurrentUser());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when the Google sign-in fails or is cancelled, and
                // the catch then shows the signed-out layout.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed", e);
                updateUI(null);
            }
        }
    }

    /**
     * Turns the Google ID token into a Firebase credential; the access-token argument is passed as
     * null. The progress dialog shown here is hidden in the completion callback and also at the
     * start of updateUI.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());
        showProgressDialog();
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // Passing the activity scopes the listener to this activity's lifecycle, as the Tasks API
        // provides.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Вход с использованием учетных данных в Google выполнен успешно, обновляем пользовательский интерфейс с информацией,
                            // зарегистрированного пользователя
                            Log.d(TAG, "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);

                        } else {
                            // При входе пользователя, если учетные данные вошли неудачно,
                            // отобразите сообщение пользователю.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            Snackbar.make(findViewById(R.id.main_layout), "Authentication Failed.",
                                    Snackbar.LENGTH_SHORT).show();
                            updateUI(null);
                        }
                        hideProgressDialog();
                    }
                });
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * The Firebase session is cleared synchronously first; the layout is reset only after the
     * Google client's sign-out task completes, whether or not it succeeded.
     */
    private void signOut() {
        // Firebase выход
        mAuth.signOut();
        // Google sign out
        mGoogleSignInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        updateUI(null);
                    }
                });
    }

    /**
     * A null user draws the signed-out state straight away. A non-null user blocks the screen with
     * a dialog until the cloud function answers, and only then draws the signed-in state.
     */
    private void updateUI(FirebaseUser user) {
        hideProgressDialog();
        final ImageView image = (ImageView) findViewById(R.id.foto);

        if (user != null) {

            // Not cancelable, so the screen stays blocked until the callback dismisses it; the
            // callback does so on both success and error.
            final ProgressDialog WaitingDialog = new ProgressDialog(this, R.style.MyAlertDialog);
            WaitingDialog.setProgressStyle(0);
            WaitingDialog.setMessage("Авторизация...");
            WaitingDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
            WaitingDialog.show();

            HashMap<String, Object> params = new HashMap<>();
            // The parameters are read from mAuth.getCurrentUser() rather than from the user
            // argument, so they describe whichever user Firebase holds at call time.
            params.put("UID", mAuth.getCurrentUser().getUid());
            params.put("displayname", mAuth.getCurrentUser().getDisplayName());
            params.put("mail", mAuth.getCurrentUser().getEmail());
            // Reports the selected mask bit when the stored flag is set, else 0. For example, with
            // fullmask 3 and the flag set, fullversion is sent as 8.
            if (mozg) {
                params.put("fullversion", mask[getResources().getInteger(R.integer.fullmask)]);
            } else {
                params.put("fullversion", 0);
            }
            params.put("img", MyCode.GetDisplayImg(user));
            params.put("DevaiceId", MyCode.GetID4(this));

            // The key and value come from string resources combined through DeCode. The substring
            // takes characters 4 to 13 of the client id, so that string needs at least 14
            // characters or substring throws.
            params.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

            ParseCloud.callFunctionInBackground(getResources().getString(R.string.Autorizathion), params, new FunctionCallback<ParseObject>() {
                public void done(ParseObject result, ParseException e) {
                    if (WaitingDialog != null && WaitingDialog.isShowing()) {
                        WaitingDialog.dismiss();
                    }
                    // On success, each missing string in the reply becomes an empty string before
                    // use, so img.isEmpty() below selects the default picture.
                    if (e == null) {
                        display_name = result.getString("displayname");
                        if (display_name == null) display_name = "";
                        String img = result.getString("img");
                        if (img == null) img = "";

                        city_name = result.getString("city");
                        if (city_name == null) city_name = "";
                        Integer fullversion = result.getInt("fullversion");
                        if (fullversion != null) {
                            // Tests whether the reply has the selected bit set. For example, a
                            // reply of 12 (1100) with mask 8 gives 12 & 8 = 8, so the flag is set.
                            // The !mozg guard means the flag only ever switches on, and the
                            // preference write and Toast happen once.
                            if ((fullversion & mask[getResources().getInteger(R.integer.fullmask)]) == mask[getResources().getInteger(R.integer.fullmask)] && !mozg) {
                                mozg = true;
                                SharedPreferences.Editor editor = mSettings.edit();
                                editor.putBoolean(APP_PREFERENCES_TYPEMOZG, mozg);
                                // commit writes synchronously, so the flag is on disk before the
                                // Toast appears.
                                editor.commit();
                                Toast.makeText(GoogleSignInActivity.this, getString(R.string.msg_fullrest), Toast.LENGTH_LONG).show();
                            }
                        }

                        (img.isEmpty() ? Picasso.get().load(R.drawable.deffoto) : Picasso.get().load(img))
                                .error(R.drawable.deffoto)
                                .transform(new CircularTransformation(0))
                                .into(image);

                        // Passes the returned image address to MyCode, including an empty one.
                        MyCode.SetDisplayImg(img);

                        // The name is shown with a leading space.
                        fio.setText(" " + display_name);
                        mStatusTextView.setText(user.getEmail());
                        findViewById(R.id.sign_in_button).setVisibility(View.GONE);
                        findViewById(R.id.sign_out_and_disconnect).setVisibility(View.VISIBLE);
                        Info.setVisibility(View.VISIBLE);
                        goapp.setVisibility(View.VISIBLE);
                        setTitle("Вы авторизованы!");
                    } else {
                        // On error the dialog is already dismissed and only the message is shown;
                        // the visible layout and title stay as they were.
                        Toast.makeText(GoogleSignInActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

        } else {
            // Restores the signed-out layout: it resets the title, hides the info text and the app
            // button, and loads the default picture.
            setTitle(getResources().getString(R.string.label_google_sign_in));
            Info.setVisibility(View.INVISIBLE);
            goapp.setVisibility(View.INVISIBLE);
            mStatusTextView.setText(R.string.sign_out_status);
            Picasso.get().load(R.drawable.deffoto)
                    .transform(new CircularTransformation(0))
                    .into(image);
            fio.setText("");
            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            findViewById(R.id.sign_out_and_disconnect).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; clicks from any other view are ignored.
        int i = v.getId();
        if (i == R.id.sign_in_button) {
            signIn();
        } else if (i == R.id.sign_out_button) {
            signOut();
        }
    }

    /**
     * Launches the companion package named by the paketname resource if it is installed, otherwise
     * asks whether to open an install page.
     */
    public void button_Click_app(View v) {
        if (isPackageInstalled(this, getResources().getString(R.string.paketname)))
            startApplication(this, getResources().getString(R.string.paketname));
        else onClickSave();
    }

    /**
     * Presence is tested by lookup, since getPackageInfo throws NameNotFoundException for a
     * package that is not installed.
     */
    boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds a MAIN/LAUNCHER intent limited to the package and pins it to the first matching
     * activity by class name. If nothing matches, the intent keeps only the package, and an
     * ActivityNotFoundException from startActivity is returned as false.
     */
    boolean startApplication(Context context, String packagename) {
        Intent intent = new Intent().setPackage(packagename).addCategory(Intent.CATEGORY_LAUNCHER)
                .setAction(Intent.ACTION_MAIN)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);

        if (activities != null) {
            Iterator<ResolveInfo> iterator = activities.iterator();
            if (iterator.hasNext()) {
                ResolveInfo appInfo = iterator.next();
                intent.setClassName(appInfo.activityInfo.packageName, appInfo.activityInfo.name);
            }
        }
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Probes for a handler of the market: scheme with a sample search query; any resolving
     * activity counts as available.
     */
    boolean isMarketAvailable(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=foo"));
        final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        return !(list == null || list.isEmpty());
    }

    /**
     * The negative button has no listener and only closes the dialog.
     */
    public void onClickSave() {
        new AlertDialog.Builder(this)
                .setTitle("Приложение не установлено")
                .setMessage("Перейти на страницу для установки?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {

                        // Opens the Google Play details page for the package when a market handler
                        // exists, otherwise a fixed web page.
                        if (isMarketAvailable(GoogleSignInActivity.this)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getResources().getString(R.string.paketname)));
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("http://www.app-home.example/index/old/0-25"));
                            startActivity(intent);
                        }

                    }
                }).create().show();
    }

}
