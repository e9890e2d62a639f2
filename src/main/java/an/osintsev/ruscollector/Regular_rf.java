/*
 * Shows a grid of tiles for sections of Russian precious-metal coins, one tile per section enabled
 * in the default preferences. Six parallel arrays, indexed 0 to 5, hold the tile images (two sets,
 * chosen by mozg), the captions and the section ids sent to Colection. Each time the adapter's
 * getCount runs, it rebuilds listRazdel, which maps grid positions to those indices. The click
 * listener reads listRazdel to find the section id. The silver section opens only when mozg is
 * true.
 */
package an.osintsev.ruscollector;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class Regular_rf extends AppCompatActivity {
	private SharedPreferences sp;
	private myAdapter mAdapter;
	private GridView gridview;
    private static final String APP_PREFERENCES = "mysettings";
    private static final String APP_PREFERENCES_TYPEMOZG = "typemozg";
    private SharedPreferences mSettings;
   
	
	/**
	 * Used when mozg is true; nfThumbIds replaces only index 0 with another image.
	 */
	private Integer[] mThumbIds = {R.drawable.rf_serebro,R.drawable.rf_palladiy,R.drawable.rf_platina,R.drawable.rf_silver_gold,R.drawable.rf_zoloto,R.drawable.rf_invest};
	public Integer[] nfThumbIds = {R.drawable.rf_serebro_wb,R.drawable.rf_palladiy,R.drawable.rf_platina,R.drawable.rf_silver_gold,R.drawable.rf_zoloto,R.drawable.rf_invest};
	/**
	 * Section ids sent as the id_general extra, so index 0 maps to 5 and index 5 maps to 10.
	 */
	private Integer[] mID = {5,6,7,8,9,10};
	private ArrayList<Integer> listRazdel;
	
	/**
	 * mBool[i] true shows section i; each defaults to true when the preference is unset.
	 */
	final  boolean[] mBool=new boolean[6];
	private String[] mstr={
			"Серебро",
			"Палладий",
			"Платина",
			"Серебро/Золото",
			"Золото",
			"Инвестиционные"
			};
	boolean mozg=false;
    float dpi=1;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);		
	ActionBar actionBar = getSupportActionBar();
    actionBar.setHomeButtonEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
	setContentView(R.layout.regular);
	  mSettings = getSharedPreferences(APP_PREFERENCES,MODE_PRIVATE);
	  // Read from the private "mysettings" file and false by default, which selects nfThumbIds and
	  // blocks the silver tile.
	  mozg=mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);
	sp = PreferenceManager.getDefaultSharedPreferences(this);
	mBool[0]=sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_SILVER),true);
	mBool[1]=sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_PALLADIY),true);
	mBool[2]=sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_PLATINA),true);
	mBool[3]=sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_SILVER_ZOLOTO),true);
	mBool[4]=sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_ZOLOTO),true);
	mBool[5]=sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_INVEST),true);
	
    setTitle("Монеты России");
	// The cdpi string resource must parse as a float, or parseFloat throws and onCreate fails.
	dpi=Float.parseFloat(this.getResources().getString(R.string.cdpi));
	
	gridview = (GridView) findViewById(R.id.gvMainRegular);
	mAdapter=new myAdapter(this);
	gridview.setAdapter(mAdapter);
	adjustGridView();
	gridview.setOnItemClickListener(gridviewOnItemClickListener);
  }

@Override
public boolean onOptionsItemSelected(MenuItem item) {
  int itemId = item.getItemId();
  if (itemId == android.R.id.home) {
	  this.onBackPressed();
      return true;
  } else {
      return super.onOptionsItemSelected(item);
  }
}

private void adjustGridView() {  
	gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	gridview.setNumColumns(GridView.AUTO_FIT);
	// Column width is 170 divided by dpi, truncated; for example, dpi 2 gives 85. AUTO_FIT then
	// fits as many columns as the width allows, and STRETCH_COLUMN_WIDTH shares out the leftover
	// space.
	gridview.setColumnWidth(((int) (170/dpi)));
	gridview.setVerticalSpacing(10);
	gridview.setHorizontalSpacing(10);
	}
	
/**
 * Ends the activity directly; the Up button reaches this through onOptionsItemSelected.
 */
public void onBackPressed() {
	finish();
}

private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {      
    @Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		// When mozg is false, the silver section (index 0) is blocked wherever its tile stands.
		if(listRazdel.get(position)==0)
	    {
			if(mozg){
		    	Intent intColection = new Intent(Regular_rf.this, Colection.class);
		    	intColection.putExtra("an.osintsev.ruscollector.id_general",mID[listRazdel.get(position)]);  
		    	startActivity(intColection);
			}else {
				Toast.makeText(Regular_rf.this, "Доступно только в полной версии", Toast.LENGTH_LONG).show();
			}
	    }	
		// Non-zero indices need no check and always open their section; index 0 was handled above.
		if (listRazdel.get(position) > 0) {                            
	    	Intent intColection = new Intent(Regular_rf.this, Colection.class);
	    	intColection.putExtra("an.osintsev.ruscollector.id_general",mID[listRazdel.get(position)]);            
	    	startActivity(intColection);   
		}         
	}	
};

public class myAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	/**
	 * Rebuilds listRazdel from mBool on each call and returns its size. For example, with silver
	 * and gold off, listRazdel is [1,2,3,5] and the count is 4, so position 3 maps to index 5 and
	 * the id sent is 10.
	 */
	public int getCountRazdel(){
		int j=0;
		listRazdel=new ArrayList<Integer>();
						
		for(int i=0;i<6;i++){
			if(mBool[i]) {
				j++;
				listRazdel.add(i);
			}
		}
		return j;
	}
	public myAdapter (Context context){
			mLayoutInflater = LayoutInflater.from(context);
	}
		
	@Override
	public int getCount() {
				// Each count request rebuilds listRazdel, so getView and the click listener always
				// index the latest list.
				return getCountRazdel();
		}

	@Override
	public Object getItem(int position) {
				return position;
		}
		
	public String getString(int position){
		// Returns the caption of the section shown at that grid position.
		return mstr[listRazdel.get(position)];
	}
		
	@Override
	public long getItemId(int position) {
			return position;
	}
		 
	@Override
	public View getView(int position, View convertView,
									final ViewGroup parent) {
	
	if(convertView == null){
	convertView = mLayoutInflater.inflate(R.layout.regular_collection,null);
	}
	// Reset on every call, so a recycled view always gets the tile background.
	convertView.setBackgroundResource(R.drawable.grid2);
	
	ImageView imageView = (ImageView) convertView.findViewById(R.id.iconreg);
	if(mozg){
		imageView.setImageResource(mThumbIds[listRazdel.get(position)]);
	}else {
		imageView.setImageResource(nfThumbIds[listRazdel.get(position)]);
	}

	return convertView;
	}    
}


}
