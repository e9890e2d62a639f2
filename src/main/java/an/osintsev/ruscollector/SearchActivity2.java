/*
 * Loads every coin row of a SQLite catalog, joined through subgeneral to general, into parallel
 * lists on a background task. As the user types in a SearchView, those lists are filtered in
 * memory and the matches are shown through myAdapter. The adapter reads only showlist, which holds
 * indices into the full lists, and its row buttons open editors with startActivityForResult using
 * that index as the request code. onActivityResult writes the returned count, comment or own price
 * into the lists and starts a background task that updates the same row in the database. A result
 * for the save-file request writes all loaded rows to an Excel sheet with jxl and copies it into
 * the chosen document.
 */
package an.osintsev.ruscollector;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Index i in every row list (idlist, namelist, year, dvor, price, nnmonet and the rest) describes
 * the same database row. Search results, request codes and background writes all pass that index
 * around, so the lists must keep the same length and order.
 */
public class SearchActivity2 extends AppCompatActivity {

    /**
     * Default preferences, from which onCreate reads the display switches; mSettings is the named
     * "mysettings" file that holds the base path and the mozg flag.
     */
    SharedPreferences sp;
    private static final String APP_PREFERENCES_EXCELYEAR = "excelyear";
    private static final String APP_PREFERENCES_EXCELDVOR = "exceldvor";
    private static final String APP_PREFERENCES_EXCELCOMENT = "excelcoment";
    private static final String APP_PREFERENCES_EXCELCOUNT = "excelcount";
    private SharedPreferences mSettings;
    private static final String APP_PREFERENCES = "mysettings";
    private static final String APP_PREFERENCES_TYPEMOZG = "typemozg";

    /**
     * File name handed to ExternalDbOpenHelper on every open, whichever constructor path selects.
     */
    private static final String DB_NAME = "ruscollector.db";
    /**
     * Static, so shared by every instance of this activity. fillData and each Set*Monet method
     * replace them with a freshly opened helper and database, and CloseDB closes and nulls them
     * again.
     */
    private static ExternalDbOpenHelper dbOpenHelper;
    private static SQLiteDatabase database;

    /**
     * Indices into the row lists for the rows matching the current search text. It is empty until
     * text is typed, so the list starts blank, and the adapter's row count is its size.
     */
    private ArrayList<Integer> showlist = new ArrayList<>();
    /**
     * The row lists stay null until fillData builds them on the background thread;
     * onActivityResult tests nnmonet for null to tell whether loading has finished.
     */
    private ArrayList<String> namelist;
    private ArrayList<Integer> idlist;
    private ArrayList<Integer> raritet;
    private ArrayList<String> price;
    private ArrayList<Integer> nominal_list;
    private ArrayList<String> year;

    /**
     * Coin count per row, read from the value column and changed through the count editor's
     * result.
     */
    private ArrayList<Integer> nnmonet;
    /**
     * Comment per row; fillData turns a null coment into an empty string, so search and display
     * compare against "".
     */
    private ArrayList<String> s_comment;
    /**
     * User's own price per row as read from myprice; GetPrice and the price editor use it instead
     * of the catalog price when it is not empty.
     */
    private ArrayList<String> s_myprice;
    private ArrayList<String> s_pic_revers;
    private ArrayList<Integer> nquality;
    private ArrayList<String> dvor;
    /**
     * Number of rows loaded, shown in the title once loading ends.
     */
    int ncount;
    private ArrayList<Integer> id_subgenerallist;
    private ArrayList<Integer> id_generallist;

    private ListView gridview;

    /**
     * Display switches read from default preferences in onCreate and fixed for the life of the
     * activity; the adapter checks them on every row bind.
     */
    boolean showdollar = true;
    boolean showprice = true;
    private myAdapter mAdapter;
    boolean mozg = false;
    boolean b_dvor = true;
    boolean b_quality = true;
    boolean b_comment = true;
    boolean b_priceedite = true;
    /**
     * Chooses the item_monet or item_monet2 row layout; when false it also forces showdollar and
     * b_priceedite off in onCreate.
     */
    boolean b_typelist = true;

    static float y;
    static float x;
    String sql_query;
    /**
     * Base location selector from settings: 0 selects the two-argument ExternalDbOpenHelper
     * constructor, any other value, including the default -1, the three-argument one.
     */
    private int path = -1;
    /** An editor's result that came back before the lists were read, as after a turn of the screen. */
    private Runnable pendingResult;

    int TypeSortMoney;

