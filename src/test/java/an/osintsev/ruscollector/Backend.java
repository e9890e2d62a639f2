package an.osintsev.ruscollector;

import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import parsestandin.ParseStandIn;

/**
 * The host's side of the online jobs: the Parse stand-in, started once for all tests, and the
 * Google account that Google's sign-in screen would hand back. Only here is a seller subscribed.
 */
final class Backend {
    static final Set<String> subscribed = ConcurrentHashMap.newKeySet();
    private static ParseStandIn server;

    static synchronized void start() throws Exception {
        if (server == null) {
            server = new ParseStandIn() {
                @Override
                protected boolean isSubscribed(String uid) {
                    return subscribed.contains(uid);
                }
            }.start();
        }
    }

    /** Google sign-in's result for an account whose ID token names this user. */
    static Intent signInResult(String uid, String name, String email) throws Exception {
        return signInResult(uid, name, email, "http://127.0.0.1:" + ParseStandIn.PORT + "/photo/" + uid + ".png");
    }

    /** The same for an account whose photo is the given one; null for an account with none. */
    static Intent signInResult(String uid, String name, String email, String picture) throws Exception {
        JSONObject claims = new JSONObject().put("sub", uid).put("email", email).put("name", name).put("picture", picture);
        String token = "e30." + Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
        // Only this version's obfuscated factory makes an account with an ID token: tests only.
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject().put("id", uid).put("tokenId", token)
                .put("email", email).put("displayName", name).put("expirationTime", "4102444800")
                .put("obfuscatedIdentifier", uid).put("grantedScopes", new JSONArray().put("email")).toString());
        return new Intent().putExtra("googleSignInAccount", account);
    }
}
