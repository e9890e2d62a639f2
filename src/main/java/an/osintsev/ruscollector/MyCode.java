/*
 * Holds constants shared across the app (request codes, preference keys, price database version)
 * and static helpers. The helpers cover: a profile photo URL taken from a Firebase user, Parse
 * Cloud calls that attach a key derived through DeCode from string resources, reading the device's
 * secure ID, building short codes by sampling characters, lowercasing and a plain OK alert.
 */
package an.osintsev.ruscollector;

import android.content.Context;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

public class MyCode {


    public class IDHelper {
        public static final int DELETERUSCOLLECTOR = 700000;
    }

    /**
     * MainActivity stores this in preferences under APP_PREFERENCES_PRICEUPDATE on first launch.
     */
    public static final int DB_PRICE = 1; //версия базы цен

    // Коды активности
    public final static int PERMISSION_REQUEST_CODE = 1000;
    public final static int PICK_ACCOUNT_REQUEST = 1001;
    public final static int SHOWMONET_REQUEST_CODE = 1002;
    public final static int REQUEST_CODE_CREATOR = 1003;
    public final static int REQUEST_CODE_RESOLUTION = 1004;
    public final static int REQUEST_CODE_OPENDRIVE = 1005;
    public final static int BuyMonet_REQUEST_CODE = 11012;
    public final static int SaveFile_REQUEST_CODE = 11013;
    public final static int LoadFile_REQUEST_CODE = 11014;
    public final static String APP_PREFERENCES_PRICEUPDATE = "priceupdate";

    public final static String APP_PREFERENCES_TYPEMOZG = "typemozg";

    public final static int RC_SIGN_IN = 60007;

    /**
     * Static, so the last value set or found is shared by all callers; GetDisplayImg returns it
     * unchanged when given a null user.
     */
    private static String display_img = "";

    public static void SetDisplayImg(String display_img) {
        MyCode.display_img = display_img;
    }

    /**
     * Starts from the user's own photo URL (or empty), then any provider entry with a photo
     * overrides it, so the last such provider wins.
     */
    public static String GetDisplayImg(FirebaseUser User) {

        if (User != null) {
            // profile photo Url
            display_img = User.getPhotoUrl() != null ? User.getPhotoUrl().toString() : "";

            for (UserInfo profile : User.getProviderData()) {


                if (profile.getPhotoUrl() != null) {
                    display_img = profile.getPhotoUrl().toString();
                }
            }

        }

        return display_img;
    }

    public static long button_pressed = 0;

    /**
     * Fire-and-forget: the cloud function is started in the background and its result is not
     * observed. substring(4, 14) needs default_web_client_id to have at least 14 characters or it
     * throws.
     */
    public static void Analytics(String app, String userId, Integer code, String message, Context context) throws ParseException {
        HashMap<String, Object> params = new HashMap();
        params.put("app", app);
        params.put("userId", userId);
        params.put("code", code);
        params.put("msg", message);
        params.put("market", "google");

        String key = DeCode.decode(context.getString(R.string.GarryKey), DeCode.GetKey(context.getString(R.string.TrueKey),
                context.getString(R.string.default_web_client_id).substring(4, 14)));

        params.put(context.getResources().getString(R.string.MyKey), key);

        ParseCloud.callFunctionInBackground(context.getResources().getString(R.string.AddAnalytics), params);
    }

    /**
     * Returns "error" if the lookup throws.
     */
    public static String GetID4(Context context) {
        String id4 = "error";
        try {
            id4 = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

        }
        return id4;
    }

    /**
     * Keeps characters at indexes 0, 4, 8, …; "abcdefghij" gives "aei", so a 16-character ID
     * yields 4 characters.
     */
    public static String GetCode8(String ID) {

        String code8 = "";
        for (int i = 0; i < ID.length(); i++) {
            if (i % 4 == 0) {
                code8 = code8 + ID.charAt(i);
            }

        }
        return code8;

    }

    /**
     * Keeps characters at indexes 0, 6, 12, …; "abcdefghijklm" gives "agm".
     */
    public static String GetCode(String ID) {

        String code6 = "";
        for (int i = 0; i < ID.length(); i++) {
            if (i % 6 == 0) {
                code6 = code6 + ID.charAt(i);
            }

        }
        return code6;

    }

    /**
     * Lowercases character by character with Character.toLowerCase, so no locale rules apply.
     */
    public  static String Lower(String text) {
        String text1 = "";

        for (int i = 0; i < text.length(); i++) {
            text1 = text1 +  Character.toLowerCase(text.charAt(i)) ;
        }

        return text1;
    }
    /**
     * The context must be able to show a themed dialog (an activity), since the dialog is built
     * with R.style.MyAlertDialog.
     */
    public static void alert(String message, final Context context) {
        AlertDialog.Builder ad = new AlertDialog.Builder(context, R.style.MyAlertDialog);
        ad.setMessage(message);
        ad.setNeutralButton("OK", null);
        ad.create().show();
    }
    /**
     * Uses the same key derivation as Analytics and sends the given ID as UID to the UpdateTime
     * cloud function without waiting for a result.
     */
    public static void UpdateOnline(String ID, Context context) throws ParseException {
        HashMap<String, Object> params1 = new HashMap();
        params1.put("UID", ID);

        String key = DeCode.decode(context.getString(R.string.GarryKey), DeCode.GetKey(context.getString(R.string.TrueKey),
                context.getString(R.string.default_web_client_id).substring(4, 14)));

        params1.put(context.getResources().getString(R.string.MyKey), key);

        ParseCloud.callFunctionInBackground(context.getResources().getString(R.string.UpdateTime), params1);
    }





}