    /**
     * Six orderings indexed by the sort preference; fillData uses its own copy of this array with
     * columns qualified by monets.
     */
    final String[] NameSort = {"nominal ASC, year ASC, _id ASC", "year ASC,nominal ASC,_id ASC",
            "year DESC,nominal ASC,_id DESC", "name ASC,nominal ASC,year ASC",
            "value DESC,nominal ASC, year ASC, name ASC", "price ASC, nominal ASC, year ASC, name ASC"};
    /**
     * Selects every monets column the row lists need, plus general._id renamed to id_general;
     * fillData appends an ORDER BY clause to a copy of this string.
     */
    final String Query = "select monets._id,monets.id_subgeneral,monets.name,monets.raritet,monets.nominal,monets.price,monets.year,monets.value,monets.dvor,monets.quality,monets.coment,monets.myprice,monets.pic_revers,general._id as id_general from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id";
    /**
     * Counts the rows of the same join that Query reads.
     */
    final String nQuery = "select count(*) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.monet);
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
        // The key for the base path comes from a string resource; -1 is returned when nothing was
        // ever saved.
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        b_typelist = sp.getBoolean(getString(R.string.APP_PREFERENCES_TYPELIST), true);

        Intent intent = getIntent();
        sql_query = intent.getStringExtra("an.osintsev.ruscollector.sql_query");


