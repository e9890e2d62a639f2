/*
 * Shows a grid of the subsections that belong to one section, using counts read from a SQLite
 * database. onCreate reads filter flags from two preference stores. The fill methods then build
 * parallel lists indexed by grid position: ids, names, check flags, and total and matching coin
 * counts. myAdapter reads those lists to draw each cell. Every fill method opens the database
 * through a new helper kept in the static database and dbOpenHelper fields, and closes both in
 * finally through CloseDB. Tapping a cell opens MonetActivity, and an OK result recounts the coins
 * and redraws the grid.
 */
package an.osintsev.ruscollector;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.util.ArrayList;

public class Colection extends AppCompatActivity {
	boolean mozg = false;
	private static final String APP_PREFERENCES = "mysettings";
	private static final String APP_PREFERENCES_TYPEMOZG = "typemozg";
	private SharedPreferences mSettings;
    SharedPreferences sp;
	/**
	 * When b_dvor, b_error or b_rar is false, a matching SQL filter is added to both coin counts.
	 * When b_check is true, hidden subsections are listed too and each cell shows its checkbox.
	 */
	boolean testing = true, b_dvor = true, b_error = true, b_rar = true, b_donate = true, b_check = false;
	public static String nametilt;
    private GridView gridview;
	/**
	 * One flag per nominal, matched by index to nValueInt; a false entry excludes that nominal
	 * from both counts.
	 */
	final boolean[] mBool = new boolean[15];
	private myAdapter mAdapter;
	float dpi=1;
	private static SQLiteDatabase database;
	private static ExternalDbOpenHelper dbOpenHelper;
	private static final String DB_NAME = "ruscollector.db";
	private static final String NAME = "name";
	private static final String ID = "_id";
	/**
	 * idlist, checklist and namelist are parallel: the same index is the same grid position and
	 * subsection row.
	 */
	private ArrayList<Integer> idlist,checklist;
    /**
     * Taken from the launching intent; it is -1 when the extra is absent.
     */
    public static int id_general;
    private ArrayList<String> namelist;
	/**
	 * Each list gets one entry per idlist entry, in idlist order, so getView can read them by
	 * position.
	 */
	private ArrayList<Integer> allmonet, countmonet;
	/**
	 * Compared against the nominal column; must keep the same length and order as mBool (15).
	 */
	String nValueInt[] = {"100", "200", "300", "500", "1000", "2500", "5000", "10000", "15000", "20000", "50000", "100000", "1000000", "2500000", "5000000"};
	/**
	 * A value of 0 selects the two-argument helper constructor; any other value, including the
	 * default -1, selects the three-argument one.
	 */
	private int path = -1;
			
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
	ActionBar actionBar = getSupportActionBar();
	actionBar.setHomeButtonEnabled(true);
	actionBar.setDisplayHomeAsUpEnabled(true);
    setContentView(R.layout.colection);
    
	mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
	sp = PreferenceManager.getDefaultSharedPreferences(this);
	mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
	path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
	
	b_dvor = sp.getBoolean(getString(R.string.APP_PREFERENCES_DVOR), true);
	b_error = sp.getBoolean(getString(R.string.APP_PREFERENCES_ERROR), true);
	b_rar = sp.getBoolean(getString(R.string.APP_PREFERENCES_RAR), true);
	b_check = sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWCHECK), false);
    
	id_general = getIntent().getIntExtra("an.osintsev.ruscollector.id_general", -1);
	// Cell and column sizes are 200/dpi and 100/dpi pixels, so a value of 2 gives 100 by 50.
	// parseFloat throws if the resource is not numeric.
	dpi = Float.parseFloat(getResources().getString(R.string.cdpi));
    
    mBool[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_1), true);
	mBool[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_2), true);
	mBool[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_3), true);
	mBool[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_5), true);
	mBool[4] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_10), true);
	mBool[5] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_25), true);
	mBool[6] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_50), true);
	mBool[7] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_100), true);
	mBool[8] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_150), true);
	mBool[9] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_200), true);
	mBool[10] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_500), true);
	mBool[11] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_1000), true);
	mBool[12] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_10000), true);
	mBool[13] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_25000), true);
	mBool[14] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_50000), true);
	
	// fillData must run before the two count methods, because they loop over the idlist it builds.
	fillData(); //заполнение идшников подразделов и наименований
	fillTilt(); //заполнение наименования заголовка
	fillallmonet(); //заполнение массива общего кол-ва в подразделе
	fillcountmonet(); //заполнение количеством монет в подразделе
	
    gridview = (GridView) findViewById(R.id.gvMain);
	
	// Runs the same fills again off the UI thread and installs the adapter once they finish.
	new create_base().execute();
}
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()){
		// The action bar up arrow acts as the back button.
		case android.R.id.home:{onBackPressed();
			return true;
		}
	default: return super.onOptionsItemSelected(item);
}
	
	}
	
