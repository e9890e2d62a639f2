/*
 * Shows collection statistics for coin sections read from a local SQLite database, filtered by the
 * user's preferences. onCreate loads the section, nominal and display toggles. For each enabled
 * section it calls fillstat and appends a line to the text, while building the QWhere clause that
 * fillallmonet and fillraritet reuse afterwards. fillprice totals the value of owned coins over
 * the whole table. Each fill method opens its own helper and database into the shared static
 * fields and releases them through CloseDB, so the calls run one after another inside onCreate.
 */
package an.osintsev.ruscollector;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;

public class MyCollectionActivity extends Activity {
	/**
	 * nn, kk and ss hold the last results of fillstat: filtered coins, owned coin rows and total
	 * owned copies. onCreate reads them right after each call, so a failed query leaves the
	 * previous section's numbers in place.
	 */
	int nn = 0;
	int kk = 0;
	int ss = 0;
	boolean b_dvor = true;
	boolean b_error = true;
	boolean b_rar = true;
	boolean b_check=false;
	private int path =-1;
	private TextView nmonet, nprice, rmonet, stat;
	SharedPreferences sp;
	String text;
	private String QWhere;
	private SharedPreferences mSettings;
	private final String APP_PREFERENCES = "mysettings";
	/**
	 * mBool gates the 11 sections by general._id, with index t standing for section t; mBoolCol
	 * gates nominals, with index k matching nValueInt[k].
	 */
	final boolean[] mBool = new boolean[11];
	final boolean[] mBoolCol = new boolean[15];
	/**
	 * Nominal values in kopecks, parallel to mBoolCol: index 3 is the 5-ruble preference and maps
	 * to 500.
	 */
	String[] nValueInt = new String[] { "100", "200", "300", "500", "1000", "2500", "5000", "10000", "15000", "20000",
			"50000", "100000", "1000000", "2500000", "5000000" };

