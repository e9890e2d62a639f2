/*
 * Covers the advanced search form, quick search, and export of the listed coins to an Excel sheet.
 * find fills the form, presses find and returns the results screen once its list has an adapter.
 * Edits started from a result row go through AddMonetActivity, and returnResult hands the edit
 * back so the row shows the database's new value. sheet reads an exported file back as one
 * pipe-joined line per row for comparison.
 */
package an.osintsev.ruscollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

public class SearchTest extends AppTestBase {

    /**
     * The nominal is a spinner position. Position 0 does not narrow the results, as the four-coin
     * search below shows.
     */
    private static SearchActivity find(String name, String year, int nominal) {
        FindActivity form = Robolectric.buildActivity(FindActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.editNazvanie)).setText(name);
        ((EditText) form.findViewById(R.id.editYear)).setText(year);
        ((Spinner) form.findViewById(R.id.spinNominal)).setSelection(nominal);
        form.button_Click(form.findViewById(R.id.find));
        SearchActivity results = next(form, SearchActivity.class).get();
        await(() -> list(results).getAdapter() != null);
        return results;
    }

    @Test
    public void advancedSearchListsMatchesAndEditsCount() {
        startMain();
        SearchActivity results = find("олимп", "", 0);
        // The title carries the number of matches.
        assertEquals("Найдено монет: 4", results.getTitle());
        assertEquals(List.of("Эмблема Олимпиады 1977 ММД", "Олимпийский огонь 1980 ММД", "Эмблема Олимпиады 1977 ЛМД", "Олимпийский стадион 1980 ЛМД"),
                names(results));

        // Tapping the count on row 1 opens the edit screen. Pressing right raises the count from 0
        // to 1, which is saved for _id 13 on OK.
        row(list(results), 1).findViewById(R.id.nmonet).performClick();
        Intent started = shadowOf(results).peekNextStartedActivity();
        AddMonetActivity edit = next(results, AddMonetActivity.class).get();
        edit.findViewById(R.id.right).performClick();
        edit.button_Click(edit.findViewById(R.id.ok));
        returnResult(results, started, edit);
        await(() -> "1".equals(db("select value from monets where _id=13")));
        // After the result comes back, the row shows the updated count.
        assertEquals("1", text(row(list(results), 1), R.id.nmonet));

        row(list(results), 1).findViewById(R.id.comment).performClick();
        AddCommentActivity comment = next(results, AddCommentActivity.class).get();
        // The comment screen's title is the coin's name, its year and "г.".
        assertEquals("Олимпийский огонь 1980г.", comment.getTitle());

        // Adding a year and a nominal narrows the four matches to one. An unmatched year and a
        // non-numeric year both give zero matches without a toast.
        assertEquals(List.of("Эмблема Олимпиады 1977 ММД"), names(find("олимп", "1977", 8)));
        assertEquals("Найдено монет: 0", find("", "1900", 0).getTitle());
        assertEquals("Найдено монет: 0", find("", "год", 0).getTitle());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // With the database unreadable, the search shows an empty list and a database error toast.
        breakDatabase();
        assertEquals(0, list(find("олимп", "", 0)).getAdapter().getCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ошибка базы данных: "));
    }

    /**
     * Walks the view tree depth-first and returns the first SearchView found, or null when there
     * is none.
     */
    private static SearchView searchView(View view) {
        if (view instanceof SearchView) return (SearchView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void quickSearchIsForFullVersionAndFiltersAsYouType() {
        MainActivity main = startMain();
        // Before the full version, the search menu item only shows a toast.
        shadowOf(main).clickMenuItem(R.id.menu_search);
        assertEquals("Доступно только в полной версии", ShadowToast.getTextOfLatestToast());
        fullVersion();
        // A new main activity is built so the full-version state set just before is picked up.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_search);
        SearchActivity2 quick = next(main, SearchActivity2.class).get();
        await(() -> list(quick).getAdapter() != null && searchView(quick.getWindow().getDecorView()) != null);
        // An empty query lists all 46 coins.
        assertEquals("Найдено монет: 46", quick.getTitle());
        SearchView search = searchView(quick.getWindow().getDecorView());
        // Every word of the query narrows the list, and word order does not matter, as "лмд
        // спящая" shows with the mint given before the name.
        search.setQuery("победоносец 50", false);
        assertEquals(List.of("Георгий Победоносец 2006 ММД", "Георгий Победоносец 2008 СПМД"), names(quick));
        search.setQuery("сеятель 1976", false);
        assertEquals(List.of("Червонец «Сеятель» 1976 ЛМД"), names(quick));
        search.setQuery("лмд спящая", false);
        assertEquals(List.of("Спящая красавица 1993 ЛМД"), names(quick));
        search.setQuery("сеятель 1990", false);
        // A query that matches nothing leaves the adapter empty rather than removing it.
        assertEquals(0, list(quick).getAdapter().getCount());

        search.setQuery("спящая", false);
        row(list(quick), 0).findViewById(R.id.nmonet).performClick();
        Intent started = shadowOf(quick).peekNextStartedActivity();
        AddMonetActivity edit = next(quick, AddMonetActivity.class).get();
        ((EditText) edit.findViewById(R.id.kolmonet)).setText("3");
        // Typing 3 into the count field replaces the count rather than adding to it.
        edit.button_Click(edit.findViewById(R.id.ok));
        returnResult(quick, started, edit);
        await(() -> "3".equals(db("select value from monets where _id=24")));
    }

    private static List<String> sheet(File file) throws Exception {
        // Reads only the first sheet. The first cell of each row has no leading separator, and the
        // workbook is closed before the rows are returned.
        Workbook book = Workbook.getWorkbook(file);
        Sheet sheet = book.getSheet(0);
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < sheet.getRows(); r++) {
            StringBuilder line = new StringBuilder();
            for (int c = 0; c < sheet.getColumns(); c++) line.append(c == 0 ? "" : "|").append(sheet.getCell(c, r).getContents());
            rows.add(line.toString());
        }
        book.close();
        return rows;
    }

    @Test
    public void exportWritesShownCoinsToXls() throws Exception {
        startMain();
        // Coin 14 gets count 2 and a comment, so the export shows filled and empty count and
        // comment columns side by side.
        exec("update monets set value=2, coment='подарок' where _id=14");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonetActivity.class)
                .putExtra("an.osintsev.ruscollector.id_subgeneral", 7);
        MonetActivity coins = Robolectric.buildActivity(MonetActivity.class, intent).setup().get();
        await(() -> list(coins).getAdapter() != null);
        shadowOf(coins).clickMenuItem(R.id.mexcel);
        // Export asks for a document to create, and the file URI handed back is where the sheet is
        // written.
        Intent create = shadowOf(coins).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "list.xls");
        shadowOf(coins).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        assertEquals("Файл Excel сохранён", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Название|Монетный двор|Год|Кол-во|Комментарий",
                "Софийский собор в Киеве|ММД|1988|2|подарок", "Памятник Владимиру в Киеве|ММД|1988|0|"), sheet(out));

        // Exporting from search results writes to the same file again and replaces it with just
        // the one match.
        SearchActivity results = find("сеятель", "1976", 0);
        shadowOf(results).clickMenuItem(R.id.menucsv);
        create = shadowOf(results).getNextStartedActivity();
        shadowOf(results).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        assertEquals(List.of("Название|Монетный двор|Год|Кол-во|Комментарий", "Червонец «Сеятель»|ЛМД|1976|0|"), sheet(out));

        // The folder "gone" does not exist, so writing fails and the exception text is shown in a
        // toast.
        File nowhere = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone/list.xls");
        shadowOf(results).clickMenuItem(R.id.menucsv);
        create = shadowOf(results).getNextStartedActivity();
        shadowOf(results).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(nowhere)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: java.io.FileNotFoundException"));
    }
}