/**
 * Loads assets titul/<id>.gif for a subsection id. On any failure it shows a toast and returns
 * null, which leaves the ImageView empty.
 */
private Drawable GetImageDrawable(int _id) {
			  Drawable image = null;
			  try {
				  // Читаем изображение из Assets
				  InputStream ins = getAssets().open("titul/" + Integer.toString(_id) + ".gif");
				  image = Drawable.createFromStream(ins, null);
				  ins.close();
			  } catch (Throwable t) {
				  Toast.makeText(this,  "Ошибка при вычитывании изображения: " +  t.toString(), Toast.LENGTH_LONG).show();
			  }
		return image;
}
private class create_base extends AsyncTask<Void, Void, Void> {
	ProgressDialog WaitingDialog;
     @Override
     protected void onPreExecute() {
		// Indeterminate dialog that stays up until onPostExecute dismisses it.
		WaitingDialog = ProgressDialog.show(Colection.this,getResources().getString(R.string.mycollectionhead),
                getResources().getString(R.string.createbody), true);
     }
     
     @Override
     protected void onPostExecute(Void result) {
		// The adapter is created only here, after the lists exist, because getCount and getView
		// read them directly.
		setTitle(nametilt);
		mAdapter = new myAdapter(Colection.this);
        gridview.setAdapter(mAdapter);
		adjustGridView();

        gridview.setOnItemClickListener(gridviewOnItemClickListener); 
		if (WaitingDialog != null && WaitingDialog.isShowing()) {WaitingDialog.dismiss();    
		}
     }
     
     @Override
     protected Void doInBackground(Void... params) {
        // Any database error inside these calls reaches the user through runOnUiThread, since this
        // runs on a worker thread.
        fillData(); //заполнение идшников подразделов и наименований
		fillTilt(); //заполнение наименования заголовка
		fillallmonet(); //заполнение массива общего кол-ва в подразделе
		fillcountmonet();
		return null;
     }
	 
}
/**
 * Counts, for each subsection in idlist, all coins that pass the current filters. For example,
 * with b_dvor false and mBool[3] false, subsection 7 is counted with "id_subgeneral=7 and show=0
 * and nominal!=500".
 */
private void fillallmonet() {
	allmonet = new ArrayList<Integer>();
try{
	 if (path == 0) dbOpenHelper = new ExternalDbOpenHelper(Colection.this, DB_NAME); 
	else dbOpenHelper = new ExternalDbOpenHelper(Colection.this, DB_NAME, 0);
				
	database = dbOpenHelper.openDataBase();
	
		String b_dvorik = "", b_errorik = "", b_rarik = "", b_monet = "";
		// Each fragment starts with " and ", so the fragments can be appended straight after the
		// id_subgeneral condition.
		if (!b_dvor) b_dvorik = " and show=0 ";
		if (!b_error) b_errorik = " and (error=0 or value>0) ";
		if (!b_rar) b_rarik = " and raritet!=2 ";
		for (int i = 0; i < mBool.length; i++)
			if (!mBool[i]) b_monet = b_monet + " and nominal!=" + nValueInt[i] + " ";
	int idg;
	// A count query without GROUP BY returns exactly one row, so each id adds one entry.
	for (int i = 0; i < idlist.size(); i++) {
		idg = idlist.get(i);
		String someSql = "select count(" + ID +")from monets where id_subgeneral=" + Integer.toString(idg) + b_dvorik + b_errorik + b_rarik + b_monet; 
		Cursor cursor = database.rawQuery(someSql, null);
		while (cursor.moveToNext()) 
			allmonet.add(cursor.getInt(0));
		cursor.close();
	}
	
}
catch(final Throwable error){
	runOnUiThread(new Runnable() {
		@Override
		public void run() {
			Toast.makeText(Colection.this, getString(R.string.errordb) + error.toString(), Toast.LENGTH_LONG).show();
		}
	});
}
	finally{
	// Runs on success and on failure, so the shared static connection is never left open between
	// calls.
	CloseDB();
}
}
	/**
	 * Same per-subsection count as fillallmonet with an extra value>0 condition. The grid shows
	 * this result over the total.
	 */
	private void fillcountmonet() {
		countmonet = new ArrayList<Integer>();
try{
	 if (path == 0) dbOpenHelper = new ExternalDbOpenHelper(Colection.this, DB_NAME);
		else dbOpenHelper = new ExternalDbOpenHelper(Colection.this, DB_NAME, 0);
					
	database = dbOpenHelper.openDataBase();
	
		String b_dvorik = "", b_errorik = "", b_rarik = "", b_monet = "";
		if (!b_dvor) b_dvorik = " and show=0 ";
		if (!b_error) b_errorik = " and (error=0 or value>0) ";
		if (!b_rar) b_rarik = " and raritet!=2 ";
		for (int i = 0; i < mBool.length; i++)
			if (!mBool[i]) b_monet = b_monet + " and nominal!=" + nValueInt[i] + " ";
		
		
		int idg;
	for (int i = 0; i < idlist.size(); i++) {
		idg = idlist.get(i);
		// For example, subsection 7 with all filters on becomes "... where id_subgeneral=7 and
		// value>0".
		String someSql = "select count(" + ID +")from monets where id_subgeneral=" + Integer.toString(idg) + b_dvorik + b_errorik + b_rarik + b_monet + " and value>0";
		Cursor cursor = database.rawQuery(someSql, null);
		while (cursor.moveToNext()) 
			countmonet.add(cursor.getInt(0));
		cursor.close();
	}
	
}
catch(final Throwable error){
	runOnUiThread(new Runnable() {
		@Override
		public void run() {
			Toast.makeText(Colection.this, getString(R.string.errordb) + error.toString(), Toast.LENGTH_LONG).show();
		}
	});
}
	finally{
	CloseDB();
}
}

