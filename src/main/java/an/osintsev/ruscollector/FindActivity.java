/*
 * Builds the tail of an SQL query from the search form and starts SearchActivity with it. The tail
 * is a WHERE clause followed by ORDER BY. onCreate reads preferences to decide which sections are
 * visible, then fills the section spinner from them. It records each visible section's index in
 * idRazdel and the visibility flags in mBool. button_Click depends on that state: it maps spinner
 * positions back to section ids and expands "any section" into the visible sections only. Typed
 * text is put into quoted literals with single quotes doubled.
 */
package an.osintsev.ruscollector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;

public class FindActivity extends Activity {
	
	Spinner sRazdel;
	Spinner sValue;
	Spinner sNominal;
	EditText eYear;
	EditText eName;
	EditText eComment;
	Spinner sSplav;
	
	String Query;
	
	/**
	 * Position p > 0 in the nominal spinner selects nValueInt[p-1], so these 15 values must stay
	 * in the same order as the entries after the first one in R.array.nominal_style.
	 */
	String[] nValueInt={"100","200","300","500","1000","2500","5000","10000","15000","20000",
			"50000","100000","1000000","2500000","5000000"};
	
	SharedPreferences sp;
	
	/**
	 * Position p > 0 here becomes the condition subgeneral.splav=p-1 in button_Click.
	 */
	String[] nSplav={"любой","серебро","палладий","платина","серебро/золото","золото"};
	
	// Свойства коллекции
	private static final String APP_PREFERENCES = "mysettings"; // Имя файла настроек
	private static final String APP_PREFERENCES_TYPEMOZG = "typemozg";
	private SharedPreferences mSettings; // Определение файла настроек
	boolean mozg=false;
	
	/**
	 * The index is both the general._id used in the query and the index into
	 * R.array.razdel_general.
	 */
	final boolean mBool[] = new boolean[11]; // видимость разделов
	
	private ArrayList<String> listRazdel;
	private ArrayList<Integer> idRazdel;
	