        // The buy button is offered only with the first list layout, so a false b_typelist
        // overrides the stored switch.
        showdollar = sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWDOLLAR), true)&& b_typelist;
        showprice = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICE),true);
        b_dvor = sp.getBoolean(getString(R.string.APP_PREFERENCES_DVOR), true);
        b_quality = sp.getBoolean(getString(R.string.APP_PREFERENCES_QUALITY), true);
        b_comment = sp.getBoolean(getString(R.string.APP_PREFERENCES_COMMENT), true);
        // Price editing is off by default and, like the buy button, needs b_typelist.
        b_priceedite = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICEEDITE), false) && b_typelist;
        // Loading runs off the main thread. Until its onPostExecute installs the adapter, the row
        // lists are null and no rows are shown.
        new create_base().execute();//заполним список из базы
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Keeps the soft keyboard hidden when the window gets focus, even though the SearchView
        // below expands at once.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.getMenuInflater().inflate(R.menu.search2, menu);
        final MenuItem myActionMenuItem = menu.findItem( R.id.menu_search);
        final SearchView searchView = (SearchView) myActionMenuItem.getActionView();
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Opening the search field at once, rather than as a collapsed icon, lets the user type
        // straight away after the menu is built.
        searchView.setIconified(false);
        searchView.onActionViewExpanded();
        searchView.setQueryHint(getResources().getString(R.string.hint_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // newText is text entered by user to SearchView
                // узнает и отображает найденное при смене текста
                String condition_query = newText;
                // Trimming drops spaces at the ends, so that no empty word is searched for.
                condition_query = condition_query.trim();
                // The filter reruns on every change of text. Clearing the text empties showlist
                // and blanks the list.
                UpdateShow(condition_query);
                // Returning false leaves the SearchView's own handling of the change in place.
                return false;
            }
            // Submit returns true, which marks the query as handled so the SearchView takes no
            // default action; results are already shown while typing.
            @Override
            public boolean onQueryTextSubmit(String query) {
                // здесь ничего не делает
                return true;
            }
        });
        return true;
    }

    /**
     * Rebuilds showlist from the loaded rows, keeping a row only when every word of the query
     * matches one of its fields. Each word adds at most one to count, since a match either
     * continues to the next word or ends the if-else chain, so count reaching sr.length means all
     * words matched. Example: "sample 1998 10" keeps a row named "Sample", year "1998", nominal
     * 1000: the first word matches the name case-insensitively, "1998" matches the year, and "10"
     * equals 1000/100.
     */
    private void UpdateShow(String query){
        //узнаем сколько слов
        showlist.clear();
        // Splits on runs of spaces, and the text is already trimmed, so no token is empty. An
        // empty query still gives one empty token, which the check below handles by leaving
        // showlist empty.
        String[] sr = query.split(" +");


        int count=0;
        boolean b_dig=true;
        if (!query.equals("")) {
            // Scans the loaded rows in list order, so matches keep the ordering chosen in
            // fillData.
            for (int i = 0; i < namelist.size(); i++) {
                count = 0;
                //читаем каждое слово
                for (int ns = 0; ns < sr.length; ns++) {
                    // Words made only of digits are tested against the year and the nominal; any
                    // other word is tested against name, dvor and comment.
                    b_dig = TextUtils.isDigitsOnly(sr[ns].toLowerCase());
                    if ((!b_dig) && (namelist.get(i).toLowerCase().contains(sr[ns].toLowerCase()))) {
                        count++;
                        continue;
                    }
                    // A digit word of three or more characters matches as a substring of the year,
                    // so "199" finds "1995". "19" does not match the year and goes on to the
                    // nominal test.
                    if (b_dig) {
                        //исключительно цифры
                        if ((sr[ns].length() > 2) && (year.get(i).toLowerCase().contains(sr[ns].toLowerCase()))) {
                            count++;
                            continue;
                        }
                        //искать нужно этим числом номинал монеты
                        int k = -1;
                        // Digit strings too long for an int make parseInt throw. k then stays -1
                        // and the nominal test is skipped, leaving only the comment test.
                        try {
                            k = Integer.parseInt(sr[ns]);
                        } catch (NumberFormatException ex) {
                            k = -1;
                        }
                        if (k>-1)
                        {
                            int n = nominal_list.get(i);
                            // Nominals of 100 and up are compared after integer division by 100:
                            // 500 matches "5", 150 matches "1", while 50 matches "50".
                            if (n>=100)
                                n = n/100;
                            if (n==k) {
                                count++;
                                continue;
                            }
                        }
                    }
                    // Only non-digit words reach the dvor test, and an empty dvor is skipped; dvor
                    // is always empty when b_dvor is off.
                    if ((!b_dig) && (!(dvor.get(i).equals(""))) && (dvor.get(i).toLowerCase().contains(sr[ns].toLowerCase())))
                        count++;
                    else
                    //ищем по коментам
                    {
                        // Digit words that missed the year and the nominal also end here, so a
                        // number written in a comment still matches. One-character words never
                        // match a comment.
                        if ((!(s_comment.get(i).equals(""))) && (sr[ns].length() > 1) && (s_comment.get(i).toLowerCase().contains(sr[ns].toLowerCase())))
                            count++;
                    }
                }
                // Each row is added at most once per query, so showlist stays in row-list order
                // without duplicates.
                if ((count>=sr.length)&&(count>0))
                    showlist.add(i);
            }
        }

        //Проверка на не null
        if (this.mAdapter != null)
            mAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up arrow behaves as the back button.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns an empty string when the catalog price is empty. Otherwise the user's own price,
     * when set, takes precedence over the catalog price.
     */
    private String GetPrice(String priceold, int a)
    {
        if (priceold.equals(""))
            return "";



        // Example: catalog price "100" with myprice "150" gives "150", and with myprice "" it
        // gives "100". A catalog price of "" gives "" whatever myprice holds.
        if (!s_myprice.get(a).equals(""))
            return s_myprice.get(a).toString();
        else return priceold;
    }

    /**
     * Runs on the create_base background thread. It builds fresh lists and opens the database
     * chosen by path, then reads the whole joined query in the order set by the sort preference.
     * Each row's columns are appended to every list in one step, so the indices line up.
     */
    private void fillData()
    {
        try{
            namelist = new ArrayList<String>();
            dvor = new ArrayList<String>();
            year = new ArrayList<String>();
            price = new ArrayList<String>();
            idlist = new ArrayList<Integer>();
            id_subgenerallist = new ArrayList<Integer>();
            id_generallist = new ArrayList<Integer>();
            raritet = new ArrayList<Integer>();
            nnmonet = new ArrayList<Integer>();
            nquality = new ArrayList<Integer>();
            s_comment = new ArrayList<String>();
            s_myprice = new ArrayList<String>();
            s_pic_revers = new ArrayList<String>();

            nominal_list = new ArrayList<Integer>();
            //открываем базу
            if (path==0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            // Opened here and closed in the finally below; the static fields are overwritten, not
            // reused.
            database = dbOpenHelper.openDataBase();
            //создаем курсор для хождения по таблице
            // The local Query and NameSort hide the fields of the same name, so the field string
            // is never changed.
            String Query = this.Query;
            Query += " " + "ORDER BY ";// получить список всех монет
            // Columns are prefixed with monets. because the joined subgeneral and general tables
            // also have an _id column, which would make an unqualified _id ambiguous.
            String NameSort[] = { "monets.nominal ASC, monets.year ASC, monets._id ASC, monets.name ASC", "monets.year ASC, monets._id ASC, monets.nominal ASC", "monets.year DESC, monets._id DESC, monets.nominal ASC", "monets.name ASC,monets.nominal ASC,monets.year ASC", "monets.value DESC,monets.nominal ASC, monets.year ASC, monets._id ASC, monets.name ASC", "monets.price ASC, monets.nominal ASC, monets.year ASC, monets.name ASC"};
            // The preference stores the index as a string: the default "0" sorts by nominal, year
            // and id, while "1" sorts by year ascending. A value outside 0 to 5, or one that is
            // not a number, throws here and is reported by the catch below.
            Query += NameSort[Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESORTMONEY),"0"))];
            Cursor cursor = database.rawQuery(Query, null);


            // Each pass appends one entry to every list, which is what keeps index i pointing at
            // the same row everywhere.
            while (cursor.moveToNext())// заносим данные в массив
            {


                // Columns are looked up by name; id_general is the alias given in Query.
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                int val = cursor.getInt(cursor.getColumnIndex("value"));

                    nnmonet.add(val);

                idlist.add(id);
                id_subgenerallist.add(cursor.getInt(cursor.getColumnIndex("id_subgeneral")));
                id_generallist.add(cursor.getInt(cursor.getColumnIndex("id_general")));
                raritet.add(cursor.getInt(cursor.getColumnIndex("raritet")));
                namelist.add(cursor.getString(cursor.getColumnIndex("name")));
                // With b_dvor off every entry is "", so dvor is neither shown nor searched.
                if (!b_dvor)
                    dvor.add("");
                else
                {
                    String s =cursor.getString(cursor.getColumnIndex("dvor"));
                    // A null dvor becomes "", so UpdateShow can call equals and toLowerCase on it.
                    if (s==null)
                        s="";
                    dvor.add(s);
                }
                price.add(cursor.getString(cursor.getColumnIndex("price")));
                nominal_list.add(cursor.getInt(cursor.getColumnIndex("nominal")));
                year.add(cursor.getString(cursor.getColumnIndex("year")));
                nquality.add(cursor.getInt(cursor.getColumnIndex("quality")));


                String s = cursor.getString(cursor.getColumnIndex("coment"));
                if (s==null)
                    s="";
                s_comment.add(s);
                // myprice and pic_revers are stored as read, with no replacement for null.
                s_myprice.add(cursor.getString(cursor.getColumnIndex("myprice")));
                s_pic_revers.add(cursor.getString(cursor.getColumnIndex("pic_revers")));

            }
            cursor.close();
            // Counts all loaded rows, not just search matches; the title shows this number.
            ncount = idlist.size();
        } catch (Throwable t) {
            // The toast is posted to the main thread because this method runs on the background
            // thread; the message joins the errordb text and the exception.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SearchActivity2.this, getString(R.string.errordb) + t.toString(),Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            // Runs on success and failure alike. All values are already copied into the lists, so
            // nothing later needs the cursor or the connection.
            CloseDB();
        }

    }

    /**
     * Loads the row's picture from the app assets as pic_revers plus ".gif". It runs on the main
     * thread on every row bind. On any failure it shows a toast and returns null, which leaves the
     * image view empty.
     */
    private Drawable GetImageDrawable(int a)
    {
        Drawable drawable = null;
        AssetManager assetManager = getAssets();
        try {
            InputStream ims = assetManager.open(s_pic_revers.get(a)+".gif");
            // загружаем как Drawable
            drawable = Drawable.createFromStream(ims, null);
            ims.close();
        }
        catch(Throwable ex1) {
            Toast.makeText(this,"Ошибка при загрузке изображения: "+ex1.toString(),Toast.LENGTH_LONG).show();
        }
        return drawable;
    }


    /**
     * Caches a row view's children, so getView calls findViewById only when it inflates a new row
     * view.
     */
    static class ViewHolderMonet {
        ImageView image;
        ImageView icomment;
        ImageView imageByi;
        ImageView ipen;
        TextView nmonet;
        TextView nmon;
        TextView mdvor;
        TextView myear;
        TextView pri;
    }

    /**
     * Runs on the updatemonet_base background thread. It opens the database the same way as
     * fillData, writes the count inside a transaction, and closes with CloseDB in the finally.
     */
    private void SetCountMonet(int id, int nmon)//установка количества монет
    {
        try{
            //открываем базу данных
            if (path==0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();
            // Both values are ints, so the statement holds only plain numbers: id 42 and count 3
            // give "update monets set value=3 WHERE _id=42".
            String SQL_QUERY = "update monets set value="+Integer.toString(nmon)+" WHERE _id="+Integer.toString(id);
            try {
                //Запись в базу
                database.beginTransaction();
                // If execSQL throws, setTransactionSuccessful is skipped, so endTransaction in the
                // finally rolls the update back.
                database.execSQL(SQL_QUERY);
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                //Обработка ошибок
                runOnUiThread(() -> Toast.makeText(this,e.toString(),Toast.LENGTH_LONG).show());
            } finally {
                database.endTransaction();
            }
        } catch (Throwable t) {
            // Failures while opening the database land here and are shown on the main thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SearchActivity2.this, getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            CloseDB();
        }


    }

    /**
     * Uses the same open, transaction and close steps as SetCountMonet, for the coment column.
     */
    private void SetCommentMonet(int id, String coment)//установка комментария к монете
    {
        try
        {
            //открываем базу данных
            if (path==0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();
            // The comment text is bound to the ? parameter, so quotes or other characters in it
            // are taken as data; only the int id is concatenated.
            String SQL_QUERY = "update monets set coment=? WHERE _id="+Integer.toString(id);
            try {
                //Запись в базу
                database.beginTransaction();
                database.execSQL(SQL_QUERY, new Object[]{coment});
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                //Обработка ошибок
                runOnUiThread(() -> Toast.makeText(this,e.toString(),Toast.LENGTH_LONG).show());
            } finally {
                database.endTransaction();
            }
        } catch (Throwable t) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SearchActivity2.this, getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            CloseDB();
        }


    }

    /**
     * Uses the same steps again for the myprice column, with the price text bound as a parameter
     * like the comment.
     */
    private void SetMypriceMonet(int id, String myprice)//установка своей цены монеты
    {
        try {
            //открываем базу данных
            if (path==0)
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            else
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();
            String SQL_QUERY = "update monets set myprice=? WHERE _id="+Integer.toString(id);
            try {
                //Запись в базу
                database.beginTransaction();
                database.execSQL(SQL_QUERY, new Object[]{myprice});
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                //Обработка ошибок
                runOnUiThread(() -> Toast.makeText(this,e.toString(),Toast.LENGTH_LONG).show());
            } finally {
                database.endTransaction();
            }
        } catch (Throwable t) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(SearchActivity2.this, getString(R.string.errordb) + t.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            CloseDB();
        }


    }

    /**
     * Shows a progress dialog and fills the lists in doInBackground. Then, on the main thread, it
     * installs the adapter, replays a pending editor result and shows the row count in the title.
     */
    private class create_base extends AsyncTask<Void, Void, Void> {
        ProgressDialog WaitingDialog;
        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate, since fillData reports no progress.
            WaitingDialog = ProgressDialog.show(SearchActivity2.this,getResources().getString(R.string.searchhead), getResources().getString(R.string.createbody), true);
        }



        @Override
        protected void onPostExecute(Void result) {

            // The adapter is created only here, after the lists exist, because getView reads them
            // directly.
            gridview=(ListView)findViewById(R.id.gvMonet);
            mAdapter = new myAdapter(SearchActivity2.this);
            gridview.setAdapter(mAdapter);
            // A result that arrived during loading is replayed now that nnmonet is set, then
            // dropped so it runs only once.
            if (pendingResult != null) { pendingResult.run(); pendingResult = null; }

            // For example, 250 loaded rows give the resfind text followed by "250"; this is the
            // size of the whole catalog, not of the search matches.
            SearchActivity2.this.setTitle(getResources().getString(R.string.resfind)+Integer.toString(ncount));
            if (WaitingDialog != null && WaitingDialog.isShowing())
                WaitingDialog.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params) {
            fillData();
            return null;
        }
    }

    /**
     * params[0] is the row index, and onActivityResult has already put the new count into nnmonet.
     * doInBackground writes that value for the row's _id, and onPostExecute then redraws the
     * visible rows.
     */
    private class updatemonet_base extends AsyncTask<Integer, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();

        }

        @Override
        protected Void doInBackground(Integer... params) {


            SetCountMonet(idlist.get(params[0]),nnmonet.get(params[0]));

            return null;
        }
    }

    /**
     * Works like updatemonet_base but writes the row's comment from s_comment.
     */
    private class updatecomment_base extends AsyncTask<Integer, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();

        }

        @Override
        protected Void doInBackground(Integer... params) {

            SetCommentMonet(idlist.get(params[0]),s_comment.get(params[0]));


            return null;
        }
    }

    /**
     * Works like updatemonet_base but writes the row's own price from s_myprice.
     */
    private class updateprice_base extends AsyncTask<Integer, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();

        }

        @Override
        protected Void doInBackground(Integer... params) {

            SetMypriceMonet(idlist.get(params[0]),s_myprice.get(params[0]));


            return null;
        }
    }


    /**
     * Request codes other than the save-file one are row indices passed by the adapter's
     * startActivityForResult calls, so requestCode picks the row to update. The result code tells
     * which editor answered: RESULT_OK carries a count, 13 a comment and 15 an own price.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Null row lists mean create_base has not finished, as when the activity was recreated
        // while an editor was open. The whole call is kept in pendingResult and rerun from
        // onPostExecute.
        if (nnmonet == null) {
            pendingResult = () -> onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (resultCode == RESULT_OK)
        {
            // -1 is the fallback when no count extra is present, and then nothing is changed.
            final int nmon = data.getIntExtra("an.osintsev.ruscollector.kol.monet", -1);
            if (nmon != -1)
            {
                // The list is updated on the main thread first, so the background write and the
                // redraw after it both see the new count.
                nnmonet.set(requestCode, nmon);

                new updatemonet_base().execute(requestCode);

            }
        }

        if (resultCode == 13)//коментарий к монете
        {
            final String coment = data.getStringExtra("an.osintsev.ruscollector.comment");

            // The comment is stored as returned, before the background task writes it to the
            // database.
            s_comment.set(requestCode, coment);

            new updatecomment_base().execute(requestCode);

        }

        // The returned text replaces s_myprice for the row; an empty string makes GetPrice fall
        // back to the catalog price again.
        if (resultCode == 15)//своя цена монеты
        {
            final String s_price = data.getStringExtra("an.osintsev.ruscollector.edite");

            s_myprice.set(requestCode, s_price);

            new updateprice_base().execute(requestCode);

        }


        //сохранение в эксель
        if (requestCode == MyCode.SaveFile_REQUEST_CODE) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK && data != null) {
                // Builds the workbook in the File that FileUtil.from returns for the chosen Uri,
                // then copies that file's bytes into the Uri's output stream further down.
                try {
                    File to = FileUtil.from(this, data.getData());
                    WritableWorkbook workbook = Workbook.createWorkbook(to);
                    // Uses one sheet, named Page1, at index 0.
                    WritableSheet sheet = workbook.createSheet("Page1", 0);

                    // Header row 0 holds five titles in columns 0 to 4, one for each exported
                    // field.
                    Label label = new Label(0, 0, "Название");
                    //Добавляет заголовок
                    int column=0, row=0;
                    try {
                        sheet.addCell(label);
                        column++;
                    } catch (RowsExceededException e) {
                        Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                        e.printStackTrace();
                    } catch (WriteException e) {
                        Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                        e.printStackTrace();
                    }

                    label = new Label(column, row, "Монетный двор");
                    //Добавляет заголовок
                    try {
                        sheet.addCell(label);
                        column++;
                    } catch (RowsExceededException e) {
                        Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                        e.printStackTrace();
                    } catch (WriteException e) {
                        Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                        e.printStackTrace();
                    }

                    label = new Label(column, row, "Год");
                    //Добавляет заголовок
                    try {
                        sheet.addCell(label);
                        column++;
                    } catch (RowsExceededException e) {
                        Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                        e.printStackTrace();
                    } catch (WriteException e) {
                        Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                        e.printStackTrace();
                    }

                    label = new Label(column, row, "Кол-во");
                    //Добавляет заголовок
                    try {
                        sheet.addCell(label);
                        column++;
                    } catch (RowsExceededException e) {
                        Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                        e.printStackTrace();
                    } catch (WriteException e) {
                        Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                        e.printStackTrace();
                    }

                    label = new Label(column, row, "Комментарий");
                    //Добавляет заголовок
                    try {
                        sheet.addCell(label);
                    } catch (RowsExceededException e) {
                        Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                        e.printStackTrace();
                    } catch (WriteException e) {
                        Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                        e.printStackTrace();
                    }
                    // Data starts on row 1 at column 0.
                    row++;column=0;






                    // Exports every loaded row in load order, not only the current search matches,
                    // since the loop runs over idlist rather than showlist.
                    for (int j = 0; j < idlist.size(); j++) {
                        label = new Label(column, row, namelist.get(j).toString());
                        try {
                            sheet.addCell(label);
                            column++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                            e.printStackTrace();
                        }

                        String ss = "";
                        // Each data row repeats the header order: name, dvor, year, count and
                        // comment.
                        if (dvor.get(j)!=null)
                            ss = dvor.get(j).toString();

                        label = new Label(column, row, ss);
                        try {
                            sheet.addCell(label);
                            column++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                            e.printStackTrace();
                        }

                        label = new Label(column, row, year.get(j).toString());
                        try {
                            sheet.addCell(label);
                            column++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                            e.printStackTrace();
                        }

                        // The count is written as text, so 3 becomes the label "3".
                        label = new Label(column, row, nnmonet.get(j).toString());
                        try {
                            sheet.addCell(label);
                            column++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                            e.printStackTrace();
                        }

                        String s = "";
                        if (s_comment.get(j)!=null)
                            s = s_comment.get(j).toString();
                        label = new Label(column, row, s);
                        try {
                            sheet.addCell(label);
                        } catch (RowsExceededException e) {
                            Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                            e.printStackTrace();
                        }


                        // Moves to the next row and back to column 0.
                        row++;column=0;


                    }

                    // write puts the workbook into the file, and close must follow before the file
                    // is read back below.
                    workbook.write();
                    //Закрывает
                    try {
                        workbook.close();
                    } catch (WriteException e) {
                        Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                        e.printStackTrace();
                    }


                    OutputStream out = null;
                    FileInputStream inputStream = null;
                    try {
                        // Opens the chosen document for writing through the content resolver, with
                        // the finished file as the source.
                        out = getContentResolver().openOutputStream(data.getData());
                        inputStream = new FileInputStream(to);
                        byte[] buf = new byte[1024];
                        int bytesRead;
                        // Copies in 1024-byte chunks until read returns -1 at the end of the file.
                        while ((bytesRead = inputStream.read(buf)) > 0) {
                            out.write(buf, 0, bytesRead);
                        }

                        // The success toast appears only after the whole file has been copied.
                        Toast.makeText(SearchActivity2.this, getResources().getString(R.string.msg_excelsave), Toast.LENGTH_LONG).show();//файл excel сохранен


                    } catch (IOException e) {
                        Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                    } finally {
                        // Close the streams
                        try {
                            // Both streams are closed here, and an error while closing is ignored.
                            if (out != null)
                                out.close();
                            if (inputStream != null)
                                inputStream.close();
                        } catch (IOException e) {

                        }

                    }

                } catch (IOException e) {
                    // Catches IOException from creating or writing the workbook.
                    Toast.makeText(SearchActivity2.this, "Error: "+e.toString(), Toast.LENGTH_LONG).show();//отобразить сообщение
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adapter positions run over showlist. Each getView maps position to fin_position, the index
     * in the full row lists, and every click handler uses that index.
     */
    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;


        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return showlist.size();
        }

        @Override
        public Object getItem(int position) {
            // The position serves as both item and id; callers get no row data from here.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolderMonet holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                // b_typelist is fixed for the activity, so a recycled row view always has the
                // layout chosen here.
                if (b_typelist)
                    convertView = mLayoutInflater.inflate(R.layout.item_monet, null);
                else
                    convertView = mLayoutInflater.inflate(R.layout.item_monet2, null);

                // Creates a ViewHolder and store references to the children views
                // we want to bind data to.
                holder = new ViewHolderMonet();
                holder.ipen = (ImageView) convertView.findViewById(R.id.iconPensil);
                holder.image = (ImageView) convertView.findViewById(R.id.iconmonet);
                holder.imageByi = (ImageView) convertView.findViewById(R.id.iconbuy);
                holder.icomment = (ImageView) convertView.findViewById(R.id.comment);
                holder.nmonet = (TextView) convertView.findViewById(R.id.namemonet);
                holder.nmon = (TextView) convertView.findViewById(R.id.nmonet);
                holder.myear = (TextView) convertView.findViewById(R.id.myear);
                holder.mdvor = (TextView) convertView.findViewById(R.id.namedvor);
                holder.pri = (TextView) convertView.findViewById(R.id.price);


                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView
                // and the ImageView.
                holder = (ViewHolderMonet) convertView.getTag();
            }

            // индекс монеты в общих списках
            int fin_position = showlist.get(position);
            // The pencil is hidden for raritet 2 rows, whose price line shows a fixed label, and
            // whenever price editing is off.
            if ((raritet.get(fin_position)==2)||(!b_priceedite))
                holder.ipen.setVisibility(View.GONE);
            else
                holder.ipen.setVisibility(View.VISIBLE);

            // Listeners are set again on each bind; otherwise a recycled row view would keep
            // handlers bound to its previous row's index.
            holder.ipen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String _s_price, _s_mypriceEdite, s_nameMonet;
                    _s_price = "";
                    if (price.get(fin_position).toString()!=null)
                        _s_price = price.get(fin_position).toString();
                    // The editor opens with the own price when one is set, otherwise with the
                    // catalog price.
                    if (!s_myprice.get(fin_position).equals(""))
                        _s_mypriceEdite = s_myprice.get(fin_position).toString();
                    else
                        _s_mypriceEdite = _s_price;

                    s_nameMonet = namelist.get(fin_position).toString()+" "+year.get(fin_position).toString()+"г.";
                    //отображаем экран для ввода и редактирования своей цены
                    Intent intent = new Intent(SearchActivity2.this, EditePrice.class);
                    intent.putExtra("an.osintsev.ruscollector.edite", _s_mypriceEdite);
                    intent.putExtra("an.osintsev.ruscollector.name_monet", s_nameMonet);
                    // The row index is the request code, so onActivityResult knows which row the
                    // returned price (result code 15) belongs to.
                    startActivityForResult(intent, fin_position);
                }
            });

            //Если не используется кнопка купить
            if (showdollar) holder.imageByi.setVisibility(View.VISIBLE);
            else holder.imageByi.setVisibility(View.INVISIBLE);

            // The filled notepad icon marks rows with a non-empty comment, and the empty one marks
            // rows without.
            if (s_comment.get(fin_position)!=null) {
                if (!s_comment.get(fin_position).toString().equals(""))
                    holder.icomment.setImageResource(R.drawable.notepad);
                else
                    holder.icomment.setImageResource(R.drawable.notepad_wb);
            }
            else
                holder.icomment.setImageResource(R.drawable.notepad_wb);


            // в зависимости от выбора "с комментарием или нет" показываем картинку комментария и устанавливаем обработчик для нее
            if (b_comment)
            {

                // The icon and its handler are active only when comments are switched on;
                // otherwise the icon stays in the layout but is invisible.
                holder.icomment.setVisibility(View.VISIBLE);

                holder.icomment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //коментарий к монете
                        String comentstr = "";
                        if (s_comment.get(fin_position)!=null)
                            comentstr = s_comment.get(fin_position).toString();
                        Intent intent = new Intent(SearchActivity2.this, AddCommentActivity.class);
                        intent.putExtra("an.osintsev.ruscollector.comment", comentstr);
                        intent.putExtra("an.osintsev.ruscollector.name_monet", namelist.get(fin_position).toString()+" "+year.get(fin_position).toString()+"г.");
                        // Result code 13 from this editor carries the new comment for this index.
                        startActivityForResult(intent, fin_position);
                    }
                });
            }
            else
                holder.icomment.setVisibility(View.INVISIBLE);



            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The lang resource picks the detail screen: "name_ru" opens FullMonetActivity
                    // with both ids, and any other value opens OldFullMonetActivity with the coin
                    // id only.
                    if (getResources().getString(R.string.lang).equals("name_ru"))
                    {
                        Intent intent = new Intent(SearchActivity2.this, FullMonetActivity.class);
                        intent.putExtra("an.osintsev.ruscollector.id_monet", idlist.get(fin_position));
                        intent.putExtra("an.osintsev.ruscollector.id_general", id_generallist.get(fin_position));
                        startActivity(intent);
                    }
                    else
                    {
                        Intent intent = new Intent(SearchActivity2.this, OldFullMonetActivity.class);
                        intent.putExtra("an.osintsev.ruscollector.id_monet", idlist.get(fin_position));
                        startActivity(intent);
                    }


                }
            });





            // Tapping the count opens AddMonetActivity, whose RESULT_OK answer carries the new
            // count for this row index.
            holder.nmon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SearchActivity2.this, AddMonetActivity.class);
                    intent.putExtra("an.osintsev.ruscollector.kol_monet", nnmonet.get(fin_position));
                    intent.putExtra("an.osintsev.ruscollector.name_monet", namelist.get(fin_position).toString()+" "+year.get(fin_position).toString()+"г.");
                    startActivityForResult(intent, fin_position);


                }
            });


            // The picture is read from assets on each bind, recycled rows included.
            holder.image.setImageDrawable(GetImageDrawable(fin_position));
            holder.nmonet.setText(namelist.get(fin_position).toString());
            holder.myear.setText(year.get(fin_position).toString());
            String ss = "";
            if (dvor.get(fin_position)!=null)
                ss = dvor.get(fin_position).toString();
            holder.mdvor.setText(ss);
            // Exactly one of the three background tests below applies: a count of 0 gives
            // buttonedit2, 1 gives buttonedit0, and 2 or more gives buttonedit1.
            holder.nmon.setText(nnmonet.get(fin_position).toString());

            //фон в зависимости от количества монет
            if (nnmonet.get(fin_position)>1)
                holder.nmon.setBackgroundResource(R.drawable.buttonedit1);
            if (nnmonet.get(fin_position)<1)
                holder.nmon.setBackgroundResource(R.drawable.buttonedit2);
            if (nnmonet.get(fin_position)==1)
                holder.nmon.setBackgroundResource(R.drawable.buttonedit0);
            // finalHolder is an effectively final copy for the click handler, which reads the dvor
            // text from it at click time.
            ViewHolderMonet finalHolder = holder;
            holder.imageByi.setOnClickListener(new View.OnClickListener() {
                String url;
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The URL is the buyhttp resource followed by name, year and the shown dvor
                    // text separated by spaces, then a fixed partner parameter; ACTION_VIEW opens
                    // it.
                    url = getResources().getString(R.string.buyhttp);
                    url += namelist.get(fin_position).toString()+" "+ year.get(fin_position).toString()+" "+ finalHolder.mdvor.getText().toString()+"&partner=PARTNER_ID";

                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            });

            // raritet picks the frame and the price line. Value 1 uses frame image2 and any value
            // other than 1 or 2 uses image1, both showing "цена: " plus GetPrice. Value 2 uses
            // frame image3 with a fixed label: one for quality 8, another in the raritet2 color
            // otherwise.
            switch (raritet.get(fin_position)) {
                case 1:
                    holder.image.setBackgroundResource(R.drawable.image2);
                    holder.pri.setText("цена: "+GetPrice(price.get(fin_position).toString(), fin_position));
                    holder.pri.setTextColor(getResources().getColor(R.color.Black));
                    break;

                case 2:
                    if (nquality.get(fin_position)== 8)
                    {
                        holder.image.setBackgroundResource(R.drawable.image3);
                        holder.pri.setText("цена: копия");
                        holder.pri.setTextColor(getResources().getColor(R.color.Black));
                    }
                    else
                    {
                        holder.image.setBackgroundResource(R.drawable.image3);
                        holder.pri.setText("цена: раритет");
                        holder.pri.setTextColor(getResources().getColor(R.color.raritet2));
                    }
                    break;



                default:
                    holder.image.setBackgroundResource(R.drawable.image1);
                    holder.pri.setText("цена: "+GetPrice(price.get(fin_position).toString(), fin_position));
                    holder.pri.setTextColor(getResources().getColor(R.color.Black));
                    break;
            }

            // INVISIBLE keeps the price line's space in the layout, unlike the GONE used for the
            // pencil.
            if (showprice) holder.pri.setVisibility(View.VISIBLE);
            else holder.pri.setVisibility(View.INVISIBLE);


            return convertView;
        }

    }


    /**
     * Closes the database before its helper and nulls both static fields, so the next open starts
     * from scratch; a second call finds both null and does nothing.
     */
    public void CloseDB()
    {
        if (database !=null){
            database.close();
            database = null;
        }
        if (dbOpenHelper !=null) {
            dbOpenHelper.close();
            dbOpenHelper = null;
        }

    }
}
