/*
 * Shows the full details of one coin, chosen by the id in the starting intent. A background task
 * reads that coin's row from the local SQLite catalogue into a flat list of caption/value strings.
 * It also records the picture names and the web link. Then, on the UI thread, it loads the reverse
 * and obverse pictures from assets and hands the list to a ListView adapter whose rows alternate
 * in colour. The shared fields listdata, str_avers, str_revers and adres are written in fillData,
 * so the adapter and button are set up only in onPostExecute, after the read.
 */
package an.osintsev.ruscollector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;

public class OldFullMonetActivity extends Activity {

	private myAdapter mAdapter;
	private ListView gridview;
	private Button butFull;
	private String adres="";
    private SQLiteDatabase database;
    private ExternalDbOpenHelper dbOpenHelper;
    private ArrayList<String> listdata;
    private static final String DB_NAME = "ruscollector.db";
	private static final String http="http://www.coin-catalog.example/ruscollector/";
	public static int id_monet;
	ImageView imageavers,imagerevers;
	SharedPreferences sp;
	 private SharedPreferences mSettings;
	boolean b_dvor=true;
	 String str_revers="",str_avers="";
	 private int path = -1;
	 private String APP_PREFERENCES = "mysettings";
	 
	public static String nametilt;	
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.oldfullinfo);
		 // Falls back to -1 when the extra is absent, and the query then asks for _id=-1.
		 id_monet=getIntent().getIntExtra("an.osintsev.ruscollector.id_monet",-1);
	     mSettings = getSharedPreferences(APP_PREFERENCES,MODE_PRIVATE);
		 // Chooses which ExternalDbOpenHelper constructor fillData uses: 0 picks the two-argument
		 // one, and any other value, including the -1 default, picks the three-argument one.
		 path=mSettings.getInt(this.getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
		 sp = PreferenceManager.getDefaultSharedPreferences(this);
		 // Decides whether the mint row is listed; it is on unless the preference is set to false.
		 b_dvor=sp.getBoolean(getString(R.string.APP_PREFERENCES_DVOR),true);
		 butFull =(Button)findViewById(R.id.butfull); 
		 gridview = (ListView) findViewById(R.id.GridMonet);
		 imageavers =(ImageView)findViewById(R.id.iconavers);
		 imagerevers =(ImageView)findViewById(R.id.iconrevers);
		 // Keeps the database read off the UI thread; views are filled in
		 // create_base.onPostExecute.
		 new create_base().execute();	
	}
	
    /**
     * Loads the coin's fields into listdata as caption/value pairs.
     */
 
private void fillData() {
    if(path==0) dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
	else dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME,0);
    database = dbOpenHelper.openDataBase();
	listdata = new ArrayList<String>();
    try {
    	// id_monet is an int, so the concatenated SQL carries only a number. If several rows
    	// matched, each row's pairs would be appended and the last row's pictures and link would
    	// win.
    	String sql ="select * from monets where _id="+id_monet+" ORDER BY _id ASC";
		Cursor cursor = database.rawQuery(sql, null);
		// listdata grows in pairs, caption at an even index and value at the next odd one. For
		// example, with a name present, the year caption sits at 2 and its value at 3.
		while(cursor.moveToNext()){
			str_revers=cursor.getString(cursor.getColumnIndex("pic_revers"));
			str_avers=cursor.getString(cursor.getColumnIndex("pic_avers"));			
			String str=cursor.getString(cursor.getColumnIndex("name"));
			if(str!=null){
				listdata.add("Название монеты");
				listdata.add(str);
			}		
			str=cursor.getString(cursor.getColumnIndex("year"));
			if(str!=null){
				listdata.add("Год");
				listdata.add(str);
			}	
			if(b_dvor){	
				str=cursor.getString(cursor.getColumnIndex("dvor"));
				if(str!=null){
					listdata.add("Монетный двор");
					listdata.add(str);
				}	
			}	
			str=cursor.getString(cursor.getColumnIndex("date_vipusk"));
			if(str!=null){
				listdata.add("Дата выпуска");
				listdata.add(str);
			}	
			str=cursor.getString(cursor.getColumnIndex("tiraz"));
			if(str!=null){
				listdata.add("Тираж");
				listdata.add(str);
			}	
			str=cursor.getString(cursor.getColumnIndex("splav"));
			if(str!=null){
				listdata.add("Металл");
				listdata.add(str);
			}			
			str=cursor.getString(cursor.getColumnIndex("massa"));
			if(str!=null){
				listdata.add("Масса,г");
				listdata.add(str);
			}
			str=cursor.getString(cursor.getColumnIndex("diametr"));
			if(str!=null){
				listdata.add("Диаметр,мм");
				listdata.add(str);
			}	
			str=cursor.getString(cursor.getColumnIndex("tolshcina"));
			if(str!=null){
				listdata.add("Толщина,мм");
				listdata.add(str);
			}
			str=cursor.getString(cursor.getColumnIndex("gurt"));
			if(str!=null){
				listdata.add("Гурт");
				listdata.add(str);
			}
			str=cursor.getString(cursor.getColumnIndex("avers"));
			if(str!=null){
				listdata.add("Аверс");
				listdata.add(str);
			}	
			str=cursor.getString(cursor.getColumnIndex("revers"));
			if(str!=null){
				listdata.add("Реверс");
				listdata.add(str);
			}
			str=cursor.getString(cursor.getColumnIndex("katalog"));
			if(str!=null){
				listdata.add("Каталожный номер");
				listdata.add(str);
			}
			str=cursor.getString(cursor.getColumnIndex("krauze"));
			// Unlike most text columns above, which are listed even when empty, the Krause number
			// is also skipped when it is an empty string.
			if(str!=null && !str.equals("")){
				listdata.add("Номер по Краузе");
				listdata.add(str);
			}	
			str=cursor.getString(cursor.getColumnIndex("info"));
			if(str!=null){
				listdata.add("Информация");
				listdata.add(str);
			}	
			str=cursor.getString(cursor.getColumnIndex("price"));
			// The base price row is left out when the stored text is exactly "0".
			if(!str.equals("0")){
				listdata.add("Цена базовая, руб");
				listdata.add(str);
			}	
			str=cursor.getString(cursor.getColumnIndex("myprice"));
			if(!str.equals("")){
				listdata.add("Моя цена");
				listdata.add(str);
			}	
			str=cursor.getString(cursor.getColumnIndex("http"));
			if(str!=null){
				// Joins the base address with the stored page path; adres stays "" when the column
				// is null, and that later hides the link button.
				adres=http+str;
			}
		}
		cursor.close();
    } catch (final Throwable t) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        		Toast.makeText(OldFullMonetActivity.this, getString(R.string.errordb) +t.toString(), Toast.LENGTH_LONG).show();
            }
        });
    } finally {
        // Closes the database and helper whether the read succeeded or threw.
        CloseDB();
    }
 
}

