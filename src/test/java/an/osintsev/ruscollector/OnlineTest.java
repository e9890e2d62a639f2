/*
 * Exercises the screens that depend on the network: the full-version purchase screens, Google
 * sign-in through FirebaseAuth, and buy offers on one coin. host starts Backend and registers
 * Picasso's content provider before each test. The helpers chain into flows: signIn drives the
 * sign-in screen from a menu item, offers opens a coin's details and then its offers screen, and
 * offer types a price and presses the floating button. The purchase, sign-in and offer tests end
 * by checking that the "typemozg" preference is still false.
 */
package an.osintsev.ruscollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


public class OnlineTest extends AppTestBase {

    @Before
    public void host() throws Exception {
        Backend.start();
        // Picasso's provider is registered under the authority the app's build uses, so image
        // loading can set itself up in each test.
        Robolectric.setupContentProvider(PicassoProvider.class, "an.osintsev.ruscollector.com.squareup.picasso");
    }

    /** The message of the dialog shown last. */
    private static String dialogMessage() {
        // Returns null when the latest dialog has no standard message view instead of failing.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static boolean mozg() {
        // Reads the "typemozg" flag from "mysettings", which counts as false when it was never
        // written.
        return RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", 0).getBoolean("typemozg", false);
    }

    private static FullVersion openFullVersion() {
        MainActivity main = startMain();
        // On a fresh install, tile 4 is the full-version tile.
        tap((AdapterView<?>) main.findViewById(R.id.gvMain), 4);
        return next(main, FullVersion.class).get();
    }

    @Test
    public void fullVersionStaysUnpaidWithGooglePlay() {
        FullVersion full = openFullVersion();
        // Without the ru qualifier, the second purchase button stays hidden and the first one only
        // reports that the device is not supported.
        assertEquals(View.GONE, full.findViewById(R.id.butByi2).getVisibility());
        full.onClickByi(full.findViewById(R.id.butByi));
        assertEquals("Не поддерживается устройством!", dialogMessage());
        full.onClickaboutfull(null);
        AboutFull about = next(full, AboutFull.class).get();
        assertTrue(text(about.getWindow().getDecorView(), R.id.textFULL).contains("Доступны монеты из серебра"));
        assertFalse(mozg());
    }

    @Test
    public void russianPaymentPageComesFromTheServerAndGrantsNothing() {
        // The ru qualifier and a fixed Android ID are set before the screen is created, because
        // FullVersion reads them while starting.
        RuntimeEnvironment.setQualifiers("ru");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        FullVersion full = openFullVersion();
        // The purchase button appears only after an answer arrives, so the test waits for it
        // before clicking.
        await(() -> full.findViewById(R.id.butByi).getVisibility() == View.VISIBLE);
        full.onClickByi(full.findViewById(R.id.butByi));
        Full3 pay = next(full, Full3.class).get();
        // The payment WebView loads the pay page served by the test's Backend.
        assertEquals("http://127.0.0.1:1337/pay", shadowOf((WebView) pay.findViewById(R.id.webyandex)).getLastLoadedUrl());
        full.onClickByi2(full.findViewById(R.id.butByi2));
        BuyActivity buy = next(full, BuyActivity.class).get();
        assertEquals("9d65", text(buy.getWindow().getDecorView(), R.id.buy_code));
        // Closing the buy screen finishes only that screen. FullVersion stays open, and no
        // full-version flag is written.
        buy.findViewById(R.id.buy_close).performClick();
        assertTrue(buy.isFinishing());
        assertFalse(mozg());
        assertFalse(full.isFinishing());
    }

    /** Signs in through the sign-in screen with the account that Google's screen hands back. */
    static GoogleSignInActivity signIn(Activity from, String uid, String name) throws Exception {
        return signIn(from, Backend.signInResult(uid, name, uid + "@mail.example"));
    }

