/*
 * Exercises the Drive backup screen and the catalogue upgrade under Robolectric. It covers
 * restoring a collection from a picked backup file, saving when the collection cannot be read and
 * when Drive cannot be reached, the connection-type chooser's result, and migrating an older
 * database version. The Drive tests first call signedInDrive, and later clicks depend on the
 * enabled state it waits for. Each test starts the main screen first so the monets table exists
 * before it is changed or queried.
 */
package an.osintsev.ruscollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class DriveUpgradeTest extends AppTestBase {

    /**
     * The save button starts disabled. Answering the started Google sign-in intent with RESULT_OK
     * and an account result is what enables it, so callers get a screen ready for onClickSave and
     * onClickLoad.
     */
    private static SaveDrive signedInDrive() throws Exception {
        SaveDrive drive = Robolectric.buildActivity(SaveDrive.class).setup().get();
        assertFalse(drive.findViewById(R.id.butSaveDrop).isEnabled());
        Intent google = shadowOf(drive).getNextStartedActivity();
        shadowOf(drive).receiveResult(google, Activity.RESULT_OK, Backend.signInResult("u9", "Олег", "oleg@mail.example"));
        // Sign-in finishes asynchronously, so waiting for the button keeps the caller's first
        // click from landing on a disabled screen.
        await(() -> drive.findViewById(R.id.butSaveDrop).isEnabled());
        return drive;
    }

    @Test
    public void restoreFromBackupFileWritesEveryRow() throws Exception {
        startMain();
        SaveDrive drive = signedInDrive();
        StringBuilder backup = new StringBuilder();
        // Each coin takes four CRLF-ended lines (value, quality, comment, own price), and there
        // are 46 blocks, one per catalogue row. Block 12 sets 3 coins and block 40 sets 1, while
        // every other block sets 0, so the restored sum is 3 + 1 = 4.
        for (int i = 0; i < 46; i++) {
            backup.append(i == 12 ? "3\r\n1\r\nмой экземпляр\r\n100\r\n" : i == 40 ? "1\r\n0\r\n\r\n\r\n" : "0\r\n0\r\n\r\n\r\n");
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ruscollector_1_1_2026");
        Files.write(file.toPath(), backup.toString().getBytes(StandardCharsets.UTF_8));

        drive.onClickLoad(null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // onClickLoad first asks for confirmation, and only the positive button goes on to start
        // the document picker.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(drive).peekNextStartedActivity() != null);
        Intent picker = shadowOf(drive).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The picker is limited to the MIME type "ruscollector/db", so only files of that type are
        // offered.
        assertEquals("ruscollector/db", picker.getType());
        // Returning a file URI as the picked document makes the activity read the backup written
        // above.
        shadowOf(drive).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The success toast is the signal that the restore has finished, so the database queries
        // below run only after it.
        await(() -> "Коллекция загружена".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3|1|мой экземпляр|100", db("select value||'|'||quality||'|'||coment||'|'||myprice from monets where _id=12"));
        assertEquals("1", db("select value from monets where _id=40"));
        assertEquals("4", db("select sum(value) from monets"));
    }

    @Test
    public void saveHandsTheCollectionToDrive() throws Exception {
        startMain();
        SaveDrive drive = signedInDrive();
        // While the folder returned by breakDatabase exists, reading the collection fails with the
        // read-error toast. Deleting it lets the second save get past reading to the Drive call.
        File folder = breakDatabase();
        drive.onClickSave(null);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Не удалось прочитать коллекцию", ShadowToast.getTextOfLatestToast());
        // Clearing the toast keeps the next wait from matching the earlier error message.
        ShadowToast.reset();
        assertTrue(folder.delete());
        drive.onClickSave(null);
        // Google Drive cannot be reached here: the Drive client's call ends in its failure listener.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Ошибка Google Drive: "));
    }

    @Test
    public void connectionChooserReturnsThePosition() {
        // The chooser lists four connection types. Tapping position 2 finishes it with RESULT_OK
        // and that position in an int extra, and the -1 default shows when the extra is missing.
        Activity chooser = Robolectric.buildActivity(ChoseType.class).setup().get();
        ListView list = chooser.findViewById(R.id.gvMain);
        assertEquals(List.of("Google", "ВКонтакте", "Одноклассники", "Телефон"), texts(list));
        tap(list, 2);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(2, shadowOf(chooser).getResultIntent().getIntExtra("an.osintsev.ruscollector.position", -1));
    }

    @Test
    public void olderCatalogueIsUpgradedKeepingTheCollection() {
        startMain();
        // Each edit damages the catalogue in a different way (a deleted row, changed prices, a
        // cleared http field), while value on row 3 stands for the user's collection.
        exec("delete from monets where _id=45");
        exec("update monets set price='60000' where _id in (16, 17, 18)");
        exec("update monets set http=null where _id=1");
        exec("update monets set value=2 where _id=3");
        // Lowering user_version makes the next start treat the database as older, so the upgrade
        // to 48 runs.
        exec("pragma user_version=45");
        startMain();
        assertEquals("48", db("pragma user_version"));
        // The upgrade restores row 45, resets the price of row 17 and refills the http field of
        // row 1, yet keeps the owned count of 2 on row 3.
        assertEquals("Георгий Победоносец 2011", db("select name||' '||year from monets where _id=45"));
        assertEquals("65000", db("select price from monets where _id=17"));
        assertEquals("olymp77-10", db("select http from monets where _id=1"));
        assertEquals("2", db("select value from monets where _id=3"));

        // Starting from version 1, the upgrade does not keep the owned count, so row 3 goes back
        // to 0.
        exec("pragma user_version=1");
        startMain();
        assertEquals("48", db("pragma user_version"));
        assertEquals("0", db("select value from monets where _id=3"));
    }
}