public void onClick(View v){
	// adres is non-empty whenever the button is visible, because onPostExecute hides the button
	// for "".
	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adres));
	startActivity(browserIntent);
}


/**
 * Nulling each field after closing makes a repeated call do nothing.
 */
public void CloseDB(){
	if (database != null) {
		database.close();
		database = null;
	}
	if (dbOpenHelper != null) {
		dbOpenHelper.close();
		dbOpenHelper = null;
	}
}
   
	/**
	 * Gives one row per string, so each caption and its value are separate rows.
	 */
	public class myAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		public myAdapter (Context context){
			mLayoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return listdata.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position rather than the text; getString returns the stored string.
			return position;
		}
		
		public String getString(int position){
			return listdata.get(position).toString();
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		 public View getView(int position, View convertView,
									final ViewGroup parent) {
		 				
			if(convertView == null){
				// Recycled views are reused as they are; only the text and background are set
				// again below.
				convertView = mLayoutInflater.inflate(R.layout.fullmonet_item,null);
			}
			
			TextView stx_td=(TextView)convertView.findViewById(R.id.StrText);
			stx_td.setText(listdata.get(position).toString());
				
			// Odd positions hold values and are white, even positions hold captions and are light
			// grey. For example, row 0 "Название монеты" is grey and row 1, the name itself, is
			// white.
			if((position&1)==1){
				convertView.setBackgroundColor(Color.WHITE);	
			} else {
				convertView.setBackgroundColor(Color.LTGRAY);	
			}			
			
			return convertView;
			}	
	}
	public void ClickClose(View v)	{
		finish();				
	}

	private class create_base extends AsyncTask<Void, Void, Void> {
@Override
protected Void doInBackground(Void... voids) {
	fillData();  
	return null;
 }
 
 @Override
 protected void onPostExecute(Void result) {
     try {
     // A null picture name hides that view; otherwise the asset "<name>.gif" is loaded.
     if (str_revers!=null)
  	 {       
    	 InputStream ims;
    	 	ims = getAssets().open(str_revers+".gif");
    	 	Drawable d = Drawable.createFromStream(ims, null);
    	 	ims.close();          
	 		imagerevers.setVisibility(View.VISIBLE);
	 		imagerevers.setImageDrawable(d);      
		} else imagerevers.setVisibility(View.GONE); 
		 
     if (str_avers!=null)
		 {       
    	 InputStream ims;   
		 	ims = getAssets().open(str_avers+".gif"); 
		 	Drawable d = Drawable.createFromStream(ims, null);
		 	ims.close();          
		 	imageavers.setVisibility(View.VISIBLE);
		 	imageavers.setImageDrawable(d);      
		 } else imageavers.setVisibility(View.GONE);       
     }
     catch(final Throwable c) {
         runOnUiThread(new Runnable() { 	
          public void run() { 
         		Toast.makeText(OldFullMonetActivity.this, getString(R.string.errorimg)+ c.toString(), Toast.LENGTH_LONG).show();
         }	});   
         }

   
     // the link button is only shown when the coin has a page address
     butFull.setVisibility(adres.equals("") ? View.GONE : View.VISIBLE);
     // Created only after fillData has built listdata, since getCount reads its size.
     mAdapter=new myAdapter(OldFullMonetActivity.this);
     gridview.setAdapter(mAdapter); 
 }
}

}
