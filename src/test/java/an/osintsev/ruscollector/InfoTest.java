/*
 * Covers the informational screens: the article list and its WebView page, the collection
 * statistics and their preference filters, the settings screen's effect on the main tiles and on
 * coin sort order, and the about screen. Tests move from the main activity by tapping tiles or
 * menu items and pick up the started activity with next. The statistics and sort tests edit the
 * monets table directly before opening the screen that reads it.
 */
package an.osintsev.ruscollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class InfoTest extends AppTestBase {

    @Test
    public void articlesOpenTheirPages() throws Exception {
        MainActivity main = startMain();
        // Tile 3 of the main grid opens the article list.
        tap((AdapterView<?>) main.findViewById(R.id.gvMain), 3);
        Book_Main books = next(main, Book_Main.class).get();
        ListView list = books.findViewById(R.id.gvMain);
        // texts gathers two strings per row, a title and its source, so the four strings are two
        // articles and list position 1 is the second one.
        assertEquals(List.of("План выпуска на 2025 год", "cbr.ru", "План выпуска на 2026 год", "cbr.ru"), texts(list));
        tap(list, 1);
        BookActivity book = next(books, BookActivity.class).get();
        assertEquals("План выпуска на 2026 год", book.getTitle());
        // The article is loaded from the app's assets, from a page path numbered by the tapped
        // position.
        String url = shadowOf((WebView) book.findViewById(R.id.picview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/page/1/1.html", url);
        // Reading the same asset confirms that the page holds the title that was tapped.
        try (InputStream page = book.getAssets().open("page/1/1.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("План выпуска на 2026 год"));
        }
    }

    @Test
    public void statisticsCountOwnedCoinsAndValueThem() {
        MainActivity main = startMain();
        // Three coin types are marked with 1 + 2 + 1 = 4 coins in all, which the screen shows as
        // "4(3)": the total, then the number of distinct types.
        exec("update monets set value=1 where _id=12");
        exec("update monets set value=2 where _id=26");
        exec("update monets set value=1 where _id=15");
        shadowOf(main).clickMenuItem(R.id.mycol);
        MyCollectionActivity stats = next(main, MyCollectionActivity.class).get();
        View screen = stats.getWindow().getDecorView();
        assertEquals("Монет в коллекции: 4(3)", text(screen, R.id.textAllMonetColection));
        assertEquals("Общая стоимость: 95010.00", text(screen, R.id.textAllPrice));
        assertEquals("Раритетных монет: 1", text(screen, R.id.textRaritetMonet));
        String lines = text(screen, R.id.textstat);
        // Each section line reads total(distinct) / catalogue entries in that section, so the coin
        // with value 2 gives "2(1)".
        assertTrue(lines, lines.contains("- СССР: золото  2(2) / 4\n"));
        assertTrue(lines, lines.contains("- Россия: палладий  2(1) / 4\n"));

        setting(R.string.APP_PREFERENCES_RAR, false);
        setting(R.string.APP_PREFERENCES_RUS_PALLADIY, false);
        // A new instance is built so that the changed settings are read.
        stats = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        screen = stats.getWindow().getDecorView();
        assertEquals("Монет в коллекции: 2(2)", text(screen, R.id.textAllMonetColection));
        // With the rare-coin setting off, the rare-coin line is hidden rather than shown as zero.
        assertEquals(View.GONE, screen.findViewById(R.id.textRaritetMonet).getVisibility());
        // With both filters off, the Soviet gold line loses one owned coin and one catalogue
        // entry.
        assertTrue(text(screen, R.id.textstat).contains("- СССР: золото  1(1) / 3\n"));
    }

    @Test
    public void settingsChangeTilesAndSortOrder() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.set);
        // The intent is peeked before next consumes it, because returnResult needs it to hand the
        // settings result back to main.
        Intent started = shadowOf(main).peekNextStartedActivity();
        SettingActivity settings = next(main, SettingActivity.class).get();
        ((CheckBoxPreference) settings.findPreference(settings.getString(R.string.APP_PREFERENCES_BOOK))).setChecked(false);
        ((ListPreference) settings.findPreference(settings.getString(R.string.APP_PREFERENCES_TYPESORTMONEY))).setValue("2");
        // The settings screen is finished before its result is passed back, so main handles it as
        // a closed child.
        settings.finish();
        returnResult(main, started, settings);
        AdapterView<?> grid = main.findViewById(R.id.gvMain);
        // Turning off the book tile leaves four tiles, and the full-version tile moves from index
        // 4 to 3.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("Полная версия", ((MainActivity.myAdapter) grid.getAdapter()).getString(3));

        // With sort type "2" set above, the coin list for subgroup 6 starts with the 1980 coin.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonetActivity.class)
                .putExtra("an.osintsev.ruscollector.id_subgeneral", 6);
        Activity coins = Robolectric.buildActivity(MonetActivity.class, intent).setup().get();
        ListView list = coins.findViewById(R.id.gvMonet);
        // The coin list gets its adapter later, so the test waits for it before reading rows.
        await(() -> list.getAdapter() != null);
        assertEquals("1980", text(row(list, 0), R.id.myear));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.mhelp);
        AboutActivity about = next(main, AboutActivity.class).get();
        assertTrue(texts(about.getWindow().getDecorView()).containsAll(List.of("Русский коллекционер", "Версия 1.0")));
    }
}