    /**
     * Opens sign-in from the menu item, presses the sign-in button and answers the Google intent
     * with the given account. The disconnect button becoming visible marks that sign-in has
     * completed.
     */
    static GoogleSignInActivity signIn(Activity from, Intent account) {
        shadowOf(from).clickMenuItem(R.id.autorisation);
        GoogleSignInActivity screen = next(from, GoogleSignInActivity.class).get();
        screen.findViewById(R.id.sign_in_button).performClick();
        Intent google = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(google, Activity.RESULT_OK, account);
        await(() -> screen.findViewById(R.id.sign_out_and_disconnect).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void signInShowsProfileAndSignOutReturns() throws Exception {
        RuntimeEnvironment.setQualifiers("ru");
        MainActivity main = startMain();
        GoogleSignInActivity screen = signIn(main, "u1", "Иван");
        assertEquals("Вы авторизованы!", screen.getTitle());
        // The profile name is shown with a leading space.
        assertEquals(" Иван", text(screen.getWindow().getDecorView(), R.id.fio));
        assertEquals("u1@mail.example", text(screen.getWindow().getDecorView(), R.id.status));
        assertEquals(View.GONE, screen.findViewById(R.id.sign_in_button).getVisibility());
        assertFalse(mozg());
        // Signing out brings the sign-in button back and leaves FirebaseAuth with no current user.
        screen.findViewById(R.id.sign_out_button).performClick();
        await(() -> screen.findViewById(R.id.sign_in_button).getVisibility() == View.VISIBLE);
        assertEquals("Вы не вошли в аккаунт", text(screen.getWindow().getDecorView(), R.id.status));
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());

        // This account result has no photo URL, and the profile still shows the name.
        GoogleSignInActivity noPhoto = signIn(main, Backend.signInResult("u2", "Мария", "u2@mail.example", null));
        assertEquals(" Мария", text(noPhoto.getWindow().getDecorView(), R.id.fio));
    }

    /**
     * Opens the details of coin 16 in group 4 and waits until both the buy button and the offers
     * list are ready, because ClickBuy is pressed only after that. The offers screen is then ready
     * once its floating button shows.
     */
    private static WantBuyActivity offers(Activity from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullMonetActivity.class)
                .putExtra("an.osintsev.ruscollector.id_monet", 16).putExtra("an.osintsev.ruscollector.id_general", 4);
        FullMonetActivity details = Robolectric.buildActivity(FullMonetActivity.class, intent).setup().get();
        Button buy = details.findViewById(R.id.butbyimonet);
        await(() -> buy.getVisibility() == View.VISIBLE && ((ListView) details.findViewById(R.id.GridMonet)).getAdapter() != null);
        details.ClickBuy(buy);
        WantBuyActivity want = next(details, WantBuyActivity.class).get();
        await(() -> want.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        return want;
    }

    private static void offer(WantBuyActivity want, String price) {
        ((EditText) want.findViewById(R.id.input)).setText(price);
        // The static MyCode.button_pressed is set back to 0 before each press, so every click
        // starts from the same state.
        MyCode.button_pressed = 0;
        want.findViewById(R.id.fab).performClick();
    }

    @Test
    public void buyOffersNeedSubscriptionAndCanBeRemoved() throws Exception {
        RuntimeEnvironment.setQualifiers("ru");
        MainActivity main = startMain();
        signIn(main, "seller1", "Пётр");
        WantBuyActivity want = offers(main);
        assertEquals("Червонец «Сеятель»", text(want.getWindow().getDecorView(), R.id.info_name));
        assertEquals("СССР: инвестиционные", text(want.getWindow().getDecorView(), R.id.info_razdel));
        // The price field starts filled with the coin's catalogue price.
        assertEquals("65000", ((EditText) want.findViewById(R.id.input)).getText().toString());
        offer(want, "60000");
        // Without a seller subscription the offer is refused with this dialog, and the floating
        // button stays available.
        await(() -> "Добавлять предложения можно только с подпиской продавца".equals(dialogMessage()));
        assertEquals(View.VISIBLE, want.findViewById(R.id.fab).getVisibility());

        // Adding the uid to Backend.subscribed lets this seller's offers through, so the offers
        // screen is opened again.
        Backend.subscribed.add("seller1");
        want = offers(main);
        // An empty price does not send an offer, so the button stays visible and the list stays
        // empty.
        offer(want, "");
        assertEquals(View.VISIBLE, want.findViewById(R.id.fab).getVisibility());
        offer(want, "61000");
        ListView list = want.findViewById(R.id.list_of_buy);
        await(() -> list.getAdapter().getCount() == 1);

        // A second seller signs in and subscribes, and adds a comment to the offer.
        signIn(main, "seller2", "Анна");
        Backend.subscribed.add("seller2");
        WantBuyActivity second = offers(main);
        ((EditText) second.findViewById(R.id.inputcomment)).setText("срочно");
        offer(second, "62000");
        ListView both = second.findViewById(R.id.list_of_buy);
        await(() -> both.getAdapter().getCount() == 2);
        // The newest offer is listed first, and the current user's own row has the blue background
        // while other rows are white.
        View newest = row(both, 0);
        assertEquals("Анна", text(newest, R.id.message_text));
        assertEquals("Цена: 62000", text(newest, R.id.info_price));
        assertEquals("срочно", text(newest, R.id.message_comment));
        assertEquals(0xFFBBDEFB, ((android.graphics.drawable.ColorDrawable) newest.findViewById(R.id.main).getBackground()).getColor());
        assertEquals("Пётр", text(row(both, 1), R.id.message_text));
        assertEquals(0xFFFFFFFF, ((android.graphics.drawable.ColorDrawable) row(both, 1).findViewById(R.id.main).getBackground()).getColor());

        // Pressing the floating button again removes the current user's offer, so only the first
        // seller's offer is left.
        MyCode.button_pressed = 0;
        second.findViewById(R.id.fab).performClick();
        await(() -> both.getAdapter().getCount() == 1);
        assertEquals("Пётр", text(row(both, 0), R.id.message_text));
        // A details screen opened without a group id still counts the remaining offer in its
        // button label.
        Activity details = Robolectric.buildActivity(FullMonetActivity.class, new Intent(RuntimeEnvironment.getApplication(), FullMonetActivity.class)
                .putExtra("an.osintsev.ruscollector.id_monet", 16)).setup().get();
        await(() -> ((TextView) details.findViewById(R.id.butbyimonet)).getText().toString().equals("Куплю(1)"));
        assertFalse(mozg());
    }
}
