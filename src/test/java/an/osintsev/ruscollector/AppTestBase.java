package an.osintsev.ruscollector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.ParseReset;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the host (a device with a mounted card) and a user do, shared by the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Each test is a fresh install: Parse, the sign-in stand-in and MyCode keep static state. */
    @After
    public void uninstall() {
        ParseReset.reset();
        FirebaseAuth.getInstance().signOut();
        MyCode.button_pressed = 0;
    }

    /** Runs the main looper until the condition holds; background work goes on meanwhile. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Fresh install: starts MainActivity, confirms the preselected database location. */
    static MainActivity startMain() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        AdapterView<?> grid = main.findViewById(R.id.gvMain);
        await(() -> grid.getAdapter() != null);
        return main;
    }

    /** Starts the activity that the given one started last, as the system would. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands the finished child's result back to the parent that started it with this intent. */
    static void returnResult(Activity parent, Intent started, Activity child) {
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Sets a setting as the settings screen stores it. */
    static void setting(int key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        String name = RuntimeEnvironment.getApplication().getString(key);
        if (value instanceof Boolean) editor.putBoolean(name, (Boolean) value);
        else editor.putString(name, (String) value);
        editor.commit();
    }

    /** Marks the app as the full version, as a restored purchase would. */
    static void fullVersion() {
        RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", 0).edit().putBoolean("typemozg", true).commit();
    }

    /** One value of the installed catalogue database. */
    static String db(String sql) {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "ruscollector.db");
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Changes the installed database directly, as earlier use of the app would have. */
    static void exec(String sql) {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "ruscollector.db");
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL(sql);
        }
    }

    /** Puts a folder where the database file stands, so that the app cannot open it. */
    static File breakDatabase() {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "ruscollector.db");
        if (!file.delete() || !file.mkdir()) throw new AssertionError("database not replaced");
        return file;
    }

    /** The row view at the position of a list, as the list would show it. */
    static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static ListView list(Activity coins) {
        return coins.findViewById(R.id.gvMonet);
    }

    /** Name, year and mint of each coin row shown. */
    static List<String> names(Activity coins) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list(coins).getAdapter().getCount(); i++) {
            View row = row(list(coins), i);
            out.add(text(row, R.id.namemonet) + " " + text(row, R.id.myear) + " " + text(row, R.id.namedvor));
        }
        return out;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks the adapter item at the position, as a tap on it would. */
    static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** All texts shown in the view tree, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, list), out);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
