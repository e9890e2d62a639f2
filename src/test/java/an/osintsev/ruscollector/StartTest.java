/*
 * Checks the first start and the full version's tiles. The first start should show the
 * storage-location dialog and five tiles, and copy a catalogue of 46 coins in 11 groups at
 * user_version 48. With the full version, the full-version tile is gone and the title marks the
 * version.
 */
package an.osintsev.ruscollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.GridView;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void freshInstallCopiesCatalogueAndShowsTiles() {
        MainActivity main = startMain();
        // The first dialog shown asks where to keep the coin database and offers only the memory
        // card.
        AlertDialog location = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Где хранить базу монет?", shadowOf(location).getTitle());
        assertEquals(List.of("Карта памяти"), List.of(shadowOf(location).getItems()));
        GridView grid = main.findViewById(R.id.gvMain);
        MainActivity.myAdapter tiles = (MainActivity.myAdapter) grid.getAdapter();
        assertEquals(5, tiles.getCount());
        assertEquals("Полная версия", tiles.getString(4));
        assertEquals("46", db("select count(*) from monets"));
        assertEquals("11", db("select count(*) from general"));
        assertEquals("48", db("pragma user_version"));
    }

    @Test
    public void fullVersionHasNoFullVersionTile() {
        startMain();
        fullVersion();
        // A new activity is built after fullVersion so that it reads the changed state. Its grid
        // gets the adapter later, so the test waits before counting tiles.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = again.findViewById(R.id.gvMain);
        await(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount());
        assertTrue(again.getTitle().toString().endsWith("(полная версия)"));
    }
}
