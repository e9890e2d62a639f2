/*
 * Shows a grid of Soviet coin sections (silver, palladium, platinum, gold, investment), filtered
 * by visibility preferences, and opens the Colection screen for the tapped section. onCreate reads
 * the flag mozg and five visibility flags, then attaches myAdapter. The adapter's getCount
 * rebuilds listRazdel, which maps grid positions to section indexes. Both getView and the click
 * listener read that list, so the grid must have counted its items before any tap. Section 0 opens
 * only when mozg is true; the other sections always open.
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

public class Regular_ussr extends AppCompatActivity {
    private GridView gridview;
    private myAdapter mAdapter;

    private static final String APP_PREFERENCES = "mysettings";
    private SharedPreferences mSettings;	//Хранение
    private static final String APP_PREFERENCES_TYPEMOZG = "typemozg";
    private SharedPreferences sp;

    /**
     * Images by section index, used when mozg is true; nfThumbIds is used otherwise and differs
     * only in the silver image.
     */
    private Integer[] mThumbIds = {
            R.drawable.ussr_silver, R.drawable.ussr_palladiy, R.drawable.ussr_platina,
            R.drawable.ussr_zoloto, R.drawable.ussr_invest
    };

    public Integer[] nfThumbIds = {
            R.drawable.ussr_silver_wb, R.drawable.ussr_palladiy, R.drawable.ussr_platina,
            R.drawable.ussr_zoloto, R.drawable.ussr_invest
    };

    /**
     * The value at a section index is sent as the id_general extra, so reordering this array would
     * open a different collection than the tile shows.
     */
    private Integer[] mID = { 0,1,2,3,4 };  //Сами типы монет ( где какая ) ПОРЯДОК ВАЖЕН!!!
    /**
     * Visibility of each section, indexed like mThumbIds; filled in onCreate from the default
     * preferences, where a missing key means visible.
     */
    final boolean[] mBool = new boolean[5];
    private ArrayList<Integer> listRazdel;
    private String[] mstr = {
            "Серебро",
            "Палладий",
            "Платина",
            "Золото",
            "Инвестиционные"
    };
    boolean mozg = false;
    /**
     * Resource-supplied divisor for the column width in adjustGridView; it stays 1 until onCreate
     * parses it.
     */
    float dpi = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.regular);
        mSettings = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        mozg = mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);   //Мозг
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        mBool[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_SILVER), true);
        mBool[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_PALLADIY), true);
        mBool[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_PLATINA), true);
        mBool[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_ZOLOTO), true);
        mBool[4] = sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_INVEST), true);

        setTitle("Монеты СССР");
        String cdpi = getResources().getString(R.string.cdpi);
        // Float.parseFloat throws if the resource string is not a number, which would stop
        // onCreate before the grid is set up.
        dpi = Float.parseFloat(cdpi);       //Плотность

        gridview = (GridView) findViewById(R.id.gvMainRegular);
        mAdapter = new myAdapter(this);
        gridview.setAdapter(mAdapter);

        adjustGridView();
        gridview.setOnItemClickListener(gridviewOnItemClickListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void adjustGridView() {
        gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridview.setNumColumns(GridView.AUTO_FIT);
        // Columns are 170/dpi pixels wide, for example 85 with a dpi of 2. AUTO_FIT places as many
        // columns as the width allows, and STRETCH_COLUMN_WIDTH spreads the leftover space across
        // them.
        gridview.setColumnWidth((int)(170/dpi));
        gridview.setVerticalSpacing(10);
        gridview.setHorizontalSpacing(10);
    }

    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position is a grid position and is turned into a section index through listRazdel.
            // For example, with only sections 1, 3 and 4 visible, position 1 means index 3 (gold).
            if(listRazdel.get(position)==0) {   //Первый раздел - только в полной версии
                if (mozg) {
                    Intent intent = new Intent(Regular_ussr.this, Colection.class);
                    intent.putExtra("an.osintsev.ruscollector.id_general", mID[listRazdel.get(position)]);
                    startActivity(intent);
                }
                else Toast.makeText(Regular_ussr.this, "Доступно только в полной версии", Toast.LENGTH_LONG).show();
            }
            // Checked separately rather than as an else; together the two tests cover every index,
            // because listRazdel never holds a negative index.
            if(listRazdel.get(position)>0) {    //Остальное!
                Intent intent = new Intent(Regular_ussr.this, Colection.class);
                intent.putExtra("an.osintsev.ruscollector.id_general", mID[listRazdel.get(position)]);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onBackPressed(){
        finish();
    }

    public class myAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        /**
         * Rebuilds listRazdel from scratch on every call, so a change in mBool shows up at the
         * next count. Example: mBool {false,true,false,true,true} gives listRazdel [1,3,4] and
         * returns 3.
         */
        public int getCountRazdel(){    //Узнаем количество видимых разделов
            int i;
            int count = 0;
            listRazdel = new ArrayList<>();
            for(i=0;i<mThumbIds.length;i++){
                if(mBool[i]){
                    count++;    //Считаем сколько их
                    listRazdel.add(i);
                }
            }
            return count;   //Возвращаем их количество
        }

        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            //Количество видимых разделов
            return getCountRazdel();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Maps a grid position to its section label through the same listRazdel lookup that
         * getView uses.
         */
        public String getString(int position) {
            return mstr[listRazdel.get(position)];
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled view is reused, so the background and icon are set again on every call;
            // otherwise the tile could keep another section's image.
            View v = convertView;
            if (v == null) {
                v = mLayoutInflater.inflate(R.layout.regular_collection, null);
            }
            v.setBackgroundResource(R.drawable.grid2);
            ImageView imageView = (ImageView)v.findViewById(R.id.iconreg);
            if(mozg) imageView.setImageResource(mThumbIds[listRazdel.get(position)]);
            else imageView.setImageResource(nfThumbIds[listRazdel.get(position)]);
            return v;
        }
    }
}
