/*
 * Shows a grid of section tiles (Soviet coins, Russian Federation coins, search, articles,
 * full-version offer) whose visibility comes from preferences, once the coin database has a
 * storage location and has been prepared. onCreate reads the saved settings and resolves the
 * location code. It then either asks the user to pick a location through ShowSD or starts
 * create_base directly. create_base prepares the database through ExternalDbOpenHelper off the UI
 * thread, then installs myAdapter on the grid. myAdapter and the click listener share listRazdel,
 * which maps grid positions to section numbers; onActivityResult recomputes visibility when
 * another screen returns.
 */
package an.osintsev.ruscollector;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {


    private GridView gridview;

    /**
     * Held only while create_base's background work runs; it is closed and set back to null right
     * after updateDataBase.
     */
    private ExternalDbOpenHelper dbOpenHelper;

    /**
     * Used both for the helper constructors and for the file-existence check in the app's
     * databases folder.
     */
    private static final String DB_NAME = "ruscollector.db";
    private SharedPreferences mSettings;
    private SharedPreferences sp;
    /**
     * Same key string as MyCode.APP_PREFERENCES_TYPEMOZG; both must stay equal so the full-version
     * flag is read from the same entry.
     */
    private static final String APP_PREFERENCES_TYPEMOZG = "typemozg";
    private static final String APP_PREFERENCES = "mysettings";

    /**
     * mThumbIds, mName and mBool are all indexed by the same section number 0..4, and onItemClick
     * branches on that number, so their order must stay in step.
     */
    public Integer[] mThumbIds = {
            R.drawable.ussr, R.drawable.rf,
            R.drawable.find, R.drawable.book,
            R.drawable.fullver
    };
    String[] mName = {"Монеты СССР(1975-1991)", "Монеты Российской Федерации(с 1992)",
            "Поиск", "Статьи", "Полная версия"};

    /**
     * When true the title gets the full-version suffix, the full-version tile is hidden and the
     * search menu item opens its screen.
     */
    boolean mozg = false;

    /**
     * Read from preferences; on first launch it is seeded with MyCode.DB_PRICE and saved.
     */
    private Integer price_ver = -1;
    /**
     * Visibility flag per section, rebuilt from preferences in onCreate and onActivityResult.
     */
    final boolean[] mBool = new boolean[5];

    /**
     * Parsed from a string resource and used as a divisor for the grid column width.
     */
    float dpi = 1;
    /**
     * Database location code: -1 unknown, 0 internal, 1 external; persisted under
     * APP_PREFERENCES_BASE_PATH.
     */
    private int path = -1;
    /**
     * Decide which options ShowSD offers; checkinternal is cleared in onCreate when external
     * storage is mounted and no location is known yet.
     */
    boolean checksd = true;
    boolean checkinternal = true;
    /**
     * Index into ShowSD's option list, not a location code; sdlist converts it to the code.
     */
    int TypeSelectPath = 0;

    private myAdapter mAdapter;
    /**
     * Positions of visible sections, rebuilt on every getCount call and read by getView, getString
     * and the click listener.
     */
    private ArrayList<Integer> listRazdel;


    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        /**
         * Counts true entries of mBool and, as a side effect, rebuilds listRazdel. Example: mBool
         * {true,false,true,true,false} gives 3 and listRazdel [0,2,3], so grid position 1 shows
         * section 2.
         */
        public int getCountRazdel() {
            int i = 0;
            listRazdel = new ArrayList<>();

            for (int j = 0; j < 5; j++) {

                if (mBool[j] == true) {
                    i = i + 1;
                    listRazdel.add(j);
                }
            }

            return i;
        }

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            return getCountRazdel();
        }

        @Override
        public Object getItem(int position) {
            // The position itself serves as the item, since the tiles have no separate data
            // objects.
            return position;
        }

        @Override
        public long getItemId(int position) {


            return position;
        }

        /**
         * Valid only after getCount has built listRazdel for the current mBool.
         */
        public String getString(int position) {
            return mName[listRazdel.get(position)];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {

                convertView = mLayoutInflater.inflate(R.layout.general_colection, null);

            }
            // Set on every call because recycled views come back through convertView.
            convertView.setBackgroundResource(R.drawable.grid2);
            ImageView imageView = (ImageView) convertView
                    .findViewById(R.id.icon);
            // Position goes through listRazdel first, so hidden sections are skipped and the
            // images stay aligned with mBool.
            imageView.setImageResource(mThumbIds[listRazdel.get(position)]);


            return convertView;
        }


    }

    /**
     * Prepares the database on a worker thread while an indeterminate progress dialog blocks the
     * screen, then fills the grid on the UI thread.
     */
    private class create_base extends AsyncTask<Void, Void, Void> {

        ProgressDialog WaitingDialog;

        @Override
        protected void onPreExecute() {

            WaitingDialog = ProgressDialog.show(MainActivity.this, getResources().getString(R.string.createhead),
                    getResources().getString(R.string.createbody), true);
        }

        @Override
        protected void onPostExecute(Void result) {

            // The grid gets its adapter only here, so it stays empty until preparation ends; it
            // still runs after a failure, because doInBackground catches everything.
            mAdapter = new myAdapter(MainActivity.this);
            gridview.setAdapter(mAdapter);
            adjustGridView();

            gridview.setOnItemClickListener(gridviewOnItemClickListener);


            // Guarded because the dialog may already be gone when the task finishes.
            if (WaitingDialog != null && WaitingDialog.isShowing()) {
                WaitingDialog.dismiss();}
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Location 0 uses the two-argument constructor; any other value (1 after ShowSD)
                // uses the three-argument one.
                if (path == 0) {
                    dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, DB_NAME);
                } else {
                    dbOpenHelper = new ExternalDbOpenHelper(MainActivity.this, DB_NAME, 0);
                }

                dbOpenHelper.updateDataBase();
                if (dbOpenHelper != null) {
                    dbOpenHelper.close();
                    dbOpenHelper = null;
                }
            } catch (final Throwable t) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(MainActivity.this, getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG);
                        toast.show();
                    }
                });


            }


            return null;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        gridview = (GridView) findViewById(R.id.gvMain);

        // читаем признак сохранения
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);

        //получаем значения параметров
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        // -1 means the key was never written, i.e. first launch.
        price_ver = mSettings.getInt(MyCode.APP_PREFERENCES_PRICEUPDATE, -1);

        if (price_ver == -1) {

            price_ver = MyCode.DB_PRICE;
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putInt(MyCode.APP_PREFERENCES_PRICEUPDATE, MyCode.DB_PRICE);
            editor.commit();
        }


        // The Soviet tile shows if any of its sub-category preferences is on; each defaults to
        // true, so missing keys leave the tile visible.
        mBool[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_SILVER), true) || sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_PALLADIY), true)
                || sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_PLATINA), true) || sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_ZOLOTO), true)
                || sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_INVEST), true);
        mBool[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_SILVER), true) || sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_PALLADIY), true)
                || sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_PLATINA), true) || sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_SILVER_ZOLOTO), true)
                || sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_ZOLOTO), true) || sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_INVEST), true);
        mBool[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_FIND), true);
        mBool[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_BOOK), true);
        // The full-version offer is shown only while the full version is not active.
        mBool[4] = !(mozg);

        if (mozg) {
            setTitle(getResources().getString(R.string.app_name) + " (полная версия)");
        } else {
            setTitle(getResources().getString(R.string.app_name));
        }

        dpi = Float.parseFloat(getResources().getString(R.string.dpi));

        // Checks the internal database file: -1 with the file present is adopted as 0 and saved; 0
        // with the file missing drops back to -1 so the user is asked again.
        if (path < 1) {  // путь не определен или база во внутренней памяти
            try {
                // Builds the path from the package name rather than asking the platform for the
                // databases directory.
                String path_ = String.format("//data//data//%s//databases//", this.getPackageName());

                File f = new File(path_, DB_NAME);
                if (f.exists()) {
                    if (path == -1) {
                        path = 0;
                        SharedPreferences.Editor editor = mSettings.edit();
                        editor.putInt(getString(R.string.APP_PREFERENCES_BASE_PATH), path);
                        editor.commit();
                    }

                } else { // базы нет
                    path = -1;
                }
            } catch (Throwable ignored) {
                path = -1;
            }
        }


        // With external storage mounted only the external option is offered; otherwise only the
        // internal one.
        if (path == -1) {

            if (Environment.getExternalStorageState()
                    .equals(android.os.Environment.MEDIA_MOUNTED)) {
                checkinternal = false;
            }

            ShowSD();

        }
        else {
            new create_base().execute();
        }

    }

    /**
     * Builds the option labels in parallel with sdlist, which holds the location code for each
     * label. Example: only internal available gives list ["internal"], sdlist [0] and
     * TypeSelectPath 0 preselected.
     */
    private void ShowSD() {
        ArrayList<String> list = new ArrayList<>();

        final ArrayList<Integer> sdlist = new ArrayList<>();


        if (checkinternal) {
            list.add(getResources().getString(R.string.internal));
            sdlist.add(0);
        }
        if (checksd && Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED)) {
            list.add(getResources().getString(R.string.external));
            sdlist.add(1);
        }


        String[] arr = list.toArray(new String[list.size()]);

        // Preselects the last option; -1 when the list is empty.
        TypeSelectPath = list.size() - 1;

        // With no option the user only sees a Toast, path stays -1 and create_base never runs, so
        // the grid stays empty.
        if (TypeSelectPath < 0) {
            Toast.makeText(this, getResources().getString(R.string.msg_nopath), Toast.LENGTH_LONG).show();
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.base_path);
            // Not cancelable, so the user must either choose (and continue) or press cancel, which
            // finishes the activity.
            builder.setCancelable(false);
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (TypeSelectPath >= 0) {
                        SharedPreferences.Editor editor = mSettings.edit();
                        // Converts the chosen list index into its location code before saving it.
                        editor.putInt(getString(R.string.APP_PREFERENCES_BASE_PATH), sdlist.get(TypeSelectPath));
                        editor.commit();
                        path = sdlist.get(TypeSelectPath);
                    }

                    if (path != -1) {

                        new create_base().execute();
                    }
                }
            });


            builder.setSingleChoiceItems(arr, TypeSelectPath, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Tracks the radio selection until the positive button reads it.
                    TypeSelectPath = which;
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.monet_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // Search is only reachable in the full version; otherwise a Toast explains that.
            case R.id.menu_search: {
                if (mozg) {
                    Intent intent = new Intent(this, SearchActivity2.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Доступно только в полной версии", Toast.LENGTH_LONG).show();
                }


                return true;
            }
            case R.id.set: {
                Intent intent = new Intent(this, SettingActivity.class);
                // Started for a result so onActivityResult reloads the section flags when settings
                // close.
                startActivityForResult(intent, 0);


                return true;
            }
            case R.id.mycol: {
                Intent intent = new Intent(this, MyCollectionActivity.class);
                startActivity(intent);


                return true;
            }
            case R.id.mhelp: {
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);


                return true;
            }
            case R.id.autorisation: {
                Intent intent = new Intent(this, GoogleSignInActivity.class);
                startActivity(intent);


                return true;
            }

            // Unknown items are still reported as handled.
            default:
                return true;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The sign-in item is visible only when the lang resource equals "name_ru".
        if (!getResources().getString(R.string.lang).equals("name_ru")) {
            menu.findItem(R.id.autorisation).setVisible(false);
        } else {
            menu.findItem(R.id.autorisation).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
        super.onActivityResult(requestCode, resultCode, data);

        mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
        mBool[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_SILVER), true) || sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_PALLADIY), true)
                || sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_PLATINA), true) || sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_ZOLOTO), true)
                || sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_INVEST), true);
        mBool[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_SILVER), true) || sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_PALLADIY), true)
                || sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_PLATINA), true) || sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_SILVER_ZOLOTO), true)
                || sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_ZOLOTO), true) || sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_INVEST), true);
        mBool[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_FIND), true);
        mBool[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_BOOK), true);
        mBool[4] = !(mozg);
        if (mozg) {
            setTitle(getResources().getString(R.string.app_name) + " (полная версия)");
        } else {
            setTitle(getResources().getString(R.string.app_name));
        }

        // Null until create_base has finished, in which case the new flags are picked up when the
        // adapter is created.
        if (mAdapter != null) {

            mAdapter.notifyDataSetChanged();
        }


    }

    private void adjustGridView() {
        gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridview.setNumColumns(GridView.AUTO_FIT);
        // Integer-truncated: dpi 1 gives 170, dpi 2 gives 85, dpi 1.5 gives 113.
        gridview.setColumnWidth((int) (170 / dpi));
        gridview.setVerticalSpacing(10);
        gridview.setHorizontalSpacing(10);
    }

    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {


        @Override
        public void onItemClick(AdapterView<?> parent, View v,
                                int position, long id) {

            // Each grid position is mapped through listRazdel to a section number, and each number
            // opens one screen.
            if (listRazdel.get(position) == 0) {

                Intent intent = new Intent(MainActivity.this, Regular_ussr.class);
                startActivity(intent);
            }

            if (listRazdel.get(position) == 1) {

                Intent intent = new Intent(MainActivity.this, Regular_rf.class);
                startActivity(intent);
            }

            if (listRazdel.get(position) == 2) {

                Intent intent = new Intent(MainActivity.this, FindActivity.class);
                startActivity(intent);
            }

            if (listRazdel.get(position) == 3) {

                Intent intent = new Intent(MainActivity.this, Book_Main.class);
                startActivity(intent);
            }

            if (listRazdel.get(position) == 4) { // полная версия

                // Set if either of the two package names below is installed; a failure to list
                // packages leaves it false.
                boolean check_broker = false;

                try {
                    List<PackageInfo> appss = getPackageManager().getInstalledPackages(9);// get list of all packages installed at device

                    for (int i = 0; i < appss.size(); i++) {
                        if (appss.get(i).packageName.toString().equals("cc.madkite.freedom")) {
                            check_broker = true;
                        }
                        if (appss.get(i).packageName.toString().equals("com.dv.marketmod.installer")) {
                            check_broker = true;
                        }
                    }
                } catch (Throwable ignored) {

                }

                // Without those packages the full-version screen opens with request 13; otherwise
                // a Toast is shown and, only for the "name_ru" language, the purchase screen opens
                // instead.
                if (!check_broker) {
                    Intent intent = new Intent(MainActivity.this, FullVersion.class);
                    startActivityForResult(intent, 13);
                } else {

                    Toast.makeText(MainActivity.this, "Google Play is not supported!", Toast.LENGTH_LONG).show();

                    if (getResources().getString(R.string.lang).equals("name_ru")) {
                        Intent intent = new Intent(MainActivity.this, BuyActivity.class);
                        startActivityForResult(intent, 13);
                    }
                }
            }

        }
    };


}
