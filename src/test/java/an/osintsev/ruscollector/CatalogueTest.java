/*
 * Robolectric tests that drive the catalogue as a user would: from the main grid through a
 * period's section grid and subsection tiles to a coin list, and from there into the count,
 * comment, price and detail screens. Each test starts from a fresh install, changes settings or
 * database rows through the AppTestBase helpers, and checks both what the screens show and what
 * lands in the database. Child results are handed back by hand with returnResult, and await runs
 * the main looper until background loads finish, so each assertion sees the data it depends on.
 */
package an.osintsev.ruscollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.app.AlertDialog;
import android.content.DialogInterface;
import org.robolectric.shadows.ShadowAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class CatalogueTest extends AppTestBase {

    /**
     * Taps one tile of a section grid and returns the Colection screen it starts, once its tile
     * adapter is set; callers read id_general from the returned screen to learn which section that
     * tile leads to.
     */
    private static Colection openSection(Class<? extends Activity> regular, int tile) {
        Activity grid = Robolectric.buildActivity(regular).setup().get();
        tap((AdapterView<?>) grid.findViewById(R.id.gvMainRegular), tile);
        Colection colection = next(grid, Colection.class).get();
        await(() -> ((AdapterView<?>) colection.findViewById(R.id.gvMain)).getAdapter() != null);
        return colection;
    }

    /**
     * Starts the coin list directly for one subsection id, skipping the grids, and waits for its
     * adapter so that rows can be read at once.
     */
    private static MonetActivity openCoins(int subgeneral) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonetActivity.class)
                .putExtra("an.osintsev.ruscollector.id_subgeneral", subgeneral);
        MonetActivity coins = Robolectric.buildActivity(MonetActivity.class, intent).setup().get();
        await(() -> list(coins).getAdapter() != null);
        return coins;
    }

    /**
     * Walks the whole path from the main grid to one coin, changes its count and checks that the
     * count flows back to the database, the row and the section tile.
     */
    @Test
    public void browseEditCountAndTileFollows() {
        MainActivity main = startMain();
        tap((AdapterView<?>) main.findViewById(R.id.gvMain), 0);
        Regular_ussr ussr = next(main, Regular_ussr.class).get();
        AdapterView<?> sections = ussr.findViewById(R.id.gvMainRegular);
        tap(sections, 0);
        // In the free version, position 0 of the section grid is refused with a toast and starts
        // no screen.
        assertEquals("Доступно только в полной версии", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ussr).getNextStartedActivity());
        tap(sections, 3);
        Colection gold = next(ussr, Colection.class).get();
        AdapterView<?> tiles = gold.findViewById(R.id.gvMain);
        await(() -> tiles.getAdapter() != null);
        assertEquals("СССР: золото", gold.getTitle());
        // The tile counter reads owned over total, so none of the two gold coins is owned yet.
        assertEquals("0/2", text(row(tiles, 0), R.id.nnmon));

        tap(tiles, 0);
        // Peeked, not taken, because next consumes the intent and returnResult later needs the
        // exact intent that started the coin list.
        Intent started = shadowOf(gold).peekNextStartedActivity();
        MonetActivity coins = next(gold, MonetActivity.class).get();
        await(() -> list(coins).getAdapter() != null);
        assertEquals(List.of("Эмблема Олимпиады 1977 ММД", "Олимпийский огонь 1980 ММД"), names(coins));

        // Tapping the count field of row 1 opens the count editor for that coin.
        row(list(coins), 1).findViewById(R.id.nmonet).performClick();
        Intent editIntent = shadowOf(coins).peekNextStartedActivity();
        AddMonetActivity edit = next(coins, AddMonetActivity.class).get();
        // Traced from a count of 0, the taps step it to 1, 2, 1 and 2, which is the value then
        // expected in row 13.
        edit.findViewById(R.id.right).performClick();
        edit.findViewById(R.id.right).performClick();
        edit.findViewById(R.id.left).performClick();
        edit.findViewById(R.id.right).performClick();
        edit.button_Click(edit.findViewById(R.id.ok));
        returnResult(coins, editIntent, edit);
        // The write happens off the main thread, so the database is polled before the row text is
        // checked.
        await(() -> "2".equals(db("select value from monets where _id=13")));
        assertEquals("2", text(row(list(coins), 1), R.id.nmonet));

        coins.onBackPressed();
        returnResult(gold, started, coins);
        // Going back hands the list's result to the section, whose tile must recount to one owned
        // coin of two.
        await(() -> "1/2".equals(text(row(tiles, 0), R.id.nnmon)));
    }

    /**
     * Checks that a count edited just before a configuration change is neither lost nor
     * overwritten by the reload of the recreated list.
     */
    @Test
    public void countEditedWhileTheListIsRecreatedIsKept() {
        startMain();
        ActivityController<MonetActivity> coins = Robolectric.buildActivity(MonetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MonetActivity.class).putExtra("an.osintsev.ruscollector.id_subgeneral", 6)).setup();
        await(() -> list(coins.get()).getAdapter() != null);
        row(list(coins.get()), 1).findViewById(R.id.nmonet).performClick();
        Intent editIntent = shadowOf(coins.get()).peekNextStartedActivity();
        AddMonetActivity edit = next(coins.get(), AddMonetActivity.class).get();
        ((EditText) edit.findViewById(R.id.kolmonet)).setText("4");
        edit.button_Click(edit.findViewById(R.id.ok));
        // The screen turns while the editor is open; the result comes before the list is read again.
        List<Runnable> loads = new ArrayList<>();
        // From here on, the AsyncTask work of the recreated activity is queued instead of run, so
        // the edit result can be delivered before its list load starts.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        coins.recreate();
        returnResult(coins.get(), editIntent, edit);
        // The default executor is restored before the queued loads run, so later tasks run
        // normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        loads.forEach(Runnable::run);
        await(() -> "4".equals(db("select value from monets where _id=13")));
        // Both the stored value and the redrawn row must show 4, proving the result outlived the
        // reload.
        await(() -> list(coins.get()).getAdapter() != null && "4".equals(text(row(list(coins.get()), 1), R.id.nmonet)));
    }

    /**
     * Replacing the database file with a folder makes opening fail; the list must still come up,
     * empty, with an error toast.
     */
    @Test
    public void coinListReportsADatabaseThatCannotBeOpened() {
        startMain();
        breakDatabase();
        assertEquals(0, list(openCoins(6)).getAdapter().getCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ошибка базы данных: "));
    }

    /**
     * The editor starts at a count of 3, yet an empty field is returned as 0.
     */
    @Test
    public void countEditorTreatsEmptyFieldAsZero() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMonetActivity.class)
                .putExtra("an.osintsev.ruscollector.kol_monet", 3);
        AddMonetActivity edit = Robolectric.buildActivity(AddMonetActivity.class, intent).setup().get();
        EditText field = edit.findViewById(R.id.kolmonet);
        field.setText("");
        edit.button_Click(edit.findViewById(R.id.ok));
        assertEquals(0, shadowOf(edit).getResultIntent().getIntExtra("an.osintsev.ruscollector.kol.monet", -1));
        field.setText("12");
        edit.findViewById(R.id.left).performClick();
        // The minus button steps from the typed value, 12 down to 11, not from the starting count.
        assertEquals("11", field.getText().toString());
    }

    /**
     * The silver setting decides what RF tile 0 opens: with it off the tile leads to section 6;
     * with it on the tile leads to section 5, which stays locked until the full version.
     */
    @Test
    public void silverIsLockedUntilFullVersionWhereverItsTileStands() {
        startMain();
        setting(R.string.APP_PREFERENCES_RUS_SILVER, false);
        assertEquals(6, openSection(Regular_rf.class, 0).id_general);
        setting(R.string.APP_PREFERENCES_RUS_SILVER, true);
        Activity rf = Robolectric.buildActivity(Regular_rf.class).setup().get();
        tap((AdapterView<?>) rf.findViewById(R.id.gvMainRegular), 0);
        // Locked tiles start nothing, so no intent is waiting.
        assertNull(shadowOf(rf).getNextStartedActivity());
        fullVersion();
        assertEquals(5, openSection(Regular_rf.class, 0).id_general);
        // After fullVersion the USSR tile 0, refused in the first test, also opens.
        assertEquals(0, openSection(Regular_ussr.class, 0).id_general);
    }

    /**
     * With checkboxes shown, unticking tile 1 writes pokaz 0 for subsection 7 straight away; once
     * checkboxes are turned off, reopening the section leaves only the one tile still marked as
     * shown.
     */
    @Test
    public void uncheckedSubsectionIsHiddenOnceCheckboxesAreOff() {
        startMain();
        setting(R.string.APP_PREFERENCES_SHOWCHECK, true);
        Colection gold = openSection(Regular_ussr.class, 3);
        AdapterView<?> tiles = gold.findViewById(R.id.gvMain);
        CheckBox check = row(tiles, 1).findViewById(R.id.check);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        assertEquals("0", db("select pokaz from subgeneral where _id=7"));
        setting(R.string.APP_PREFERENCES_SHOWCHECK, false);
        tiles = openSection(Regular_ussr.class, 3).findViewById(R.id.gvMain);
        assertEquals(1, tiles.getAdapter().getCount());
    }

    /**
     * Settings are not reset between steps, so each later count is taken with every earlier filter
     * still switched off.
     */
    @Test
    public void coinListFollowsFiltersAndSortOrder() {
        startMain();
        assertEquals(List.of("Эмблема Олимпиады 1977 ЛМД", "Эмблема Олимпиады 1977 ЛМД", "Эмблема Олимпиады 1977 ММД"), names(openCoins(0)));
        setting(R.string.APP_PREFERENCES_DVOR, false);
        // With the mint setting off, the mint text is empty and the list of subsection 0 goes from
        // three rows to two.
        assertEquals(List.of("Эмблема Олимпиады 1977 ", "Эмблема Олимпиады 1977 "), names(openCoins(0)));
        setting(R.string.APP_PREFERENCES_ERROR, false);
        assertEquals(1, list(openCoins(1)).getAdapter().getCount());
        setting(R.string.APP_PREFERENCES_RAR, false);
        assertEquals(1, list(openCoins(5)).getAdapter().getCount());
        setting(R.string.APP_PREFERENCES_NOM_1000, false);
        assertEquals(2, list(openCoins(18)).getAdapter().getCount());
        setting(R.string.APP_PREFERENCES_TYPESORTMONEY, "2");
        // Sort type "2" lists subsection 6 in the reverse of the order seen in the first test.
        assertEquals(List.of("Олимпийский огонь 1980 ", "Эмблема Олимпиады 1977 "), names(openCoins(6)));
    }

    /**
     * Row 13 is given a count first; choosing item 2 in the count menu's dialog keeps only coins
     * with a count.
     */
    @Test
    public void presenceDialogShowsOnlyOwnedCoins() {
        startMain();
        exec("update monets set value=1 where _id=13");
        MonetActivity coins = openCoins(6);
        shadowOf(coins).clickMenuItem(R.id.mcount);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An always-true condition just idles the main looper once so the filtered reload can
        // finish.
        await(() -> true);
        assertEquals(List.of("Олимпийский огонь 1980 ММД"), names(coins));
        // A newly opened list for the same subsection shows the same single row, so the choice is
        // stored, not kept only in the open screen.
        assertEquals(List.of("Олимпийский огонь 1980 ММД"), names(openCoins(6)));
    }

    /**
     * Rows of subsections 5 and 7 show either a number or a word in place of the price.
     */
    @Test
    public void rowPriceTextFollowsRarity() {
        startMain();
        ListView platinum = list(openCoins(5));
        assertEquals("цена: 120000", text(row(platinum, 0), R.id.price));
        assertEquals("цена: копия", text(row(platinum, 1), R.id.price));
        View rarity = row(list(openCoins(7)), 1);
        assertEquals("цена: раритет", text(rarity, R.id.price));
        // The rarity text is drawn in an opaque dark red.
        assertEquals(0xFFB71C1C, ((TextView) rarity.findViewById(R.id.price)).getCurrentTextColor());
    }

    /**
     * Checks that comments keep line breaks through storage and that the price editor, enabled by
     * the setting, rejects text, accepts decimals and falls back to the catalogue price when
     * cleared.
     */
    @Test
    public void commentKeepsNewLinesAndPriceEditorChecksNumbers() {
        startMain();
        setting(R.string.APP_PREFERENCES_PRICEEDITE, true);
        MonetActivity coins = openCoins(6);
        row(list(coins), 0).findViewById(R.id.comment).performClick();
        Intent started = shadowOf(coins).peekNextStartedActivity();
        AddCommentActivity comment = next(coins, AddCommentActivity.class).get();
        ((EditText) comment.findViewById(R.id.e_comment)).setText("куплена\nв 2020");
        comment.button_Click(comment.findViewById(R.id.com_ok));
        returnResult(coins, started, comment);
        // In the coment column each line break is stored as that marker, and reopening the editor
        // turns it back into a line break.
        await(() -> "куплена(%*)в 2020".equals(db("select coment from monets where _id=12")));
        row(list(coins), 0).findViewById(R.id.comment).performClick();
        comment = next(coins, AddCommentActivity.class).get();
        assertEquals("куплена\nв 2020", text(comment.getWindow().getDecorView(), R.id.e_comment));

        row(list(coins), 0).findViewById(R.id.iconPensil).performClick();
        started = shadowOf(coins).peekNextStartedActivity();
        EditePrice price = next(coins, EditePrice.class).get();
        assertEquals("95000", text(price.getWindow().getDecorView(), R.id.e_edite));
        ((EditText) price.findViewById(R.id.e_edite)).setText("сто");
        price.button_Click(price.findViewById(R.id.edite_ok));
        // A non-numeric price shows a toast and leaves the editor open.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Должно быть введено число"));
        assertTrue(!price.isFinishing());
        ((EditText) price.findViewById(R.id.e_edite)).setText("99000.5");
        price.button_Click(price.findViewById(R.id.edite_ok));
        returnResult(coins, started, price);
        // The decimal is stored as typed and replaces the catalogue price in the row.
        await(() -> "99000.5".equals(db("select myprice from monets where _id=12")));
        assertEquals("цена: 99000.5", text(row(list(coins), 0), R.id.price));

        row(list(coins), 0).findViewById(R.id.iconPensil).performClick();
        price = next(coins, EditePrice.class).get();
        ((EditText) price.findViewById(R.id.e_edite)).setText("");
        price.button_Click(price.findViewById(R.id.edite_ok));
        returnResult(coins, started, price);
        // Clearing the field stores an empty string, and the row then shows the catalogue price of
        // 95000 again.
        await(() -> "".equals(db("select myprice from monets where _id=12")));
        assertEquals("цена: 95000", text(row(list(coins), 0), R.id.price));
    }

    /**
     * Checks the detail screen under the ru locale and the buy link on a row, then shows that
     * under en the same icon opens OldFullMonetActivity.
     */
    @Test
    public void detailsShowCoinWithMoreAndShopLinks() {
        startMain();
        RuntimeEnvironment.setQualifiers("ru");
        MonetActivity coins = openCoins(0);
        row(list(coins), 0).findViewById(R.id.iconmonet).performClick();
        FullMonetActivity full = next(coins, FullMonetActivity.class).get();
        ListView fields = full.findViewById(R.id.GridMonet);
        await(() -> fields.getAdapter() != null);
        List<String> shown = texts(full.getWindow().getDecorView());
        assertTrue(shown.containsAll(List.of("Название монеты", "Эмблема Олимпиады", "Год", "1977", "Металл", "Серебро 900")));
        // The buy button on the details screen is hidden for this coin.
        assertEquals(View.GONE, full.findViewById(R.id.butbyimonet).getVisibility());
        full.findViewById(R.id.butfull).performClick();
        // The more button opens the coin's own page as a view intent with that address.
        assertEquals("http://www.coins.example/ruscollector/olymp77-5", shadowOf(full).getNextStartedActivity().getDataString());

        row(list(coins), 2).findViewById(R.id.iconmonet).performClick();
        FullMonetActivity noPage = next(coins, FullMonetActivity.class).get();
        await(() -> ((ListView) noPage.findViewById(R.id.GridMonet)).getAdapter() != null);
        // A coin with no page gets no more button.
        assertEquals(View.GONE, noPage.findViewById(R.id.butfull).getVisibility());

        row(list(coins), 0).findViewById(R.id.iconbuy).performClick();
        // The buy icon builds a market search from the coin's name, year and mint.
        assertEquals("https://market.example/search?text=Эмблема Олимпиады 1977 ЛМД&partner=PARTNER_ID",
                shadowOf(coins).getNextStartedActivity().getDataString());

        RuntimeEnvironment.setQualifiers("en");
        row(list(coins), 2).findViewById(R.id.iconmonet).performClick();
        OldFullMonetActivity old = next(coins, OldFullMonetActivity.class).get();
        await(() -> ((ListView) old.findViewById(R.id.GridMonet)).getAdapter() != null);
        assertTrue(texts(old.getWindow().getDecorView()).containsAll(List.of("Эмблема Олимпиады", "ММД")));
        assertEquals(View.GONE, old.findViewById(R.id.butfull).getVisibility());
        // No toast was shown while switching locale and opening the older screen.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
