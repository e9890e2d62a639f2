/*
 * Shows the full record of one coin. A background task reads the coin's row from the local SQLite
 * database and turns each non-null column into a label string followed by a value string. On the
 * UI thread it then loads the reverse and obverse images from assets, shows the link button only
 * when a link was built, and binds the strings to the list through the inner adapter. If a
 * Firebase user is signed in, a Parse cloud function supplies a count that is shown on the buy
 * button, and that button opens WantBuyActivity. The fields str_avers, str_revers, info_name,
 * info_year, price and adres are written by fillData and read later by onPostExecute and ClickBuy,
 * so they hold their initial values until the query has finished.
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

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class FullMonetActivity extends Activity {
    private static final String DB_NAME = "ruscollector.db";
    private static final String http = "http://www.coins.example/ruscollector/";
    /**
     * Set from the launching intent, -1 when the extra is absent; it is used in the SQL query and,
     * with the MyCode prefix, as the remote coin id.
     */
    public static int id_monet;
    public static String nametilt;
    private Button butFull;
    private ListView gridview;
    private ArrayList<String> listdata;
    private myAdapter mAdapter;
    ImageView imageavers;
    ImageView imagerevers;
    private String adres = "";
    /**
     * When false, the mint row is left out of the list; it is read from the default preferences
     * and defaults to true.
     */
    boolean b_dvor = true;
    String str_revers = "";
    String str_avers = "";
    private ExternalDbOpenHelper dbOpenHelper;
    private SQLiteDatabase database;
    /**
     * Selects the ExternalDbOpenHelper constructor in fillData: 0 picks the two-argument form, and
     * any other value, including the default -1, picks the three-argument form.
     */
    private int path = -1;
    private String APP_PREFERENCES = "mysettings";
    private SharedPreferences mSettings;
    private Button butBuy;
    /**
     * Passed through unchanged to WantBuyActivity.
     */
    private int id_general = -1;
    /**
     * info_year, info_name and price are filled by fillData and forwarded in ClickBuy.
     */
    private String info_year = "";
    private String info_name = "";
    private float price  = 0.0F;
    private FirebaseAuth mAuth;
    SharedPreferences sp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullinfo);
        Intent intent = getIntent();
        id_monet = intent.getIntExtra("an.osintsev.ruscollector.id_monet", -1);
        id_general = intent.getIntExtra("an.osintsev.ruscollector.id_general", -1);
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // path comes from the private "mysettings" file, while b_dvor below comes from the default
        // preferences, which is a separate store.
        path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH), -1);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        b_dvor = sp.getBoolean(getString(R.string.APP_PREFERENCES_DVOR), true);
        butFull = (Button) findViewById(R.id.butfull);
        gridview = (ListView) findViewById(R.id.GridMonet);
        imageavers = (ImageView) findViewById(R.id.iconavers);
        imagerevers = (ImageView) findViewById(R.id.iconrevers);
        butBuy = findViewById(R.id.butbyimonet);

        // Any Firebase failure is swallowed, and the buy button keeps whatever visibility the
        // layout gives it.
        try {
            mAuth = FirebaseAuth.getInstance();
            if (mAuth.getCurrentUser() != null) Buy();
            else butBuy.setVisibility(View.GONE);
        } catch (Throwable ex) {

        }
        // The database read runs off the UI thread, and every view that depends on it is filled in
        // onPostExecute.
        new create_base().execute();
    }

    /**
     * Builds listdata as alternating label and value entries, with labels at even indexes and
     * values at odd ones; for example, name "X" and year "1999" give ["Название
     * монеты","X","Год","1999"]. It runs inside doInBackground, so a UI message has to be posted
     * with runOnUiThread.
     */
    private void fillData() {
        if (path == 0)
            dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
        else dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);

        database = dbOpenHelper.openDataBase();
        listdata = new ArrayList<>();
        try {
            // If no row has this id, the loop never runs: listdata stays empty and the image and
            // link fields keep their initial values.
            String sql = "select * from monets where _id=" + id_monet + " ORDER BY _id ASC";
            Cursor cursor = database.rawQuery(sql, null);

            // Each matching row appends its own pairs, and the image names, price and link are
            // overwritten, so the last row wins.
            while (cursor.moveToNext()) {
                // Either image column may be null, and onPostExecute hides the matching ImageView
                // in that case.
                str_revers = cursor.getString(cursor.getColumnIndex("pic_revers"));
                str_avers = cursor.getString(cursor.getColumnIndex("pic_avers"));
                String ss = cursor.getString(cursor.getColumnIndex("name"));
                if (ss != null) {
                    info_name = ss;
                    listdata.add("Название монеты");
                    listdata.add(ss);
                }

                ss = cursor.getString(cursor.getColumnIndex("year"));
                if (ss != null) {
                    info_year = ss;
                    listdata.add("Год");
                    listdata.add(ss);
                }

                if (b_dvor) {
                    ss = cursor.getString(cursor.getColumnIndex("dvor"));
                    if (ss != null) {
                        listdata.add("Монетный двор");
                        listdata.add(ss);
                    }
                }

                ss = cursor.getString(cursor.getColumnIndex("date_vipusk"));
                if (ss != null) {
                    listdata.add("Дата выпуска");
                    listdata.add(ss);
                }

                ss = cursor.getString(cursor.getColumnIndex("tiraz"));
                if (ss != null) {
                    listdata.add("Тираж");
                    listdata.add(ss);
                }

                ss = cursor.getString(cursor.getColumnIndex("splav"));
                if (ss != null) {
                    listdata.add("Металл");
                    listdata.add(ss);
                }

                ss = cursor.getString(cursor.getColumnIndex("massa"));
                if (ss != null) {
                    listdata.add("Масса,г");
                    listdata.add(ss);
                }

                ss = cursor.getString(cursor.getColumnIndex("diametr"));
                if (ss != null) {
                    listdata.add("Диаметр,мм");
                    listdata.add(ss);
                }

                ss = cursor.getString(cursor.getColumnIndex("tolshcina"));
                if (ss != null) {
                    listdata.add("Толщина,мм");
                    listdata.add(ss);
                }

                ss = cursor.getString(cursor.getColumnIndex("gurt"));
                if (ss != null) {
                    listdata.add("Гурт");
                    listdata.add(ss);
                }
                ss = cursor.getString(cursor.getColumnIndex("avers"));
                if (ss != null) {
                    listdata.add("Аверс");
                    listdata.add(ss);
                }

                ss = cursor.getString(cursor.getColumnIndex("revers"));
                if (ss != null) {
                    listdata.add("Реверс");
                    listdata.add(ss);
                }
                ss = cursor.getString(cursor.getColumnIndex("katalog"));
                if (ss != null) {
                    listdata.add("Каталожный номер");
                    listdata.add(ss);
                }
                // Unlike the other columns, the catalogue number is also skipped when it is an
                // empty string.
                ss = cursor.getString(cursor.getColumnIndex("krauze"));
                if (ss != null) {
                    if (!ss.equals("")) {
                        listdata.add("Номер по Краузе");
                        listdata.add(ss);
                    }
                }
                ss = cursor.getString(cursor.getColumnIndex("info"));
                if (ss != null) {
                    listdata.add("Информация");
                    listdata.add(ss);
                }

                // A price of exactly "0" is not shown; otherwise it is parsed and kept for the buy
                // intent, so "150" becomes 150.0f.
                ss = cursor.getString(cursor.getColumnIndex("price"));
                if (!ss.equals("0")) {
                    price = Float.parseFloat(ss);
                    listdata.add("Цена базовая, руб");
                    listdata.add(ss);
                }

                // My price is shown unless it is the empty string.
                ss = cursor.getString(cursor.getColumnIndex("myprice"));
                if (!ss.equals("")) {
                    listdata.add("Моя цена");
                    listdata.add(ss);
                }

                // The column holds a path that is appended to the base constant; if it is null,
                // adres stays "" and butFull is hidden later.
                ss = cursor.getString(cursor.getColumnIndex("http"));
                if (ss != null) {
                    adres = http + ss;
                }

            }
            cursor.close();
        } catch (Throwable ex) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(FullMonetActivity.this, getString(R.string.errordb) + ex.toString(), Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            // The database and helper are closed whether or not the query succeeded; each call to
            // fillData opens new ones.
            CloseDB();
        }
    }

    /**
     * Opens adres with ACTION_VIEW. The button is visible only when adres is non-empty.
     */
    public void onClick(View v) {
        Intent shopping = new Intent(Intent.ACTION_VIEW);
        shopping.setData(Uri.parse(adres));
        startActivity(shopping);
    }

    /**
     * Nulls each field after closing it, so repeated calls skip objects that are already closed.
     */
    public void CloseDB() {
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
     * Sends the prefixed coin id and a key parameter to a cloud function. The integer under "buy"
     * in the reply is appended to the button label, so 3 gives "label(3)". An error hides the
     * button. It is called from onCreate and again after WantBuyActivity returns RESULT_OK.
     */
    public void Buy() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("idMonet", MyCode.IDHelper.DELETERUSCOLLECTOR + id_monet);
        // The key value is produced by DeCode from string resources; it is the same parameter that
        // FullVersion sends.
        params.put(getResources().getString(R.string.MyKey),  DeCode.decode(getString(R.string.GarryKey), DeCode.GetKey(getString(R.string.TrueKey), getString(R.string.default_web_client_id).substring(4, 14))));

        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetCountWantHaveBuy), params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap ret, ParseException e) {
                if (e != null) {
                    butBuy.setVisibility(View.GONE);
                    return;
                }
                if (ret != null) {
                    Integer cc = (Integer) ret.get("buy");
                    butBuy.setText(getResources().getString(R.string.bBuyMonet) + "(" + Integer.toString(cc) + ")");
                    butBuy.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Works only for a signed-in user. It forwards the prefixed id, type 0, quality 0 and the
     * values collected by fillData, and expects a result under BuyMonet_REQUEST_CODE.
     */
    public void ClickBuy(View v) {
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser != null) {
            Intent buyin = new Intent(this, WantBuyActivity.class);
            buyin.putExtra("an.osintsev.ruscollector.id_monet", MyCode.IDHelper.DELETERUSCOLLECTOR + id_monet);
            buyin.putExtra("an.osintsev.ruscollector.type", 0);
            buyin.putExtra("an.osintsev.ruscollector.id_general", id_general);
            buyin.putExtra("an.osintsev.ruscollector.strrevers", str_revers);
            buyin.putExtra("an.osintsev.ruscollector.stravers", str_avers);
            buyin.putExtra("an.osintsev.ruscollector.info_year", info_year);
            buyin.putExtra("an.osintsev.ruscollector.info_name", info_name);
            buyin.putExtra("an.osintsev.ruscollector.price", price);
            buyin.putExtra("an.osintsev.ruscollector.qulity", 0);
            startActivityForResult(buyin, MyCode.BuyMonet_REQUEST_CODE);
        } else {
            Toast.makeText(this, getResources().getString(R.string.msg_autorization), Toast.LENGTH_LONG).show();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes the count on the button after a successful request from WantBuyActivity.
        if (requestCode == MyCode.BuyMonet_REQUEST_CODE && resultCode == RESULT_OK) {
            Buy();
        }
    }

    public void ClickClose(View v) {
        finish();
    }

    /**
     * Shows each string of listdata as one row; labels sit at even positions and values at odd
     * ones.
     */
    public class myAdapter extends BaseAdapter{
        private LayoutInflater mLayoutInflater;
        public myAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return listdata.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the text; getString gives the text.
            return position;
        }

        public String getString(int position) {
            return listdata.get(position).toString();
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no recycled view to reuse.
            if(convertView == null){ convertView = mLayoutInflater.inflate(R.layout.fullmonet_item, null); }
            ((TextView)convertView.findViewById(R.id.StrText)).setText(listdata.get(position).toString());
            // Odd positions, which are values, get a white background, and even positions, which
            // are labels, get light gray.
            convertView.setBackgroundColor((position&1)==1?Color.WHITE:Color.LTGRAY);
            return convertView;
        }
    }

    /**
     * doInBackground runs fillData, and onPostExecute applies the results on the UI thread
     * afterwards.
     */
    private class create_base extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
            try {
                // The asset name is the column value plus ".gif". Both images share one try block,
                // so a failure on the reverse image skips the obverse one.
                if (str_revers!=null) {
                    String filename = str_revers + ".gif";
                    InputStream ims = getAssets().open(filename);
                    Drawable d = Drawable.createFromStream(ims, null);
                    ims.close();
                    imagerevers.setVisibility(View.VISIBLE);
                    imagerevers.setImageDrawable(d);
                }
                else imagerevers.setVisibility(View.GONE);
                if (str_avers!=null) {
                    String filename = str_avers + ".gif";
                    InputStream ims = getAssets().open(filename);
                    Drawable d = Drawable.createFromStream(ims, null);
                    ims.close();
                    imageavers.setVisibility(View.VISIBLE);
                    imageavers.setImageDrawable(d);
                }
                else imageavers.setVisibility(View.GONE);
            } catch (Throwable ex) {
               runOnUiThread(new Runnable() {
                   public void run() {
                       Toast.makeText(FullMonetActivity.this, getString(R.string.errorimg) + ex.toString(), Toast.LENGTH_LONG).show();
                   }
               });
            }
            // The link button appears only when fillData built an address.
            butFull.setVisibility(adres.equals("") ? View.GONE : View.VISIBLE);
            // The adapter is created only after fillData, because getCount reads listdata, which
            // is unset before that.
            mAdapter = new myAdapter(FullMonetActivity.this);
            gridview.setAdapter(mAdapter);
        }
        @Override
        protected Void doInBackground(Void... params) {
            fillData();
            return null;
        }
    }
}