/**
 * Loads the subsections of id_general, ordered by sort_razdel and then _id. Unless b_check is set,
 * only rows with pokaz=1 are loaded.
 */
private void fillData() {
	namelist = new ArrayList<String>();
    idlist = new ArrayList<Integer>();
	checklist = new ArrayList<Integer>();
try{
	 if (path == 0) dbOpenHelper = new ExternalDbOpenHelper(Colection.this, DB_NAME);
		else dbOpenHelper = new ExternalDbOpenHelper(Colection.this, DB_NAME, 0);
					
	database = dbOpenHelper.openDataBase();
	String b_check_string = "";
	if (!b_check) b_check_string = " and pokaz=1 ";
	// The parentheses keep the optional pokaz condition inside the same WHERE clause.
	String someSql = "select _id,name,pokaz from subgeneral where (id_general=" + Integer.toString(id_general) + b_check_string + ") ORDER BY sort_razdel,_id ASC";
	Cursor cursor = database.rawQuery(someSql, null);
	while (cursor.moveToNext()) {
		idlist.add(cursor.getInt(cursor.getColumnIndex(ID)));
		namelist.add(cursor.getString(cursor.getColumnIndex(NAME)));
		checklist.add(cursor.getInt(cursor.getColumnIndex("pokaz")));
	}
	cursor.close();
	
}
catch(final Throwable error){
	runOnUiThread(new Runnable() {
		@Override
		public void run() {
			Toast.makeText(Colection.this, getString(R.string.errordb) + error.toString(), Toast.LENGTH_LONG).show();
		}
	});
}
	finally{
	CloseDB();
}
}

/**
 * Reads the section name into the static nametilt. When several rows match, the last one wins;
 * when none match, the previous value stays.
 */