	private static final String DB_NAME = "ruscollector.db";
	/**
	 * Both are shared by every fill method. Each method reassigns them and CloseDB nulls them, so
	 * only one connection is open at a time.
	 */
	private static ExternalDbOpenHelper dbOpenHelper;
	private static SQLiteDatabase database;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.mycollection);

		// The default preferences hold the filter toggles, while the private "mysettings" file
		// holds the database location.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// SharedPreferences настроечки программы
		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		// Получаем данные о месторасположении базы
		
		path = mSettings.getInt(getResources().getString(R.string.APP_PREFERENCES_BASE_PATH),-1);

		b_dvor = sp.getBoolean(getString(R.string.APP_PREFERENCES_DVOR), true);
		b_error = sp.getBoolean(getString(R.string.APP_PREFERENCES_ERROR), true);
		b_rar = sp.getBoolean(getString(R.string.APP_PREFERENCES_RAR), true);
		b_check=sp.getBoolean(getString(R.string.APP_PREFERENCES_SHOWCHECK),false);

		nmonet = (TextView) findViewById(R.id.textAllMonetColection);
		nprice = (TextView) findViewById(R.id.textAllPrice);
		rmonet = (TextView) findViewById(R.id.textRaritetMonet);

		mBool[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_SILVER), true);
		mBool[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_PALLADIY), true);
		mBool[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_PLATINA), true);
		mBool[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_ZOLOTO), true);
		mBool[4] = sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_INVEST), true);

		mBool[5] = sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_SILVER), true);
		mBool[6] = sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_PALLADIY), true);
		mBool[7] = sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_PLATINA), true);
		mBool[8] = sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_SILVER_ZOLOTO), true);
		mBool[9] = sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_ZOLOTO), true);
		mBool[10] = sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_INVEST), true);

		mBoolCol[0] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_1), true);
		mBoolCol[1] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_2), true);
		mBoolCol[2] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_3), true);
		mBoolCol[3] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_5), true);
		mBoolCol[4] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_10), true);
		mBoolCol[5] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_25), true);
		mBoolCol[6] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_50), true);
		mBoolCol[7] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_100), true);
		mBoolCol[8] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_150), true);
		mBoolCol[9] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_200), true);
		mBoolCol[10] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_500), true);
		mBoolCol[11] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_1000), true);
		mBoolCol[12] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_10000), true);
		mBoolCol[13] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_25000), true);
		mBoolCol[14] = sp.getBoolean(getString(R.string.APP_PREFERENCES_NOM_50000), true);

		stat=(TextView)findViewById(R.id.textstat);
		text="\tПодробная статистика:\n\n";
		
		// The seed term with id -1 lets each enabled section be appended with a leading " or ".
		// With sections 0 and 2 enabled the result is "(general._id=-1 or general._id=0 or
		// general._id=2)"; with none enabled it stays "(general._id=-1)".
		QWhere="(general._id=-1";
		for (int t=0;t<11;t++)
		{
			if(mBool[t])
			{
				QWhere+=" or ";
				QWhere+="general._id="+Integer.toString(t);
				fillstat(t);
				// The line reads "- <section name>  ss(kk) / nn". For owned values 2, 1 and 1
				// among 10 filtered coins it shows "4(3) / 10".
				text+="- "+getResources().getStringArray(R.array.razdel_general)[t]+"  "+Integer.toString(ss)+"("+Integer.toString(kk)+") / "+Integer.toString(nn)+"\n";
			}
		}
		QWhere+=")";
		
		// This must follow the loop and the closing parenthesis, since fillallmonet and
		// fillraritet splice QWhere into their SQL.
		fillallmonet();
		fillprice();
		fillraritet();
		stat.setText(text);
	}

	public void onClick(View view) {
		finish();
	}

	private void fillstat(int razdel) {

		try {
			// path 0 uses the two-argument constructor; any other value, including the default -1,
			// uses the three-argument one.
			if(path == 0) dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			else dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
			database = dbOpenHelper.openDataBase();

			String b_dvorik = "";
			String b_rarik = "";
			String b_errorik = "";
			String b_check_string="";
			String b_monet="";

			// Each unset preference adds an AND condition. Error coins are dropped only while not
			// owned (value 0), and b_check false limits rows to pokaz=1.
			if (!b_check)
				b_check_string=" and pokaz=1 ";
			if (!b_dvor)
				b_dvorik = " and monets.show=0 ";
			if (!b_error)
				b_errorik = " and (monets.error=0 or monets.value>0) ";
			if (!b_rar)
				b_rarik = " and monets.raritet!=2 ";

			// A disabled nominal is excluded: mBoolCol[3] false adds " and nominal!=500 ".
			for (int k = 0; k < 15; k++)
				if (!mBoolCol[k])
					b_monet += " and nominal!=" + nValueInt[k] + " ";

			// The count over the joined rows gives nn, the filtered coins in section razdel
			// regardless of ownership.
			String querry = "select count(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id=" + Integer.toString(razdel) + b_dvorik + b_errorik + b_rarik  + b_check_string + b_monet;
			Cursor c = database.rawQuery(querry, null);
			c.moveToFirst();
			// An aggregate query yields one row, and the loop keeps the last row's value.
			while (!c.isAfterLast()) {
				nn = c.getInt(0);
				c.moveToNext();
			}
			c.close();

			// This uses the same filters plus value>0. sum(value) is the total of copies owned
			// (ss), and the count is the number of owned coin rows (kk).
			String querry2 = "select sum(monets.value),count(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where general._id=" + Integer.toString(razdel) + " and monets.value>0" + b_dvorik + b_errorik + b_rarik + b_check_string + b_monet;
			c = database.rawQuery(querry2, null);
			c.moveToFirst();

			while (!c.isAfterLast()) {
				ss = c.getInt(0);
				kk = c.getInt(1);
				c.moveToNext();
			}
			c.close();
		} catch (Throwable t) {
			Toast.makeText(this, "Ошибка при работе с базой: " + t.toString(), Toast.LENGTH_LONG).show();
		}
		CloseDB();

	}

	private void fillallmonet() {

		try {
			if(path == 0) dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			else dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);

			database = dbOpenHelper.openDataBase();

			// Only the section clause and value>0 apply here, not the nominal or display filters.
			// The results go into locals that shadow the fields.
			String querry2 = "select sum(monets.value),count(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where " + QWhere + " and monets.value>0";
			int kk = 0;
			int ss = 0;
			Cursor c = database.rawQuery(querry2, null);
			c.moveToFirst();

			while (!c.isAfterLast()) {
				ss = c.getInt(0);
				kk = c.getInt(1);
				c.moveToNext();
			}
			c.close();

			nmonet.setText("Монет в коллекции: " + Integer.toString(ss) + "(" + Integer.toString(kk) + ")");

		} catch (Throwable t) {
			Toast.makeText(this, "Ошибка при работе с базой: " + t.toString(), Toast.LENGTH_LONG).show();
		}
		CloseDB();
	}

	private void fillraritet() {

		try {
			String b_dvorik = "";
			String b_rarik = "";
			String b_errorik = "";
			String b_monet = "";

			if (!b_dvor)
				b_dvorik = " and monets.show=0 ";
			if (!b_error)
				b_errorik = " and (monets.error=0 or monets.value>0) ";
			if (!b_rar)
				b_rarik = " and monets.raritet!=2 ";
			// These filters match fillstat's, except for the pokaz condition.
			for (int k = 0; k < 15; k++)
				if (!mBoolCol[k])
					b_monet += " and nominal!=" + nValueInt[k] + " ";

			if(path == 0) dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			else dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);

			database = dbOpenHelper.openDataBase();

			// When b_rar is false, b_rarik contradicts raritet=2, so the sum is always 0 and the line
			// is hidden.
			String querry3 = "select sum(monets.value) from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where " + QWhere + " and monets.raritet=2" + b_dvorik + b_errorik + b_rarik + b_monet;
			Cursor c = database.rawQuery(querry3, null);
			int tt = 0;

			c.moveToFirst();

			while (!c.isAfterLast()) {
				tt = c.getInt(0);

				c.moveToNext();
			}
			c.close();

			rmonet.setText("Раритетных монет: " + Integer.toString(tt));
			// The line is hidden when the total is 0.
			if (tt == 0)
				rmonet.setVisibility(View.GONE);
			else
				rmonet.setVisibility(View.VISIBLE);

		} catch (Throwable t) {
			Toast.makeText(this, "Ошибка при работе с базой: " + t.toString(), Toast.LENGTH_LONG).show();
		}
		CloseDB();
	}

	private void fillprice() {

		try {

			if (path == 0)
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			else
				dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);

			database = dbOpenHelper.openDataBase();

			// This selects every owned coin with raritet below 2 across all sections; QWhere and
			// the nominal filters are not applied.
			String querry2 = "select monets.nominal,monets.price,monets.value,monets.id_subgeneral,monets.quality,monets._id,monets.myprice from monets INNER JOIN subgeneral On monets.id_subgeneral = subgeneral._id INNER JOIN general On subgeneral.id_general = general._id where monets.raritet<2 and monets.value>0";
			Cursor c;
			Double sum = 0.0;
			c = database.rawQuery(querry2, null);
			c.moveToFirst();
			Float tprice = 0.0f;
			Float price;
			while (!c.isAfterLast()) {
				int val = c.getInt(2);

				String pr = c.getString(1);

				int quality = c.getInt(4);
				String myp = c.getString(6);
				Double pr1 = 0.0;
				// myprice, when non-empty, overrides the catalog price, and a catalog price of "0"
				// falls back to face value. For example, nominal 500 with value 2 gives 2 * 5.0 =
				// 10.0.
				if (myp.equals(""))// цена не задана
				{
					if (!pr.equals("0")) {

						// GetPrice returns null for an empty price, so parseFloat throws and the
						// catch replaces the total with a toast.
						tprice = Float.parseFloat(GetPrice(pr, quality));

						pr1 = (double) (val * tprice);

					} else {
						// возьмем цену по номиналу (номинал хранится в копейках)
						tprice = Float.parseFloat(c.getString(0)) / 100;
						pr1 = (double) (val * tprice);
					}
				} else { // цена задана
					price = Float.parseFloat(myp);
					pr1 = (double) (val * price);
				}

				sum += pr1;
				c.moveToNext();
			}
			c.close();

			// The sum is rounded half-up to two decimals, so 10.5 is shown as 10.50.
			nprice.setText("Общая стоимость: " + new BigDecimal(sum).setScale(2, BigDecimal.ROUND_HALF_UP));
			
		} catch (Throwable t) {
			Toast.makeText(this, "Ошибка при работе с базой: " + t.toString(), Toast.LENGTH_LONG).show();
		}
		CloseDB();

	}

	/**
	 * Parses num as a float and returns its Float.toString form, so "150" becomes "150.0".
	 */
	private String GetPrice(String num, int qal) {

		if (num.equals(""))
			return null;
		float s = Float.parseFloat(num);
		String q = Float.toString(s);

		return q;

	}

	/**
	 * Closes the database first, then the helper, and nulls both so the next fill method opens
	 * fresh ones. A field that is already null is skipped.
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

}
