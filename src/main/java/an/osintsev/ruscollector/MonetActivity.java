/*
 * Shows the coins of one catalog subsection read from a SQLite database, filtered and sorted by
 * saved preferences, and lets the user change each coin's owned count, comment and own price, or
 * export the visible rows to an .xls document. onCreate reads settings and intent extras, then
 * create_base loads rows on a worker thread into parallel lists that share one row index.
 * listRazdel holds the row indices the current ownership filter shows, and the adapter maps every
 * list position through it. Editor screens are started with the row index as request code, so
 * onActivityResult can patch the matching list entry and then start a task that writes it back.
 * Each database access opens its own connection and ends with CloseDB.
 */
package an.osintsev.ruscollector;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class MonetActivity extends AppCompatActivity {
    /**
     * Set by fillTilt on the worker thread and shown as the title in onPostExecute. Being static,
     * it is shared by every instance of this screen.
     */
    public static String nametilt;
    /**
     * Read from the launching intent, with -1 when the extra is absent. id_subgeneral selects rows
     * in both queries; id_general is only passed on to the detail screen.
     */
    public static int id_subgeneral, id_general;
    /**
     * Static and replaced by each database method, then set back to null by CloseDB, so no
     * connection outlives a single read or write.
     */
    private static SQLiteDatabase database;
    private static ExternalDbOpenHelper dbOpenHelper;
    private static final String DB_NAME="ruscollector.db";
    private static final String APP_PREFERENCES_EXCELCOUNT = "excelcount";
    private static final String APP_PREFERENCES_EXCELDVOR = "exceldvor";
    private static final String APP_PREFERENCES_EXCELYEAR = "excelyear";
    private static final String APP_PREFERENCES_EXCELCOMENT = "excelcoment";
    private static final String APP_PREFERENCES = "mysettings";
    private static final String APP_PREFERENCES_TYPEMOZG = "typemozg";
    /**
     * The named private preference file. sp below is the default preference file, which holds the
     * list and filter settings.
     */
    private SharedPreferences mSettings;
    private ListView gridview;
    private myAdapter mAdapter;
    /**
     * namelist through nquality are parallel: entry i of each comes from cursor row i of
     * fillData's query, and each row adds one entry to every list.
     */
    private ArrayList<String> namelist;
    private ArrayList<String> dvor;
    private ArrayList<String> price;
    /**
     * Row indices into the parallel lists that pass the ownership filter, in query order.
     * getCountRazdel rebuilds it.
     */
    private ArrayList<Integer> listRazdel = new ArrayList<>();
    private ArrayList<String> year;
    private ArrayList<String> s_comment;
    private ArrayList<String> s_myprice;
    private ArrayList<String> s_pic_revers;
    private ArrayList<Integer> idlist;
    private ArrayList<Integer> raritet;
    private ArrayList<Integer> nnmonet;
    private ArrayList<Integer> nquality;
    /**
     * Ownership filter: 0 shows all rows, 1 shows count 0, 2 shows count above 0, 3 shows count
     * above 1. Any other value leaves listRazdel empty.
     */
    int TypeSelectMoney;
    /**
     * Index into NameSort. A value outside 0..5 throws inside fillData's try, so the error is
     * shown as a toast and no rows are read.
     */
    int TypeSortMoney;
    /**
     * One flag per nominal. A false entry excludes that nominal from the query.
     */
    final boolean[] mBool=new boolean[15];
    /**
     * Same order and length as mBool. Index i of one pairs with index i of the other, and fillData
     * loops over all 15 entries.
     */
    String[] nValueInt = {"100","200","300","500","1000","2500","5000","10000","15000","20000","50000","100000","1000000","2500000","5000000"};
    int animL1=0;
    int animL2=0;
    int animR1=0;
    int animR2=0;
    float x;
    float y;
    boolean showdollar=true;
    boolean showprice=true;
    int speed=0;
    boolean mozg=false;
    boolean b_dvor = true;
    boolean b_quality = true;
    boolean b_error = true;
    boolean b_rar = true;
    boolean b_comment = true;
    boolean b_priceedite = true;
    boolean b_typelist = true;
    private SharedPreferences sp;
    /**
     * ORDER BY clauses, chosen by TypeSortMoney. Each ends in further keys so that rows tied on
     * the first key still have a fixed order.
     */
    final String[] NameSort = {"nominal ASC, year ASC, _id ASC","year ASC, _id ASC, nominal ASC", "year DESC,_id DESC, nominal ASC", "name ASC,nominal ASC,year ASC", "value DESC,nominal ASC, year ASC, name ASC","price ASC, nominal ASC, year ASC, name ASC"};
    /**
     * Chooses which ExternalDbOpenHelper constructor is used. 0 selects the two-argument form, and
     * every other value, including the default -1, selects the three-argument form.
     */
    private int path = -1;
    /** An editor's result that came back before the lists were read, as after a turn of the screen. */
    private Runnable pendingResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All settings are read here on the UI thread before the loader starts, because fillData
        // reads them on the worker thread.
        super.onCreate(savedInstanceState);
        final ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.monet);
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        id_subgeneral = getIntent().getIntExtra("an.osintsev.ruscollector.id_subgeneral",-1);
        id_general = getIntent().getIntExtra("an.osintsev.ruscollector.id_general",-1);
        // Picks the row layout. When it is false, the & on the lines below forces showdollar and
        // b_priceedite to false as well.
        b_typelist = sp.getBoolean(getString(R.string.APP_PREFERENCES_TYPELIST), true);
        // Stored as a string (monet_show writes it with putString), so it is parsed here. Text
        // that is not a number would throw NumberFormatException in onCreate.
        TypeSelectMoney = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY),"0"));
        TypeSortMoney = Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESORTMONEY),"0"));
        showdollar = sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWDOLLAR), true) & b_typelist;
        showprice = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICE), true);
        b_dvor = sp.getBoolean(getString(R.string.APP_PREFERENCES_DVOR),true);
        b_error = sp.getBoolean(getString(R.string.APP_PREFERENCES_ERROR),true);
        b_rar = sp.getBoolean(getString(R.string.APP_PREFERENCES_RAR),true);
        b_comment = sp.getBoolean(getString(R.string.APP_PREFERENCES_COMMENT),true);
        b_priceedite  = sp.getBoolean(getString(R.string.APP_PREFERENCES_PRICEEDITE),false) & b_typelist;
        // Always false here, whatever the preferences hold.
        b_quality=false;
        // The order of these flags must match nValueInt, because fillData pairs them by index.
        mBool[0]=sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_1),true);
        mBool[1]=sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_2),true);
        mBool[2]=sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_3),true);
        mBool[3]=sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_5),true);
        mBool[4]=sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_10),true);
        mBool[5]=sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_25),true);
        mBool[6]=sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_50),true);
        mBool[7]=sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_100),true);
        mBool[8]=sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_150),true);
        mBool[9]=sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_200),true);
        mBool[10]=sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_500),true);
        mBool[11]=sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_1000),true);
        mBool[12]=sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_10000),true);
        mBool[13]=sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_25000),true);
        mBool[14]=sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_50000),true);

        // The lists stay null until this task finishes, which is why onActivityResult checks
        // nnmonet before using them.
        new create_base().execute();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.monet, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // There is no return here, but none of the later ids can match the home id, so the later
        // checks do nothing.
        if (id == android.R.id.home){
            finish();
        }
        if (id == R.id.mexcel) {
            // Asks the system picker for a target document. The workbook itself is built in
            // onActivityResult when the picker returns.
            Intent spCreateDocument = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            spCreateDocument.addCategory(Intent.CATEGORY_OPENABLE);
            spCreateDocument.setType("application/x-excel");
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH counts from 0, hence the +1. For example, day 5 with month index 2
            // gives "5_3_" followed by the year and ".xls".
            String nmonth = Integer.toString(cal.get(Calendar.MONTH)+1);
            String fileName = cal.get(Calendar.DAY_OF_MONTH) + "_" + nmonth + "_" + cal.get(Calendar.YEAR) + ".xls";
            spCreateDocument.putExtra(Intent.EXTRA_TITLE, fileName);
            startActivityForResult(spCreateDocument, MyCode.SaveFile_REQUEST_CODE);
        }
        if (id == R.id.mcount) {
            monet_show();
        }
        // Returns true for every item, handled or not.
        return true;
    }
    /**
     * Radio choices change TypeSelectMoney at once. Only the positive button saves the choice and
     * refilters the list already in memory, with no new query.
     */
    private void monet_show(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Наличие монет");
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(getString(R.string.APP_PREFERENCES_TYPESELECTMONEY),Integer.toString(TypeSelectMoney));
                // commit writes synchronously, so the choice is stored before the list is
                // refiltered.
                editor.commit();
                // mAdapter is null until loading finishes. In that case onPostExecute applies the
                // new filter when it builds the list.
                if (mAdapter!=null) {
                    getCountRazdel();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        builder.setSingleChoiceItems(getResources().getStringArray(R.array.monet_style), TypeSelectMoney, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                TypeSelectMoney = whichButton;
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Loads rows and the title off the UI thread, then builds the list on the UI thread.
     */
    private class create_base extends AsyncTask<Void,Void,Void> {
        ProgressDialog WaitingDialog;
        @Override
        protected void onPreExecute() {
            // An indeterminate progress dialog that stays up until onPostExecute dismisses it.
            WaitingDialog = ProgressDialog.show(MonetActivity.this, getResources().getString(R.string.mycollectionhead), getResources().getString(R.string.createbody),true);

        }
        @Override
        protected void onPostExecute(Void result) {
            // listRazdel must be filled before the adapter is attached, because getCount returns
            // its size.
            getCountRazdel();
            gridview = (ListView) findViewById(R.id.gvMonet);
            mAdapter = new myAdapter(MonetActivity.this);
            gridview.setAdapter(mAdapter);
            // Replays an editor result that arrived before the lists existed. It runs after
            // mAdapter is set, so the update task it starts can refresh the view.
            if (pendingResult != null) { pendingResult.run(); pendingResult = null; }

            //для заголовка
            setTitle(nametilt);

            if (WaitingDialog!=null && WaitingDialog.isShowing()) {WaitingDialog.dismiss();}
        }
        @Override
        protected Void doInBackground(Void... unused) {
            // Each of these opens and closes its own connection. nametilt is therefore set before
            // onPostExecute reads it.
            fillData();
            fillTilt();
            return null;
        }

    }
    /**
     * Builds one SQL query from the filter settings and fills every parallel list from its rows.
     */
    private void fillData(){
        try {
            // New lists on every call, so a reload never appends to earlier rows.
            namelist = new ArrayList<String>();
            dvor = new ArrayList<String>();
            year = new ArrayList<String>();
            price = new ArrayList<String>();
            idlist = new ArrayList<Integer>();
            raritet = new ArrayList<Integer>();
            nnmonet = new ArrayList<Integer>();
            nquality = new ArrayList<Integer>();
            s_comment = new ArrayList<String>();
            s_myprice = new ArrayList<String>();
            s_pic_revers = new ArrayList<String>();
            if (path==0){
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            }else dbOpenHelper = new ExternalDbOpenHelper (this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();

            // Each disabled setting adds one more AND condition. An enabled one adds an empty
            // string.
            String m_dvor = (b_dvor)?"":" and show=0 ";
            // Error coins are dropped unless their count is above 0, so owned ones still show.
            String m_error = (b_error)?"":" and (error=0 or value>0)";
            // Rows with raritet 2 are removed.
            String m_rar = (b_rar)?"":" and raritet!=2 ";
            //составляем выборку по номиналу
            String m_nom="";
            // Example: with mBool[1] false and the rest true, m_nom becomes " and nominal!=200 ".
            for (int i = 0; i < 15; i++) {
                if (!mBool[i])  m_nom=m_nom+" and nominal!="+nValueInt[i]+" ";
            }
            // Only ints and fixed strings are concatenated here. The ORDER BY text comes from
            // NameSort.
            String sql = "select _id,name,raritet,price,year,value,dvor,quality,coment,myprice,pic_revers from monets where " +
                    "id_subgeneral=" + id_subgeneral+m_dvor+m_error+m_rar+m_nom+" ORDER BY " + NameSort[TypeSortMoney];

            Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int id1 = cursor.getInt(cursor.getColumnIndex("_id"));
            int kol = cursor.getInt(cursor.getColumnIndex("value"));
            nnmonet.add(kol);
            idlist.add(id1);
            raritet.add(cursor.getInt(cursor.getColumnIndex("raritet")));
            namelist.add(cursor.getString(cursor.getColumnIndex("name")));
            // With b_dvor off, the mint is stored as an empty string, so it is blank both in the
            // list and in the export.
            if (!b_dvor) dvor.add("");else dvor.add(cursor.getString(cursor.getColumnIndex("dvor")));
            price.add(cursor.getString(cursor.getColumnIndex("price")));
            year.add(cursor.getString(cursor.getColumnIndex("year")));
            nquality.add(cursor.getInt(cursor.getColumnIndex("quality")));
            s_comment.add(cursor.getString(cursor.getColumnIndex("coment")));
            s_myprice.add(cursor.getString(cursor.getColumnIndex("myprice")));
            s_pic_revers.add(cursor.getString(cursor.getColumnIndex("pic_revers")));
        }
        cursor.close();
        } catch (final Throwable error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MonetActivity.this, getString(R.string.errordb)+error.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            // Runs on success and on failure, so the connection is closed either way.
            CloseDB();
        }
    }
    /**
     * Reads the subsection name for the title. When several rows match, the last one wins. When
     * none match, nametilt keeps whatever it held before.
     */
    private void fillTilt(){
        try {
            if (path==0){
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            }else dbOpenHelper = new ExternalDbOpenHelper (this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();
            String sql = "select name from subgeneral where _id=" + id_subgeneral;
            Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            nametilt   = cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();
        } catch (final Throwable error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MonetActivity.this, getString(R.string.errordb)+error.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            CloseDB();
        }
    }
    /**
     * position here is a row index, not an adapter position. An empty catalog price yields an empty string.
     * Otherwise a non-empty user price takes precedence over the catalog price.
     */
    private String GetPrice(String p, int position){
        // Example: catalog "100" with own price "" gives "100"; with own price "150" it gives
        // "150".
        if (p.equals("")) {
            return "";
        }
        return s_myprice.get(position).equals("")? p: s_myprice.get(position);
    }
    /**
     * Decodes the asset named after the row's pic_revers value plus ".gif". On any failure it
     * shows a toast and returns null, which clears the image.
     */
    private Drawable GetImageDrawable(int position) {
        Drawable d = null;
        try {
            AssetManager assetManager = getAssets();
            // Runs on the UI thread from getView, and the file is decoded again on every bind.
            InputStream istr = assetManager.open(s_pic_revers.get(position)+ ".gif");
            d = Drawable.createFromStream(istr, null);
            istr.close();
        } catch (final Throwable error) {
            Toast.makeText(MonetActivity.this, "Ошибка при загрузке изображения: " + error.toString(), Toast.LENGTH_LONG).show();
        }
        return d;
    }
    /**
     * Called from updatemonet_base on the worker thread to store one row's count.
     */
    private void SetCountMonet(int id, int count)  {
        try {
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            } else dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();
            // Both values are ints, so the statement contains only digits besides the fixed text.
            String sql = "update monets set value=" + Integer.toString(count) + " WHERE _id=" + Integer.toString(id);
            try {
                // setTransactionSuccessful is reached only if execSQL did not throw.
                // endTransaction then commits; otherwise it rolls the change back.
                database.beginTransaction();
                database.execSQL(sql);
                database.setTransactionSuccessful();

            } catch (SQLException e) {
                // The inner catch handles SQL errors so that endTransaction still runs. The outer
                // catch covers failures while opening the database.
                runOnUiThread(() -> Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show());
            } finally {
                database.endTransaction();
            }
        } catch (final Throwable error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MonetActivity.this, getString(R.string.errordb)+error.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            CloseDB();
        }
    }
    private void SetCommentMonet(int id, String st) {
        try {
            if (path == 0) {
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            } else dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();
            // The comment text is a bound argument, so quotes or other SQL characters in it need
            // no escaping.
            String sql = "update monets set coment=?" + " WHERE _id=" + Integer.toString(id);
            try {
                database.beginTransaction();
                database.execSQL(sql, new Object[]{st});
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                runOnUiThread(() -> Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show());
            } finally {
                database.endTransaction();
            }
        } catch (final Throwable error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MonetActivity.this, getString(R.string.errordb)+error.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            CloseDB();
        }

    }
    /**
     * Same steps as SetCommentMonet, but writes the myprice column.
     */
    private void SetMypriceMonet(int id, String st) {
        try {
            if (path==0){
                dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
            }else dbOpenHelper = new ExternalDbOpenHelper (this, DB_NAME, 0);
            database = dbOpenHelper.openDataBase();
            String sql = "update monets set myprice=?" + " WHERE _id=" + Integer.toString(id);
            try {
                database.beginTransaction();
                database.execSQL(sql, new Object[]{st});
                database.setTransactionSuccessful();

            } catch (SQLException e) {
                runOnUiThread(() -> Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show());
            } finally {
                database.endTransaction();
            }
        } catch (final Throwable error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MonetActivity.this, getString(R.string.errordb)+error.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            CloseDB();
        }
    }
    /**
     * Example: with nnmonet [0,2,1], filter 0 gives [0,1,2], 1 gives [0], 2 gives [1,2] and 3
     * gives [1].
     */
    private void getCountRazdel() {
        // Cleared first so that repeated calls do not add duplicate indices.
        listRazdel.clear();
        switch (TypeSelectMoney) {
            case 0:
                for (int i = 0; i < nnmonet.size(); i++) {
                    listRazdel.add(i);
                }
                break;
            case 1:
                for (int i = 0; i < nnmonet.size(); i++) {
                    if (nnmonet.get(i)==0) {
                        listRazdel.add(i);
                    }
                }
                break;
            case 2:
                for (int i = 0; i < nnmonet.size(); i++) {
                    if (nnmonet.get(i)>0) {
                        listRazdel.add(i);
                    }
                }
                break;
            case 3:
                for (int i = 0; i < nnmonet.size(); i++) {
                    if (nnmonet.get(i)>1) {
                        listRazdel.add(i);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Before loading finishes the lists are null. The call is wrapped so that onPostExecute
        // can replay it once with the same arguments.
        if (nnmonet == null) {
            pendingResult = () -> onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode== RESULT_OK){
            int kol=data.getIntExtra("an.osintsev.ruscollector.kol.monet",-1);
            // The export request also returns RESULT_OK, but its result carries no count
            // extra, so kol stays -1 and this branch skips it.
            if (kol!=-1) {
                // The list in memory is updated first. The task then writes it to the database and
                // refilters, because a new count can move the row in or out of the filter.
                nnmonet.set(requestCode, kol);
                new updatemonet_base().execute(requestCode);
            }
        }
        // A result code of 13 comes with the comment extra from the comment editor.
        if (resultCode==13) {
            String st=data.getStringExtra("an.osintsev.ruscollector.comment");
            s_comment.set(requestCode,st);
            new updatecomment_base().execute(requestCode);
        }
        // A result code of 15 comes with the edited price extra from the price editor.
        if (resultCode==15){
            String st=data.getStringExtra("an.osintsev.ruscollector.edite");
            s_myprice.set(requestCode, st);
            new updateprice_base().execute(requestCode);
        }

        // Export path: a workbook is written to a File obtained from the chosen Uri, then its
        // bytes are copied into that document.
        if (requestCode == MyCode.SaveFile_REQUEST_CODE && resultCode == RESULT_OK) {
            File currentFile;
            if (data != null) {
                    try {

                        //получаем временный файл из полученного пути
                        currentFile = FileUtil.from(this,data.getData());
                        WritableWorkbook workbook = Workbook.createWorkbook(currentFile);
                        WritableSheet workSheet = workbook.createSheet("Page1", 0);
                        // Label is a kind of Cell, so adding labels creates the cells
                        int c = 0;
                        // Row 0 holds five header cells: name, mint, year, count and comment.
                        Label label0 = new Label(c, 0, "Название");
                        try {
                            workSheet.addCell(label0);
                            c++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        Label label1 = new Label(c, 0, "Монетный двор");
                        try {
                            workSheet.addCell(label1);
                            c++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        Label label2 = new Label(c, 0, "Год");
                        try {
                            workSheet.addCell(label2);
                            c++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        Label label3 = new Label(c, 0, "Кол-во");
                        try {
                            workSheet.addCell(label3);
                            c++;
                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        Label label4 = new Label(c, 0, "Комментарий");
                        try {
                            workSheet.addCell(label4);
                        } catch (RowsExceededException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                        // Data rows start at row 1 and follow listRazdel, so only filtered rows
                        // are exported, in list order. Example: listRazdel [1,2] writes row index
                        // 1 to sheet row 1 and row index 2 to sheet row 2.
                        for (int i = 0; i < listRazdel.size(); i++) {
                            c = 0;
                            Label label6 = new Label(c, i + 1, namelist.get(listRazdel.get(i)).toString());
                            try {
                                workSheet.addCell(label6);
                                c++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            // A null mint or comment becomes an empty cell text.
                            String s = (dvor.get(listRazdel.get(i)) != null) ? dvor.get(listRazdel.get(i)).toString() : "";
                            Label label7 = new Label(c, i + 1, s);
                            try {
                                workSheet.addCell(label7);
                                c++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            Label label8 = new Label(c, i + 1, year.get(listRazdel.get(i)).toString());
                            try {
                                workSheet.addCell(label8);
                                c++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            Label label9 = new Label(c, i + 1, nnmonet.get(listRazdel.get(i)).toString());
                            try {
                                workSheet.addCell(label9);
                                c++;
                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                            String c_coment = "";
                            if (s_comment.get(listRazdel.get(i)) != null)
                                c_coment = s_comment.get(listRazdel.get(i)).toString();
                            Label label10 = new Label(c, i + 1, c_coment);
                            try {
                                workSheet.addCell(label10);
                            } catch (RowsExceededException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (WriteException e) {
                                Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            }
                        }
                        // write produces the file contents. close can still throw WriteException,
                        // which is caught here.
                        workbook.write();
                        try {
                            workbook.close();
                        } catch (WriteException e) {
                            Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        return;
                    }
                // copy the temporary file into the chosen document
                OutputStream out = null;
                FileInputStream in = null;
                try {
                    out = getContentResolver().openOutputStream(data.getData());
                    in = new FileInputStream(currentFile);
                    // Copies in 1 KB chunks. read returns -1 at end of file, and len limits the
                    // last write to the bytes actually read.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    Toast.makeText(this, getResources().getString(R.string.msg_excelsave), Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    Toast.makeText(this, "Error: " + e.toString(), Toast.LENGTH_LONG).show();
                } finally {
                    // Errors while closing the streams are ignored once the copy has finished or
                    // failed.
                    try {
                        if (out != null) out.close();
                        if (in != null) in.close();
                    } catch (IOException e) {
                    }
                }
            }




        }
    }
    /**
     * Writes one row's count, then refilters on the UI thread because the filter depends on
     * counts. Example: with filter 1, a count changed from 0 to 1 drops the row from the list.
     */
    private class updatemonet_base extends AsyncTask<Integer,Void,Void> {
        @Override
        protected void onPostExecute(Void result) {
            if (mAdapter!=null) {
                getCountRazdel();
                mAdapter.notifyDataSetChanged();
            }
        }
        @Override
        protected Void doInBackground(Integer... nnn) {
                SetCountMonet(idlist.get(nnn[0]),nnmonet.get(nnn[0]));
            return null;
        }

    }
    /**
     * Comments do not affect the filter, so after the write the list is only redrawn.
     */
    private class updatecomment_base extends AsyncTask<Integer,Void,Void> {
        @Override
        protected void onPostExecute(Void result) {
            if (mAdapter!=null) {
                mAdapter.notifyDataSetChanged();
            }

        }
        @Override
        protected Void doInBackground(Integer... nnn) {
            SetCommentMonet(idlist.get(nnn[0]),s_comment.get(nnn[0]));
            return null;
        }

    }
    /**
     * Own price does not affect the filter either, so only a redraw follows.
     */
    private class updateprice_base extends AsyncTask<Integer,Void,Void> {
        @Override
        protected void onPostExecute(Void result) {
            if (mAdapter!=null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        @Override
        protected Void doInBackground(Integer... nnn) {
            SetMypriceMonet(idlist.get(nnn[0]),s_myprice.get(nnn[0]));
            return null;
        }

    }

    /**
     * Caches the child views of one row view so that recycled rows skip findViewById.
     */
    static class ViewHolderMonet {
        TextView nmonet;
        TextView nmon;
        TextView myear;
        TextView mdvor;
        TextView pri;
        ImageView image;
        ImageView imageByi;
        ImageView icomment;
        ImageView ipen;
    }

    /**
     * Lists the rows in listRazdel. getItem and getItemId both return the list position.
     */
    public class myAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listRazdel.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolderMonet holder;
            // The layout is chosen once per new view. Recycled views keep the layout they were
            // created with.
            if (view == null) {
                if(b_typelist) {
                    view = mLayoutInflater.inflate(R.layout.item_monet, null);
                }else{
                    view = mLayoutInflater.inflate(R.layout.item_monet2, null);
                }
                holder = new ViewHolderMonet();
                holder.ipen = (ImageView) view.findViewById(R.id.iconPensil);
                holder.image = (ImageView) view.findViewById(R.id.iconmonet);
                holder.imageByi = (ImageView) view.findViewById(R.id.iconbuy);
                holder.icomment = (ImageView) view.findViewById(R.id.comment);
                holder.nmonet = (TextView) view.findViewById(R.id.namemonet);
                holder.nmon = (TextView) view.findViewById(R.id.nmonet);
                holder.myear = (TextView) view.findViewById(R.id.myear);
                holder.mdvor = (TextView) view.findViewById(R.id.namedvor);
                holder.pri = (TextView) view.findViewById(R.id.price);
                view.setTag(holder);
            } else {
                holder = (ViewHolderMonet) view.getTag();
            }
// The pencil appears only for rows whose raritet is not 2, and only when price editing is on.
if((raritet.get(listRazdel.get(position)) !=2) && (b_priceedite))holder.ipen.setVisibility(View.VISIBLE); else holder.ipen.setVisibility(View.GONE);
// Listeners are set again on every bind because recycled views are reused for other positions.
holder.ipen.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        String b_p = (price.get(listRazdel.get(position)).toString()!=null)?price.get(listRazdel.get(position)).toString():"";
        // The editor opens with the own price when one is set, and with the catalog price
        // otherwise.
        String b_p2 = (!s_myprice.get(listRazdel.get(position)).equals(""))?s_myprice.get(listRazdel.get(position)).toString():b_p;
        Intent intent = new Intent(MonetActivity.this, EditePrice.class);
        intent.putExtra("an.osintsev.ruscollector.edite", b_p2);
        intent.putExtra("an.osintsev.ruscollector.name_monet", namelist.get(listRazdel.get(position)).toString()+" "+year.get(listRazdel.get(position)).toString()+"г.");
        // The row index is the request code, so onActivityResult can patch the right list entry.
        int request_code=listRazdel.get(position);
        startActivityForResult(intent, request_code);
    }
});
            if(showdollar)holder.imageByi.setVisibility(View.VISIBLE); else holder.imageByi.setVisibility(View.INVISIBLE);

            // A filled notepad icon marks a non-empty comment. Null or empty shows the blank icon.
            if (s_comment.get(listRazdel.get(position))!=null){
                String act = s_comment.get(listRazdel.get(position)).toString();
                if (!act.equals("")) {
                    holder.icomment.setImageResource(R.drawable.notepad);
                }else holder.icomment.setImageResource(R.drawable.notepad_wb);
            }else holder.icomment.setImageResource(R.drawable.notepad_wb);
            // A tap listener is set only while comments are shown.
            if (b_comment){
                holder.icomment.setVisibility(View.VISIBLE);
                holder.icomment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String c_comment = (s_comment.get(listRazdel.get(position))!=null)? s_comment.get(listRazdel.get(position)).toString():"";
                        Intent intent = new Intent(MonetActivity.this, AddCommentActivity.class);
                        intent.putExtra("an.osintsev.ruscollector.comment", c_comment);
                        intent.putExtra("an.osintsev.ruscollector.name_monet", namelist.get(listRazdel.get(position)).toString()+" "+year.get(listRazdel.get(position)).toString()+"г.");
                        int request_code=listRazdel.get(position);
                        startActivityForResult(intent, request_code);

                    }
                });
            } else{
                holder.icomment.setVisibility(View.INVISIBLE);
            }

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The language string picks the detail screen. Only the first one receives
                    // id_general.
                    if (getResources().getString(R.string.lang).equals("name_ru")) {
                        Intent intent = new Intent(MonetActivity.this, FullMonetActivity.class);
                        intent.putExtra("an.osintsev.ruscollector.id_monet", idlist.get(listRazdel.get(position)));
                        intent.putExtra("an.osintsev.ruscollector.id_general", id_general);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MonetActivity.this, OldFullMonetActivity.class);
                        intent.putExtra("an.osintsev.ruscollector.id_monet", idlist.get(listRazdel.get(position)));
                        startActivity(intent);
                    }

                }
            });
            // Tapping the count opens the count editor with the current value. Its result returns
            // as RESULT_OK with a count extra.
            holder.nmon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MonetActivity.this, AddMonetActivity.class);
                    intent.putExtra("an.osintsev.ruscollector.kol_monet", nnmonet.get(listRazdel.get(position)));
                    intent.putExtra("an.osintsev.ruscollector.name_monet", namelist.get(listRazdel.get(position)).toString()+" "+year.get(listRazdel.get(position)).toString()+"г.");
                    int request_code=listRazdel.get(position);
                    startActivityForResult(intent, request_code);
                }
            });
            holder.image.setImageDrawable(GetImageDrawable(listRazdel.get(position)));
            holder.nmonet.setText(namelist.get(listRazdel.get(position)).toString());
            holder.myear.setText(year.get(listRazdel.get(position)).toString());
            if(dvor.get(listRazdel.get(position))!=null)holder.mdvor.setText(dvor.get(listRazdel.get(position)).toString()); else holder.mdvor.setText("");
            holder.nmon.setText(nnmonet.get(listRazdel.get(position)).toString());
            // The three checks cover every count: above 1, below 1, or exactly 1. Each bind
            // therefore sets a background.
            if (nnmonet.get(listRazdel.get(position))>1){
                holder.nmon.setBackgroundResource(R.drawable.buttonedit1);
            }
            if (nnmonet.get(listRazdel.get(position))<1){
                holder.nmon.setBackgroundResource(R.drawable.buttonedit2);
            }
            if (nnmonet.get(listRazdel.get(position))==1){
                holder.nmon.setBackgroundResource(R.drawable.buttonedit0);
            }

            // The link is built from the name, year and mint text as shown in this row at the time
            // of the tap.
            holder.imageByi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                            getResources().getString(R.string.buyhttp) +
                                    holder.nmonet.getText().toString()+" "+
                                    holder.myear.getText().toString()+" "+
                                    holder.mdvor.getText().toString() +
                                    "&partner=PARTNER_ID"));
                    startActivity(browserIntent);
                }
            });
            // Rows with raritet 2 show a label instead of a price. Quality 8 selects the copy
            // label and any other quality the rarity label. Every other raritet shows GetPrice's
            // result.
            switch (raritet.get(listRazdel.get(position))) {
                case 2:
                    if (nquality.get(listRazdel.get(position))==8){
                        holder.image.setBackgroundResource(R.drawable.image3);
                        holder.pri.setText("цена: копия");
                        holder.pri.setTextColor(getResources().getColor(R.color.Black));
                    }else {
                        holder.image.setBackgroundResource(R.drawable.image3);
                        holder.pri.setText("цена: раритет");
                        holder.pri.setTextColor(getResources().getColor(R.color.raritet2));}
                    break;
                case 1:
                    holder.image.setBackgroundResource(R.drawable.image2);
                    holder.pri.setText("цена: "+GetPrice(price.get(listRazdel.get(position)).toString(), listRazdel.get(position)));
                    holder.pri.setTextColor(getResources().getColor(R.color.Black));
                    break;
                default:
                    holder.image.setBackgroundResource(R.drawable.image1);
                    holder.pri.setText("цена: "+GetPrice(price.get(listRazdel.get(position)).toString(), listRazdel.get(position)));
                    holder.pri.setTextColor(getResources().getColor(R.color.Black));
                    break;
            }
            // Hidden with INVISIBLE, so the price field keeps its space in the row.
            if(showprice)holder.pri.setVisibility(View.VISIBLE); else holder.pri.setVisibility(View.INVISIBLE);

            return view;
        }
    }
    /**
     * Sets both fields to null after closing, so a second call does nothing and the next access
     * creates a new helper.
     */
    public void CloseDB(){
        if (database!=null) {
            database.close();
            database=null;
        }
        if (dbOpenHelper!=null) {
            dbOpenHelper.close();
            dbOpenHelper=null;
        }
    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

}