	/**
	 * When false, coins with raritet=2 are excluded from every search.
	 */
	boolean b_rar=true;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.find);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        //инициализация списков
        sRazdel = (Spinner) findViewById(R.id.spinRazdel);
        sValue = (Spinner) findViewById(R.id.spinValue);
        sNominal= (Spinner) findViewById(R.id.spinNominal);
        sSplav= (Spinner) findViewById(R.id.spinSplav);
        
        eYear = (EditText) findViewById(R.id.editYear);
        eName = (EditText) findViewById(R.id.editNazvanie);
        eComment = (EditText) findViewById(R.id.editComment);
        
        listRazdel=new ArrayList<String>();
        idRazdel=new ArrayList<Integer>();
        
        // Начальные установки
		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE); // Чтение данных из файла настроек
		// The silver sections 0 and 5 are shown only when this flag is set and their own
		// preference is on; the other sections depend only on their preference.
		mozg=mSettings.getBoolean(APP_PREFERENCES_TYPEMOZG, false);	// признак мозговой коллекции
		//настройки
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		//признаки видимости типов серий
		mBool[0]=(sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_SILVER),true) && mozg);
		mBool[1]= sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_PALLADIY),true);
		mBool[2]= sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_PLATINA),true);
		mBool[3]= sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_ZOLOTO),true);
		mBool[4]= sp.getBoolean(getString(R.string.APP_PREFERENCES_USSR_INVEST),true);
		mBool[5]= (sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_SILVER),true) && mozg);
		mBool[6]= sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_PALLADIY),true);
		mBool[7]= sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_PLATINA),true);
		mBool[8]= sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_SILVER_ZOLOTO),true);
		mBool[9]= sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_ZOLOTO),true);
		mBool[10]= sp.getBoolean(getString(R.string.APP_PREFERENCES_RUS_INVEST),true);
		
		// показывать ли особо редкие
		b_rar=sp.getBoolean(getString(R.string.APP_PREFERENCES_RAR),true);

        // заполним список названий разделов
		listRazdel.add("любой");
	    // Entry 0 of listRazdel is "any", so spinner position p maps to idRazdel.get(p-1). For
	    // example, if only flags 1 and 3 are set, listRazdel is [any, name1, name3], idRazdel is
	    // [1,3], and position 2 gives general._id=3.
	    for (int i=0;i<11;i++)
	    	if (mBool[i]) {
		    	idRazdel.add(i);
		    	listRazdel.add(getResources().getStringArray(R.array.razdel_general)[i]);
	    	}
	    
        // адаптер
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, listRazdel);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
         this, R.array.monet_style, android.R.layout.simple_spinner_item); 

        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(
                this, R.array.nominal_style, android.R.layout.simple_spinner_item); 

               adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
               
        ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this,
                       android.R.layout.simple_spinner_item, nSplav);

               adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        sRazdel.setAdapter(adapter);
        sValue.setAdapter(adapter2);
        sNominal.setAdapter(adapter3);
        sSplav.setAdapter(adapter4);
        
        Query="";
        
    }

    
	// обработчик кнопок
	public void button_Click(View v) {

		String s1;
		// A section condition is always appended, so every later filter can safely start with "
		// and ".
		Query=" where ";
	    if (sRazdel.getSelectedItemPosition()>0)
	    	Query+="general._id="+
	    		Integer.toString(idRazdel.get(sRazdel.getSelectedItemPosition()-1));
	    else
	    {
	    	// Starting with the id -1 gives each following " or " a left operand. For example,
	    	// with flags 1 and 3 the clause is (general._id=-1 or general._id=1 or general._id=3).
	    	Query+="(general._id=-1";
	    	
	    	//раздел активен или нет
		    for (int q=0;q<mBool.length;q++)
		    	if (mBool[q]) {
		    		Query+=" or ";
			    	Query+="general._id="+Integer.toString(q);  
		    	}
		    Query+=")";
	    }
	    
	    if (sNominal.getSelectedItemPosition()>0)
	    	{
	    	// For example, nominal position 3 gives monets.nominal=300.
	    	Query+= " and "+ "monets.nominal="+nValueInt[sNominal.getSelectedItemPosition()-1];
	    	}
	    
	    if (sValue.getSelectedItemPosition()>0)
	    {
	    	Query+= " and ";
	    	// The positions of R.array.monet_style map as follows: 1 means value=0, 2 means
	    	// value>0, 3 means value>1.
	    	switch (sValue.getSelectedItemPosition())
	    	{
	    	case 1:
	    		Query+= "monets.value=0";
	    	break;
	    	case 2:
	    		Query+= "monets.value>0";
	    	break;
	    	case 3:
	    		Query+= "monets.value>1";
	    	break;
	    	}
	    }
	    
	    // отбор по году
	    if (!eYear.getText().toString().equals(""))
	    	Query+= " and monets.year='"+eYear.getText().toString().replace("'", "''")+"' ";
	    			    
	    //путаница с большой и маленькой буквы
	    if (!eName.getText().toString().equals("")) {
	    	//проверка с большой буквы
	    	s1="";
	    	// s1 is the input with the first letter upper-case and the rest lower-case. The name
	    	// is matched both in all lower-case and in this form, because SQLite's LIKE ignores
	    	// case only for ASCII letters. For example, "ГЕРБ" is searched as "герб" and as
	    	// "Герб".
	    	for (int n=0;n<eName.getText().toString().length();n=n+1) {
	    		if (n==0) s1+=Character.toUpperCase(eName.getText().toString().charAt(n));
	    		else s1+=Character.toLowerCase(eName.getText().toString().charAt(n));
	    	}
	    	Query+=" and "+
  			  "(monets.name LIKE '%"+eName.getText().toString().toLowerCase().replace("'", "''")+"%' or monets.name LIKE '%"+s1.replace("'", "''")+"%') ";	    	
	    }
	    
	    // The comment text is matched exactly as typed, with no case variants.
	    if (!eComment.getText().toString().equals(""))
	    	Query+=" and "+
	    	"(monets.coment LIKE '%"+eComment.getText().toString().replace("'", "''")+"%') ";
	    
	    if (!b_rar)	// убираем очень редкие монеты
	    	Query+=" and raritet!=2 ";
	    		    	    
	    if (sSplav.getSelectedItemPosition()>0)
	    {
	    	// Spinner positions 1 to 5 map to the alloy codes 0 to 4 in the same order as nSplav.
	    	switch (sSplav.getSelectedItemPosition())
	    	{
	    	case 1: //серебро
	    		Query+=" and subgeneral.splav=0";
	    	break;
	    	case 2: //палладий
	    		Query+=" and subgeneral.splav=1";
	    	break;
	    	case 3: //платина
	    		Query+=" and subgeneral.splav=2";
	    	break;
	    	case 4: //серебро/золото
	    		Query+=" and subgeneral.splav=3";
	    	break;
	    	case 5: //золото
	    		Query+=" and subgeneral.splav=4";
	    	break;
	    	}
	    }
	    	    	    
	    //возможные типы сортировки
	    String[] type_sort={"monets.nominal ASC, monets.year ASC, "+
			    			"monets._id ASC, monets.name ASC",
	    					"monets.year ASC, monets._id ASC, monets.nominal ASC",
	    					"monets.year DESC, monets._id DESC, monets.nominal ASC",
	    					"monets.name ASC,monets.nominal ASC,monets.year ASC",
	    					"monets.value DESC,monets.nominal ASC, monets.year ASC, "+
			    			"monets._id ASC, monets.name ASC",	    					
	    					"monets.price ASC, monets.nominal ASC, monets.year ASC, monets.name ASC"};
	    // ищем тип сортировки
        int numSort=Integer.parseInt(sp.getString(getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0"));
        	    
	    //сортировка
	    Query+=" ORDER BY "+type_sort[numSort];
	    // запуск активности
		Intent i= new Intent(this,SearchActivity.class);
		// The sort index comes from a string preference that defaults to "0" and picks one of the
		// six type_sort entries. The extra holds the whole tail, from " where " through ORDER BY.
		i.putExtra("an.osintsev.ruscollector.sql_query", Query);
		
		// SearchActivity is started without waiting for a result, and this form stays on the back
		// stack with its fields filled in.
		startActivity(i);
	}
  
}