private void fillTilt() {
try{
	 if (path == 0) dbOpenHelper = new ExternalDbOpenHelper(Colection.this, DB_NAME);
		else dbOpenHelper = new ExternalDbOpenHelper(Colection.this, DB_NAME, 0);
					
	database = dbOpenHelper.openDataBase();

	String someSql = "select name from general where _id=" + Integer.toString(id_general);
	Cursor cursor = database.rawQuery(someSql, null);
	while (cursor.moveToNext()) 
		nametilt =  cursor.getString(cursor.getColumnIndex(NAME));
	cursor.close();
	
}
catch(final Throwable error){
	runOnUiThread(new Runnable() {
		@Override
		public void run() {
			Toast.makeText(Colection.this, getString(R.string.errordb) + error.toString(), Toast.LENGTH_LONG).show();
		}
	});
}
	finally{
	CloseDB();
}
}

	/**
	 * Produces one cell per namelist entry; getItem and getItemId both just return the position.
	 */
	public class myAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
	
	public myAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
    }

	@Override
	public int getCount() {
		return namelist.size();
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	
	public String getString(int position) {
		return namelist.get(position).toString();
	}

@Override
public View getView(final int position, View convertView, ViewGroup parent) {
	
    View view = convertView;
    
    // Views are recycled, so every widget state below is set on each call. The click listener is
    // also replaced each time, so it refers to the current position.
    if (view == null) {
		view = mLayoutInflater.inflate(R.layout.item_colection, null);
	}
	
	ImageView imageView = (ImageView) view.findViewById(R.id.icon);
	imageView.setImageDrawable(GetImageDrawable(idlist.get(position)));
	imageView.setMinimumWidth((int)(200/dpi));
	imageView.setMinimumHeight((int)(100/dpi));
	TextView textView = (TextView) view.findViewById(R.id.date);
	textView.setText(namelist.get(position).toString());
	final CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
	// Mirrors the pokaz value loaded by fillData.
	if (checklist.get(position) == 1) checkBox.setChecked(true);
	else checkBox.setChecked(false);
	// Writes the new pokaz value to the database and to checklist, so the box keeps its state when
	// the cell is rebound.
	checkBox.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				int cho = 0;
				if (checkBox.isChecked()) {cho = 1;}
				SetCheck(idlist.get(position), cho);
				checklist.set(position, cho);
			}
		});
	TextView countItem = (TextView) view.findViewById(R.id.nnmon);
	// Shows "matching/total", for example "3/10". Equal counts, including 0/0, get buttonedit1,
	// and anything else gets buttonedit2.
	countItem.setText(countmonet.get(position).toString() + "/" + allmonet.get(position).toString());
	if (countmonet.get(position).intValue() == allmonet.get(position).intValue()) countItem.setBackgroundResource(R.drawable.buttonedit1);
	else countItem.setBackgroundResource(R.drawable.buttonedit2);
	if (b_check) checkBox.setVisibility(View.VISIBLE); else checkBox.setVisibility(View.GONE);
	
	return view;
	}
}

/**
 * AUTO_FIT fits as many 200/dpi-wide columns as the screen allows, and STRETCH_COLUMN_WIDTH
 * spreads the leftover space among them.
 */
private void adjustGridView() {
    gridview.setNumColumns(GridView.AUTO_FIT);
	gridview.setVerticalSpacing(15);
	gridview.setHorizontalSpacing(15);
	gridview.setColumnWidth((int) (200/dpi));
    gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
}

/**
 * Passes both the tapped subsection id and the section id to MonetActivity.
 */
private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	Intent intent = new Intent(Colection.this, MonetActivity.class);
	intent.putExtra("an.osintsev.ruscollector.id_subgeneral", idlist.get(position));
	intent.putExtra("an.osintsev.ruscollector.id_general", id_general);
	// Must match the request code checked in onActivityResult.
	startActivityForResult(intent, MyCode.SHOWMONET_REQUEST_CODE);
    }
};

/**
 * doInBackground does nothing; the recount runs in onPostExecute on the UI thread. Only countmonet
 * is refreshed, and allmonet keeps its earlier values.
 */
private class update_base extends AsyncTask<Void, Void, Void> {
     @Override
     protected void onPostExecute(Void result) {
		 // mAdapter is still null if create_base has not finished yet.
		 if (mAdapter != null){
			 fillcountmonet();
            mAdapter.notifyDataSetChanged();
         }
     }
     
     @Override
     protected Void doInBackground(Void... params) {
	return null;
     }
	 
}

/**
 * Stores the checkbox state for one subsection. It runs on the UI thread, so it can show a Toast
 * directly.
 */
private void SetCheck(int id, int check){

try{
	if (path == 0) dbOpenHelper = new ExternalDbOpenHelper(Colection.this, DB_NAME); 
	else dbOpenHelper = new ExternalDbOpenHelper(Colection.this, DB_NAME, 0);
										
	database = dbOpenHelper.openDataBase();
	// Both values are ints, so the built statement contains only digits in those places.
	String someSql ="update subgeneral set pokaz="+ Integer.toString(check) +" WHERE _id=" + Integer.toString(id);
	database.execSQL(someSql);
		
}
catch(Throwable error){
	Toast.makeText(this, "database error: " + error.toString(), Toast.LENGTH_LONG).show();
}

finally{
	CloseDB();
}
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// The grid is refreshed only when MonetActivity returns RESULT_OK for this request code.
	if (requestCode == MyCode.SHOWMONET_REQUEST_CODE && resultCode == RESULT_OK){
		new update_base().execute();
	}
	
}
	
	/**
	 * Closes and nulls both static fields so the next fill opens a new connection; because of the
	 * null checks, a second call does nothing.
	 */
	public void CloseDB() {
        if(database != null){
            database.close();
            database = null;
        }
        if(dbOpenHelper != null){
            dbOpenHelper.close();
            dbOpenHelper = null;
        }
    }
}
